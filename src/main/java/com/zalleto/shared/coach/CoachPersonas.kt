/*
 * Defines four coach voices for spoken exercise cues. Each voice has a name, a style, a speech
 * rate and pitch, and lines per cue in three languages. Every language lookup goes through one
 * selector that takes the first, second or third entry of a triple by language code. There are two
 * shared line tables, warm and brisk, and each serves two personas. Those personas differ only in
 * name, style, rate and pitch.
 */
package com.zalleto.shared.coach

/** Moments at which the coach speaks. */
enum class CoachCue { PREVIEW, HALFWAY, TEN_SECONDS, COMPLETE }

/**
 * A coach voice: its own name, style, speech rate and pitch for Android's text-to-speech, and its
 * lines per cue in German, English and Russian. "EN" and "RU" by exact match, German otherwise.
 */
class CoachPersona(
    val id: String,
    /** "FEMALE" or "MALE". */
    val gender: String,
    private val names: Triple<String, String, String>,
    private val styles: Triple<String, String, String>,
    val speechRate: Float,
    val pitch: Float,
    private val cueLines: Map<CoachCue, Triple<List<String>, List<String>, List<String>>>,
) {
    /**
     * Names, styles and cue lines all keep the same triple order: German, English, Russian.
     */
    fun name(lang: String) = pick(lang, names)
    fun style(lang: String) = pick(lang, styles)
    /**
     * Both tables here hold all four cues, so getValue finds each one. A map lacking a cue would
     * make getValue throw NoSuchElementException.
     */
    fun lines(cue: CoachCue, lang: String): List<String> = pick(lang, cueLines.getValue(cue))

    /**
     * Matching is exact and case-sensitive, so "en" falls to German.
     */
    private fun <T> pick(lang: String, texts: Triple<T, T, T>): T = when (lang) {
        "EN" -> texts.second
        "RU" -> texts.third
        else -> texts.first
    }
}

object CoachPersonas {
    /**
     * PREVIEW has one line per language; every other cue has two variants. The count and order are
     * the same in each language, so the same index gives the matching translation.
     */
    private val warmLines = mapOf(
        CoachCue.PREVIEW to Triple(
            listOf("Hallo, ich begleite dich ruhig durch jede Übung."),
            listOf("Hello, I will guide you calmly through every exercise."),
            listOf("Привет, я спокойно проведу тебя через каждое упражнение."),
        ),
        CoachCue.HALFWAY to Triple(
            listOf("Die Hälfte ist geschafft. Atme ruhig weiter.", "Halbzeit. Du machst das gut."),
            listOf("Halfway there. Keep breathing calmly.", "Half done. You are doing well."),
            listOf("Половина позади. Дыши спокойно.", "Половина. У тебя хорошо получается."),
        ),
        CoachCue.TEN_SECONDS to Triple(
            listOf("Noch zehn Sekunden, ganz entspannt.", "Zehn Sekunden noch."),
            listOf("Ten more seconds, nice and relaxed.", "Ten seconds to go."),
            listOf("Ещё десять секунд, расслабленно.", "Осталось десять секунд."),
        ),
        CoachCue.COMPLETE to Triple(
            listOf("Geschafft. Gönn dir einen Schluck Wasser.", "Fertig. Gute Fahrt weiterhin."),
            listOf("Done. Have a sip of water.", "Finished. Safe travels."),
            listOf("Готово. Выпей немного воды.", "Закончили. Хорошей дороги."),
        ),
    )

    /**
     * Same shape as the warm table: one preview line, two variants for each other cue.
     */
    private val briskLines = mapOf(
        CoachCue.PREVIEW to Triple(
            listOf("Los geht's, wir bringen den Kreislauf in Schwung!"),
            listOf("Let's go, we get your circulation moving!"),
            listOf("Поехали, разгоняем кровообращение!"),
        ),
        CoachCue.HALFWAY to Triple(
            listOf("Halbzeit, dranbleiben!", "Die Hälfte ist weg, weiter so!"),
            listOf("Halfway, keep it up!", "Half gone, keep going!"),
            listOf("Половина, не сдавайся!", "Половина позади, так держать!"),
        ),
        CoachCue.TEN_SECONDS to Triple(
            listOf("Zehn Sekunden, noch mal alles geben!", "Letzte zehn Sekunden!"),
            listOf("Ten seconds, give it everything!", "Last ten seconds!"),
            listOf("Десять секунд, выложись!", "Последние десять секунд!"),
        ),
        CoachCue.COMPLETE to Triple(
            listOf("Stark gemacht!", "Erledigt, super Leistung!"),
            listOf("Strong work!", "Done, great effort!"),
            listOf("Отличная работа!", "Готово, супер!"),
        ),
    )

    /**
     * Order matters, because byId falls back to the first entry, F_WARM. Brisk voices speak faster
     * than warm ones (1.1 against 0.95). The female voices are pitched above 1 and the male ones
     * below it.
     */
    val all: List<CoachPersona> = listOf(
        CoachPersona("F_WARM", "FEMALE", Triple("Lena", "Lena", "Лена"),
            Triple("Ruhig und freundlich", "Calm and friendly", "Спокойная и дружелюбная"), 0.95f, 1.05f, warmLines),
        CoachPersona("F_BRISK", "FEMALE", Triple("Mira", "Mira", "Мира"),
            Triple("Flott und motivierend", "Brisk and motivating", "Бодрая и мотивирующая"), 1.1f, 1.15f, briskLines),
        CoachPersona("M_WARM", "MALE", Triple("Tom", "Tom", "Том"),
            Triple("Ruhig und geduldig", "Calm and patient", "Спокойный и терпеливый"), 0.95f, 0.9f, warmLines),
        CoachPersona("M_BRISK", "MALE", Triple("Max", "Max", "Макс"),
            Triple("Sportlich und direkt", "Sporty and direct", "Спортивный и прямой"), 1.1f, 0.85f, briskLines),
    )

    /** An unknown id gets the first persona, so a stale stored id still has a voice. */
    fun byId(id: String): CoachPersona = all.firstOrNull { it.id == id } ?: all.first()
}
