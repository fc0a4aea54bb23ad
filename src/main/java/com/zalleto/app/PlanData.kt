/*
 * Holds the fixed exercise content and the rules that pick a day's session. Each Move and TaiMove
 * keeps its texts as Triples in German, English, Russian order and resolves them with pick for the
 * requested language. A Move also carries a timer length, a photo key into movePhotos, and four
 * parallel captions and steps. planMovesForDay slides a window of three over the five strength
 * moves, planTaiMovesForDay puts one rotating middle form between a fixed opening and closing, and
 * planDayDescription joins both into the line the plan pages show for each day.
 */
package com.zalleto.app

/** Days in the plan, 0 (Monday) to 6 (Sunday); each has the text key "planDay_<day>". */
const val PLAN_DAYS = 7

/**
 * A strength exercise: four steps, each with a short caption and an instruction, and the key of
 * its photo (movePhotos). Texts are German, English, Russian.
 */
class Move(
    private val names: Triple<String, String, String>,
    val seconds: Int,
    val photoKey: String,
    private val captions: List<Triple<String, String, String>>,
    private val steps: List<Triple<String, String, String>>,
) {
    /**
     * Every text goes through the same pick helper, so names, captions and steps switch language
     * together.
     */
    fun name(lang: String) = pick(lang, names)
    /**
     * Captions and steps are parallel lists read by the same step index; WorkoutPage indexes steps
     * with 0 to 3, so every move needs four of each.
     */
    fun captions(lang: String) = captions.map { pick(lang, it) }
    /**
     * Maps the whole list on every call; nothing is cached.
     */
    fun steps(lang: String) = steps.map { pick(lang, it) }
}

/** A tai-chi form of the sequence. */
class TaiMove(
    private val names: Triple<String, String, String>,
    val seconds: Int,
    private val descriptions: Triple<String, String, String>,
) {
    /**
     * Tai-chi forms have a single description and no steps or photo, so their page shows one text
     * for the whole form.
     */
    fun name(lang: String) = pick(lang, names)
    fun description(lang: String) = pick(lang, descriptions)
}

/** The placeholder photo of each move, by photo key. */
val movePhotos: Map<String, Int> = mapOf(
    "squat" to R.drawable.move_squat,
    "wall_pushup" to R.drawable.move_wall_pushup,
    "bridge" to R.drawable.move_bridge,
    "bird_dog" to R.drawable.move_bird_dog,
    "lunge" to R.drawable.move_lunge,
)

/**
 * Order matters: planMovesForDay takes three neighbours with wrap-around, e.g. day 3 gives bird
 * dog, lunge, squat and day 6 gives wall push-up, glute bridge, bird dog. Every photoKey here has
 * an entry in movePhotos, and each move has four captions and four steps.
 */
private val strengthMoves = listOf(
    Move(
        Triple("Kniebeuge", "Squat", "Приседание"), 45, "squat",
        listOf(Triple("Stand", "Stance", "Стойка"), Triple("Absenken", "Lower", "Вниз"), Triple("Halten", "Hold", "Пауза"), Triple("Aufrichten", "Rise", "Подъём")),
        listOf(
            Triple("Füße hüftbreit, Arme nach vorn.", "Feet hip-width apart, arms forward.", "Стопы на ширине бёдер, руки вперёд."),
            Triple("Gesäß nach hinten unten schieben, Knie über den Füßen.", "Push your hips back and down, knees over your feet.", "Отведите таз назад и вниз, колени над стопами."),
            Triple("Kurz halten, Rücken gerade.", "Hold briefly, back straight.", "Задержитесь, спина прямая."),
            Triple("Über die Fersen aufrichten und ausatmen.", "Rise through your heels and breathe out.", "Поднимитесь через пятки и выдохните."),
        ),
    ),
    Move(
        Triple("Wand-Liegestütz", "Wall push-up", "Отжимание от стены"), 45, "wall_pushup",
        listOf(Triple("Position", "Set-up", "Позиция"), Triple("Beugen", "Bend", "Сгибание"), Triple("Spannung", "Brace", "Напряжение"), Triple("Drücken", "Push", "Толчок")),
        listOf(
            Triple("Hände schulterbreit an die Wand, ein Schritt zurück.", "Hands shoulder-width on the wall, one step back.", "Руки на ширине плеч на стене, шаг назад."),
            Triple("Ellbogen beugen, Brust zur Wand.", "Bend your elbows, chest towards the wall.", "Согните локти, грудь к стене."),
            Triple("Körper bleibt gerade wie ein Brett.", "Keep your body straight like a plank.", "Тело прямое, как доска."),
            Triple("Kraftvoll zurückdrücken.", "Push back firmly.", "Энергично оттолкнитесь."),
        ),
    ),
    Move(
        Triple("Beckenheben", "Glute bridge", "Ягодичный мост"), 40, "bridge",
        listOf(Triple("Rückenlage", "Lie down", "Лёжа"), Triple("Heben", "Lift", "Подъём"), Triple("Halten", "Hold", "Пауза"), Triple("Senken", "Lower", "Вниз")),
        listOf(
            Triple("Rückenlage, Füße aufgestellt.", "Lie on your back, feet flat.", "Лягте на спину, стопы на полу."),
            Triple("Becken heben, bis Knie, Hüfte und Schultern eine Linie bilden.", "Lift your hips until knees, hips and shoulders form a line.", "Поднимите таз до одной линии колени–бёдра–плечи."),
            Triple("Zwei Sekunden halten.", "Hold for two seconds.", "Задержитесь на две секунды."),
            Triple("Langsam abrollen.", "Roll down slowly.", "Медленно опуститесь."),
        ),
    ),
    Move(
        Triple("Vierfüßlerstand", "Bird dog", "Птица-собака"), 50, "bird_dog",
        listOf(Triple("Vierfüßler", "All fours", "Опора"), Triple("Strecken", "Reach", "Вытянуть"), Triple("Halten", "Hold", "Пауза"), Triple("Wechseln", "Switch", "Смена")),
        listOf(
            Triple("Vierfüßlerstand, Hände unter den Schultern.", "On all fours, hands under your shoulders.", "На четвереньках, руки под плечами."),
            Triple("Rechten Arm und linkes Bein strecken.", "Reach out your right arm and left leg.", "Вытяните правую руку и левую ногу."),
            Triple("Kurz halten, Becken ruhig.", "Hold briefly, hips still.", "Задержитесь, таз неподвижен."),
            Triple("Seite wechseln.", "Switch sides.", "Смените сторону."),
        ),
    ),
    Move(
        Triple("Ausfallschritt", "Lunge", "Выпад"), 50, "lunge",
        listOf(Triple("Stand", "Stance", "Стойка"), Triple("Schritt", "Step", "Шаг"), Triple("Absenken", "Lower", "Вниз"), Triple("Zurück", "Return", "Назад")),
        listOf(
            Triple("Aufrecht stehen, Hände an die Hüfte.", "Stand tall, hands on your hips.", "Встаньте прямо, руки на поясе."),
            Triple("Großer Schritt nach vorn.", "Take a big step forward.", "Сделайте большой шаг вперёд."),
            Triple("Hinteres Knie Richtung Boden senken.", "Lower your back knee towards the floor.", "Опустите заднее колено к полу."),
            Triple("Zurückdrücken, Seite wechseln.", "Push back and switch sides.", "Вернитесь и смените ногу."),
        ),
    ),
)

/**
 * First in every day's sequence, so its 60 s is the tai-chi timer's starting length in ZalleToApp.
 */
private val openingForm = TaiMove(
    Triple("Eröffnung", "Commencement", "Начало"), 60,
    Triple("Arme langsam auf Schulterhöhe heben und sinken lassen, Knie weich.", "Raise your arms slowly to shoulder height and let them sink, knees soft.", "Медленно поднимите руки до уровня плеч и опустите, колени мягкие."),
)

/**
 * Picked by floorMod(day, 3): days 0, 3 and 6 give the cloud hands, 1 and 4 the horse's mane, 2
 * and 5 the golden rooster; floorMod also keeps a negative day such as -1 in range (form 2).
 * planDayDescription names only this middle form, read as index 1 of the day's list.
 */
private val middleForms = listOf(
    TaiMove(
        Triple("Wolkenhände", "Wave hands like clouds", "Руки-облака"), 90,
        Triple("Gewicht von Seite zu Seite verlagern, die Hände kreisen vor dem Körper.", "Shift your weight side to side while your hands circle in front of you.", "Переносите вес с ноги на ногу, руки описывают круги перед телом."),
    ),
    TaiMove(
        Triple("Die Mähne des Wildpferdes teilen", "Part the wild horse's mane", "Разделение гривы дикой лошади"), 90,
        Triple("Schritt nach vorn, eine Hand öffnet sich nach oben, die andere sinkt zur Hüfte.", "Step forward, one hand opens upwards while the other sinks to your hip.", "Шаг вперёд, одна рука раскрывается вверх, другая опускается к бедру."),
    ),
    TaiMove(
        Triple("Goldener Hahn steht auf einem Bein", "Golden rooster stands on one leg", "Золотой петух стоит на одной ноге"), 60,
        Triple("Ein Knie heben, der Arm derselben Seite steigt mit; bei Bedarf mit Halt üben.", "Lift one knee with the arm on the same side; use support if needed.", "Поднимите колено и руку той же стороны; при необходимости держитесь за опору."),
    ),
)

/**
 * Last in every sequence; day 0's tai-chi part thus lasts 60 + 90 + 45 = 195 s, against 45 + 45 +
 * 40 = 130 s for its three strength moves.
 */
private val closingForm = TaiMove(
    Triple("Abschluss", "Closing", "Завершение"), 45,
    Triple("Hände vor dem Bauch sammeln, ruhig atmen.", "Gather your hands in front of your belly and breathe calmly.", "Соберите руки перед животом, дышите спокойно."),
)

/** Three of the five moves, a different three from day to day. */
fun planMovesForDay(day: Int): List<Move> = (0 until 3).map { strengthMoves[Math.floorMod(day + it, strengthMoves.size)] }

/** Opening, one of three middle forms, closing. */
fun planTaiMovesForDay(day: Int): List<TaiMove> = listOf(openingForm, middleForms[Math.floorMod(day, middleForms.size)], closingForm)

/** What the day holds: its moves, then its middle tai-chi form. */
fun planDayDescription(lang: String, day: Int): String =
    planMovesForDay(day).joinToString(", ") { it.name(lang) } + " · " + tx(lang, "taiChi") + ": " + planTaiMovesForDay(day)[1].name(lang)
