/*
 * Defines six driver exercise routines with German, English and Russian texts, small helpers for
 * preferences, day keys, progress and clock text, and the composable page that runs a routine. The
 * page owns the state holders (selected id, step index, remaining seconds, running, started,
 * completed, done counter) and passes them to the transition functions and to the chooser,
 * active-card and step-list composables. A one-second countdown coroutine lowers the remaining
 * time, moves to the next step with haptics and a spoken cue, and finally calls finish. finish
 * records the day's completion in SharedPreferences under a key built from the routine id and a
 * day string, and bumps a counter so readers of those flags recompose.
 */
package com.zalleto.app.ui

import android.content.Context
import android.content.SharedPreferences
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.platform.LocalView
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.zalleto.shared.coach.CoachCue
import com.zalleto.shared.layout.TwoPane
import com.zalleto.shared.training.Complaint
import kotlinx.coroutines.delay
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * Preference file name shared by driverPrefs; every reader and writer of the done flags must go
 * through that function to see the same store.
 */
private const val DRIVER_PREFS = "driver_fitness"

/**
 * Routine table, looked up by id in selectRoutine, the page's initial state and the routine memo.
 * Each entry passes its id, then titles and subtitles in German, English, Russian order, then its
 * steps; break3 and neck4 pass an extra true. Figure ids such as walk repeat across steps and
 * inside break10, so a figure does not identify a step. Only neck_tilt carries safety text; every
 * other step gets the empty default.
 */
val driverRoutines: List<DriverRoutine> = listOf(
    DriverRoutine(
        "morning",
        "Morgenroutine", "Morning routine", "Утренняя зарядка",
        "6 Minuten · vor Fahrtbeginn", "6 minutes · before departure", "6 минут · перед выездом",
        listOf(
            driverStep("ankles_stand", Triple("Fuß- und Sprunggelenke", "Feet and ankles", "Стопы и голеностоп"), 50,
                Triple(
                    "Im Stand abwechselnd die Fersen und anschließend die Zehen anheben. Langsam und ohne Schwung.",
                    "While standing, lift your heels and then your toes alternately. Move slowly.",
                    "Стоя, попеременно поднимайте пятки, затем носки. Двигайтесь плавно."
                )),
            driverStep("shoulder_circles", Triple("Schultern kreisen", "Shoulder circles", "Круги плечами"), 50,
                Triple(
                    "Schultern locker nach hinten und anschließend nach vorn kreisen. Nacken entspannt lassen.",
                    "Circle your shoulders gently backwards and then forwards. Keep your neck relaxed.",
                    "Мягко вращайте плечами назад, затем вперёд. Не напрягайте шею."
                )),
            driverStep("sit_stand", Triple("Aufstehen und Hinsetzen", "Sit to stand", "Вставание со стула"), 60,
                Triple(
                    "Von einem stabilen Stuhl langsam aufstehen und kontrolliert wieder hinsetzen. Nur so tief wie angenehm.",
                    "Stand up slowly from a stable chair and sit down with control. Use a comfortable range.",
                    "Медленно встаньте с устойчивого стула и контролируемо сядьте. Работайте в комфортной амплитуде."
                )),
            driverStep("walk", Triple("Lockeres Gehen", "Easy walking", "Спокойная ходьба"), 80,
                Triple(
                    "Gehen Sie auf einer freien, ebenen Fläche. Beginnen Sie langsam und steigern Sie das Tempo nur leicht.",
                    "Walk on a clear, level surface. Start slowly and increase pace only slightly.",
                    "Походите по свободной ровной площадке. Начните медленно, слегка увеличивая темп."
                )),
            driverStep("calf_raise", Triple("Wadenheben", "Calf raises", "Подъём на носки"), 60,
                Triple(
                    "Mit einer stabilen Stütze langsam auf die Zehenspitzen steigen und absenken.",
                    "Hold a stable support, rise onto your toes slowly and lower.",
                    "Держась за устойчивую опору, медленно поднимитесь на носки и опуститесь."
                )),
            driverStep("chest_open", Triple("Brust öffnen und ruhig atmen", "Open the chest and breathe", "Раскрытие груди и дыхание"), 60,
                Triple(
                    "Arme locker nach hinten öffnen, ohne die Lendenwirbelsäule durchzudrücken. Atmen Sie ruhig.",
                    "Open your arms gently, without arching your lower back. Breathe normally.",
                    "Мягко раскройте руки в стороны, не прогибая поясницу. Дышите спокойно."
                ))
        )
    ),
    DriverRoutine(
        "break3",
        "Pause · 3 Minuten", "Break · 3 minutes", "Перерыв · 3 минуты",
        "Im sicher geparkten Fahrzeug", "Inside a safely parked vehicle", "В безопасно припаркованном автомобиле",
        listOf(
            driverStep("seat_ankles", Triple("Fußpumpe", "Ankle pumps", "Движения стопами"), 45,
                Triple(
                    "Sitzen bleiben. Füße abwechselnd anziehen und wegstrecken, ohne Druck oder Schmerz.",
                    "Remain seated. Flex and point your feet alternately without forcing the movement.",
                    "Оставаясь сидеть, попеременно тяните носки на себя и от себя без усилия."
                )),
            driverStep("seat_blades", Triple("Schulterblätter bewegen", "Shoulder blade movement", "Движение лопатками"), 45,
                Triple(
                    "Schulterblätter sanft nach hinten zusammenführen und wieder lösen. Nicht hochziehen.",
                    "Gently draw your shoulder blades back together and release. Do not shrug.",
                    "Мягко сведите лопатки и расслабьте. Не поднимайте плечи."
                )),
            driverStep("seat_wrists", Triple("Handgelenke und Hände", "Wrists and hands", "Кисти и запястья"), 45,
                Triple(
                    "Finger öffnen und schließen, Handgelenke langsam kreisen. Ohne ruckartige Bewegungen.",
                    "Open and close your fingers and circle your wrists slowly.",
                    "Сжимайте и раскрывайте пальцы, медленно вращайте кистями."
                )),
            driverStep("seat_rotation", Triple("Brustwirbelsäule mobilisieren", "Upper-back mobility", "Мобилизация верхней части спины"), 45,
                Triple(
                    "Aufrecht sitzen und den Oberkörper in kleiner Amplitude nach links und rechts drehen. Becken bleibt ruhig.",
                    "Sit upright and rotate your upper body gently left and right. Keep your pelvis still.",
                    "Сидя прямо, плавно поворачивайте корпус влево и вправо. Таз остаётся неподвижным."
                ))
        ),
        true
    ),
    DriverRoutine(
        "neck4",
        "Nacken & Schultern", "Neck & shoulders", "Шея и плечи",
        "4 Minuten · im sicher geparkten Fahrzeug", "4 minutes · inside a safely parked vehicle", "4 минуты · в безопасно припаркованном автомобиле",
        listOf(
            driverStep("chin_tuck", Triple("Kinn zurückziehen", "Chin tuck", "Втягивание подбородка"), 60,
                Triple(
                    "Aufrecht sitzen. Das Kinn waagerecht ein kleines Stück nach hinten schieben, kurz halten und lösen. Der Blick bleibt geradeaus.",
                    "Sit upright. Glide your chin straight back a little, hold briefly and release. Keep looking straight ahead.",
                    "Сядьте прямо. Слегка отведите подбородок назад по горизонтали, ненадолго задержите и расслабьте. Взгляд направлен вперёд."
                )),
            driverStep(
                figure = "neck_tilt",
                title = Triple("Kopf zur Seite neigen", "Side tilt", "Наклоны головы в стороны"),
                seconds = 60,
                instruction = Triple(
                    "Das Ohr langsam in Richtung Schulter neigen, bis eine leichte Dehnung spürbar ist. Zur Mitte zurück und die Seite wechseln. Die Schultern bleiben unten.",
                    "Tilt your ear slowly towards your shoulder until you feel a light stretch. Return to the centre and switch sides. Keep your shoulders down.",
                    "Медленно наклоняйте ухо к плечу до лёгкого растяжения. Вернитесь в центр и смените сторону. Плечи остаются опущенными."
                ),
                safety = Triple(
                    "Kein Kopfkreisen. Bei Schwindel oder Kribbeln sofort beenden.",
                    "No head circles. Stop at once if you feel dizzy or notice tingling.",
                    "Не делайте круговых движений головой. При головокружении или покалывании сразу прекратите."
                )
            ),
            driverStep("head_turn", Triple("Kopf drehen", "Head turns", "Повороты головы"), 60,
                Triple(
                    "Den Kopf langsam nach links drehen, kurz halten, zur Mitte zurück und nach rechts drehen. Nur so weit wie angenehm.",
                    "Turn your head slowly to the left, hold briefly, return to the centre and turn to the right. Only as far as is comfortable.",
                    "Медленно поверните голову влево, ненадолго задержите, вернитесь в центр и поверните вправо. Только в комфортной амплитуде."
                )),
            driverStep("shrug", Triple("Schultern heben und lösen", "Shrug and release", "Подъём и расслабление плеч"), 60,
                Triple(
                    "Beide Schultern beim Einatmen leicht anheben und beim Ausatmen langsam sinken lassen.",
                    "Lift both shoulders a little as you breathe in and let them sink slowly as you breathe out.",
                    "На вдохе слегка поднимите оба плеча, на выдохе медленно опустите."
                ))
        ),
        true
    ),
    DriverRoutine(
        "break5",
        "Pause · 5 Minuten", "Break · 5 minutes", "Перерыв · 5 минут",
        "Bewegung auf sicherer Fußgängerfläche", "Move on a safe pedestrian area", "Движение на безопасной пешеходной площадке",
        listOf(
            driverStep("ankles_support", Triple("Fußpumpe", "Ankle pumps", "Движения стопами"), 40,
                Triple(
                    "Im Stand die Füße abwechselnd anziehen und wegstrecken. Bei Bedarf an einer stabilen Stütze festhalten.",
                    "While standing, flex and point your feet alternately. Hold a stable support if needed.",
                    "Стоя, попеременно тяните носки на себя и от себя. При необходимости держитесь за устойчивую опору."
                )),
            driverStep("walk", Triple("Gehen", "Walking", "Ходьба"), 150,
                Triple(
                    "Gehen Sie in einem angenehmen Tempo auf einer ebenen, vom Verkehr getrennten Fläche.",
                    "Walk at a comfortable pace on level ground separated from traffic.",
                    "Идите в комфортном темпе по ровной площадке вдали от движения."
                )),
            driverStep("shoulder_circles", Triple("Schultern kreisen", "Shoulder circles", "Круги плечами"), 50,
                Triple(
                    "Schultern langsam nach hinten und vorn kreisen.",
                    "Circle your shoulders slowly backwards and forwards.",
                    "Медленно вращайте плечами назад и вперёд."
                )),
            driverStep("calf_raise", Triple("Wadenheben", "Calf raises", "Подъём на носки"), 60,
                Triple(
                    "Mit stabiler Stütze auf die Zehenspitzen steigen und langsam absenken.",
                    "Use a stable support to rise onto your toes and lower slowly.",
                    "С устойчивой опорой поднимитесь на носки и медленно опуститесь."
                ))
        )
    ),
    DriverRoutine(
        "break10",
        "Pause · 10 Minuten", "Break · 10 minutes", "Перерыв · 10 минут",
        "Gehen und leichte Mobilisierung", "Walking and gentle mobility", "Ходьба и лёгкая мобилизация",
        listOf(
            driverStep("walk", Triple("Ruhig beginnen", "Start gently", "Начало в спокойном темпе"), 60,
                Triple(
                    "Locker gehen und den Körper an Bewegung gewöhnen.",
                    "Walk easily to ease into movement.",
                    "Начните с лёгкой ходьбы, привыкая к движению."
                )),
            driverStep("walk", Triple("Zügiges, bequemes Gehen", "Brisk comfortable walk", "Бодрая комфортная ходьба"), 300,
                Triple(
                    "Gehen Sie etwas zügiger, aber so, dass Sie noch in ganzen Sätzen sprechen können.",
                    "Walk a little faster, but at a pace where you can still speak in full sentences.",
                    "Идите немного быстрее, но так, чтобы можно было говорить полными предложениями."
                )),
            driverStep("chest_open", Triple("Schultern und Brust öffnen", "Shoulders and chest", "Плечи и раскрытие груди"), 90,
                Triple(
                    "Schultern kreisen und die Arme locker öffnen. Keine erzwungene Dehnung.",
                    "Circle your shoulders and open your arms gently. Do not force a stretch.",
                    "Вращайте плечами и мягко раскрывайте руки. Не растягивайтесь через силу."
                )),
            driverStep("calf_raise", Triple("Waden mobilisieren", "Calf mobility", "Мобилизация икр"), 90,
                Triple(
                    "Mit stabiler Stütze die Fersen langsam heben und senken.",
                    "With a stable support, raise and lower your heels slowly.",
                    "С устойчивой опорой медленно поднимайте и опускайте пятки."
                )),
            driverStep("walk", Triple("Ruhig auslaufen", "Cool down", "Завершение"), 60,
                Triple(
                    "Tempo reduzieren und ruhig weitergehen. Atmung normalisieren.",
                    "Slow down and keep walking gently. Let your breathing settle.",
                    "Снизьте темп и продолжайте спокойно идти. Восстановите ровное дыхание."
                ))
        )
    ),
    DriverRoutine(
        "evening",
        "Abendroutine", "Evening routine", "Вечерняя гимнастика",
        "9 Minuten · nach Fahrtende", "9 minutes · after driving", "9 минут · после завершения поездки",
        listOf(
            driverStep("walk", Triple("Ruhiges Gehen", "Easy walking", "Спокойная ходьба"), 120,
                Triple(
                    "Gehen Sie locker auf sicherem, ebenem Untergrund. Nicht direkt neben rangierenden Fahrzeugen.",
                    "Walk easily on safe, level ground, away from manoeuvring vehicles.",
                    "Спокойно походите по ровной безопасной площадке вдали от маневрирующих машин."
                )),
            driverStep("calf_stretch", Triple("Waden entspannen", "Calf release", "Расслабление икр"), 90,
                Triple(
                    "Mit den Händen an einer stabilen Stütze ein Bein leicht nach hinten setzen. Ferse bleibt am Boden. Seite wechseln.",
                    "Hold a stable support, step one foot slightly back and keep its heel down. Switch sides.",
                    "Держась за опору, отведите одну ногу назад, пятка на полу. Затем смените сторону."
                )),
            driverStep("hip_shift", Triple("Hüfte mobilisieren", "Hip mobility", "Мобилизация тазобедренных суставов"), 90,
                Triple(
                    "Im Stand mit Halt das Gewicht langsam von einem Bein auf das andere verlagern.",
                    "While holding support, shift your weight slowly from one leg to the other.",
                    "Стоя с опорой, медленно переносите вес с одной ноги на другую."
                )),
            driverStep("chest_open", Triple("Brust und Schultern", "Chest and shoulders", "Грудь и плечи"), 90,
                Triple(
                    "Arme locker öffnen, Schulterblätter sanft zusammenführen und lösen.",
                    "Open your arms gently, draw your shoulder blades together and release.",
                    "Мягко раскройте руки, сведите лопатки и расслабьте."
                )),
            driverStep("pelvic_tilt", Triple("Sanfte Rückenbewegung", "Gentle back mobility", "Мягкая подвижность спины"), 90,
                Triple(
                    "Im aufrechten Stand das Becken leicht vor und zurück kippen. Keine großen oder schmerzhaften Bewegungen.",
                    "Standing upright, tilt your pelvis gently forwards and backwards. Avoid large or painful movements.",
                    "Стоя прямо, мягко наклоняйте таз вперёд и назад. Не делайте больших или болезненных движений."
                )),
            driverStep("breathing", Triple("Atmung beruhigen", "Settle your breathing", "Спокойное дыхание"), 60,
                Triple(
                    "Bequem stehen oder sitzen. Natürlich und ohne Atemanhalten atmen.",
                    "Stand or sit comfortably. Breathe naturally without holding your breath.",
                    "Удобно сядьте или встаньте. Дышите естественно, не задерживая дыхание."
                ))
        )
    )
)

/**
 * Flattens each language triple into DriverStep's positional constructor arguments in the order
 * titles, seconds, instructions, safety texts, figure, so the routine table can be written one
 * Triple per text. Each triple is read as German, English, Russian.
 */
private fun driverStep(
    figure: String,
    title: Triple<String, String, String>,
    seconds: Int,
    instruction: Triple<String, String, String>,
    safety: Triple<String, String, String> = Triple("", "", "")
) = DriverStep(
    title.first, title.second, title.third,
    seconds,
    instruction.first, instruction.second, instruction.third,
    safety.first, safety.second, safety.third,
    figure
)

/**
 * MODE_PRIVATE keeps the file to this app; Android returns the same SharedPreferences instance for
 * the same name, so edits made through one call are seen through another.
 */
fun driverPrefs(context: Context): SharedPreferences =
    context.getSharedPreferences(DRIVER_PREFS, Context.MODE_PRIVATE)

/**
 * Builds the per-day completion flag name, for example routine break3 and a day string d give
 * done_break3_d; finish writes it and readers must build it the same way.
 */
fun driverDoneKey(routineId: String, day: String) = "done_${routineId}_$day"

/**
 * Returns days consecutive day strings, oldest first and ending with the day of now; for days = 3
 * that is the day before yesterday, yesterday and today.
 */
fun driverRecentDays(days: Int, now: Date = Date()): List<String> {
    // Locale.ROOT keeps the digits and pattern independent of the device language, so the strings
    // match the today value the page builds with the same pattern.
    val format = SimpleDateFormat("yyyy-MM-dd", Locale.ROOT)
    val calendar = Calendar.getInstance().apply {
        time = now
        // Steps back days - 1 days so the loop below lands on now after its last add; Calendar.add
        // carries across month and year boundaries. With days = 0 this moves one day forward, but
        // the loop then adds nothing and the result is empty.
        add(Calendar.DAY_OF_YEAR, -(days - 1))
    }
    // A negative days makes this ArrayList constructor throw IllegalArgumentException.
    val result = ArrayList<String>(days)
    // Formats the current day before advancing, so the first entry is the earliest day and the
    // last is the day of now.
    repeat(days) {
        result.add(format.format(calendar.time))
        calendar.add(Calendar.DAY_OF_YEAR, 1)
    }
    return result
}

/**
 * Fraction of the routine done, from 0 to 1: seconds of all earlier steps plus the elapsed part of
 * the current step, over totalSeconds. Example: steps of 50 and 50 seconds, totalSeconds 100,
 * stepIndex 1, remaining 30 give 50 + 20 = 70, so 0.7.
 */
fun driverRoutineProgress(routine: DriverRoutine, stepIndex: Int, remaining: Int): Float {
    // A routine without positive total time reports 0 instead of dividing by zero.
    if (routine.totalSeconds <= 0) return 0f
    // take clamps an oversized index to the whole list, so past the end every step counts as done.
    val completedBefore = routine.steps.take(stepIndex).sumOf { it.seconds }
    // Elapsed time is clamped to the step length, so remaining above the step's seconds counts as
    // 0 elapsed and negative remaining as the whole step; an index with no step adds nothing.
    val currentElapsed = routine.steps.getOrNull(stepIndex)?.let {
        (it.seconds - remaining).coerceIn(0, it.seconds)
    } ?: 0
    // The final clamp keeps the result inside 0..1 even if totalSeconds differs from the sum of
    // step seconds.
    return ((completedBefore + currentElapsed).toFloat() / routine.totalSeconds).coerceIn(0f, 1f)
}

/**
 * Minutes and zero-padded seconds, for example 125 becomes 2:05 and 60 becomes 1:00.
 */
internal fun clock(seconds: Int) = "%d:%02d".format(seconds / 60, seconds % 60)

/**
 * Switches to routine id and resets it to the start of its first step with every flag cleared, so
 * the next start speaks the first cue.
 */
internal fun selectRoutine(
    selectedId: MutableState<String>,
    stepIndex: MutableIntState,
    remaining: MutableIntState,
    running: MutableState<Boolean>,
    started: MutableState<Boolean>,
    completed: MutableState<Boolean>,
    id: String,
) {
    selectedId.value = id
    stepIndex.intValue = 0
    // Takes the length from the driverRoutines entry itself, not from the complaint-adapted copy
    // the page shows. first throws NoSuchElementException for an unknown id or a routine without
    // steps.
    remaining.intValue = driverRoutines.first { it.id == id }.steps.first().seconds
    running.value = false
    started.value = false
    completed.value = false
}

/**
 * Jumps to step index and stops the countdown; clearing started makes the next startOrResume speak
 * that step's title and instruction.
 */
internal fun goToStep(
    routine: DriverRoutine?,
    running: MutableState<Boolean>,
    started: MutableState<Boolean>,
    completed: MutableState<Boolean>,
    stepIndex: MutableIntState,
    remaining: MutableIntState,
    index: Int,
) {
    // A null routine or an index outside the step list leaves all state as it was.
    val target = routine?.steps?.getOrNull(index) ?: return
    running.value = false; started.value = false; completed.value = false
    // The jumped-to step restarts from its full length, whatever time was left on the previous
    // one.
    stepIndex.intValue = index; remaining.intValue = target.seconds
}

/**
 * Sets running, which the page's countdown effect is keyed on, so this starts or restarts the
 * ticking loop.
 */
internal fun startOrResume(
    routine: DriverRoutine?,
    onSpeak: (String) -> Unit,
    lang: String,
    stepIndex: MutableIntState,
    remaining: MutableIntState,
    started: MutableState<Boolean>,
    running: MutableState<Boolean>,
) {
    // Nothing happens when there is no routine or the step index has no step.
    val current = routine?.steps?.getOrNull(stepIndex.intValue) ?: return
    // After finish the remaining time is 0; this reloads the current step's full length so a
    // restart counts down again instead of ending at once.
    if (remaining.intValue <= 0) remaining.intValue = current.seconds
    // The cue is spoken only on the first start of a step; a resume after a pause keeps started
    // true and stays silent.
    if (!started.value) onSpeak("${current.title(lang)}. ${current.instruction(lang)}")
    started.value = true
    running.value = true
}

/**
 * Ends the routine: stops the countdown, marks it completed and stores today's done flag for the
 * routine.
 */
internal fun finish(
    routine: DriverRoutine?,
    prefs: SharedPreferences,
    today: String,
    remaining: MutableIntState,
    running: MutableState<Boolean>,
    completed: MutableState<Boolean>,
    doneVersion: MutableIntState,
) {
    // Without a routine there is nothing to record and no state changes.
    routine ?: return
    // Zero remaining is what startOrResume checks to reload the step length on a later start.
    remaining.intValue = 0
    running.value = false
    completed.value = true
    // apply writes asynchronously; the in-memory preferences show the flag at once, so readers
    // recomposed by the counter below see it.
    prefs.edit().putBoolean(driverDoneKey(routine.id, today), true).apply()
    // The counter is handed to RoutineChooser and ActiveCardContent; bumping it triggers their
    // recomposition so they read the new flag.
    doneVersion.intValue += 1
}

/**
 * Routine page: holds the session state, runs the countdown and spoken cues, and lays out header,
 * chooser, active card, step list and safety texts. lang values EN and RU pick English and
 * Russian; any other value falls back to German.
 */
@Composable
fun DriverFitnessPage(
    lang: String,
    onBack: () -> Unit,
    onSpeak: (String) -> Unit,
    initialRoutineId: String = "morning",
    complaints: List<Complaint> = emptyList(),
    /** Coach voice line; null disables the spoken coach cues. */
    coachLine: ((CoachCue) -> String)? = null
) {
    val context = LocalContext.current
    val view = LocalView.current
    val haptics = LocalHapticFeedback.current
    // Recreated only when the context changes, so recompositions reuse one preferences object.
    val prefs = remember(context) { driverPrefs(context) }
    // Keyed on initialRoutineId: when the caller passes another id, selection, step and remaining
    // reset to its start, and they survive configuration changes otherwise.
    val selectedId = rememberSaveable(initialRoutineId) { mutableStateOf(initialRoutineId) }
    val stepIndex = rememberSaveable(initialRoutineId) { mutableIntStateOf(0) }
    val remaining = rememberSaveable(initialRoutineId) {
        // An unknown initial id or a routine without steps starts with 0 remaining, which
        // startOrResume does not reload because there is no step to read.
        mutableIntStateOf(driverRoutines.firstOrNull { it.id == initialRoutineId }?.steps?.firstOrNull()?.seconds ?: 0)
    }
    // running, started and completed are not keyed on initialRoutineId, so they keep their values
    // when only the initial id changes.
    val running = rememberSaveable { mutableStateOf(false) }
    val started = rememberSaveable { mutableStateOf(false) }
    val completed = rememberSaveable { mutableStateOf(false) }
    // Plain remember is enough because this only counts completions to force recomposition;
    // resetting it to 0 loses nothing.
    val doneVersion = remember { mutableIntStateOf(0) }
    // The selected routine, adapted to the user's complaints.
    val routine = remember(selectedId.value, complaints) {
        // null when the selected id is not in the table; the memo is recomputed whenever the
        // selection or the complaint list changes.
        driverRoutines.firstOrNull { it.id == selectedId.value }?.let { DriverPlan.adapt(it, complaints) }
    }
    // null when the step index is past the adapted routine's steps; the active card and step list
    // then draw nothing.
    val step = routine?.steps?.getOrNull(stepIndex.intValue)
    // Computed once while the page stays composed, so a session that passes midnight still records
    // the day it was opened.
    val today = remember { SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(Date()) }
    val completeMessage = when (lang) {
        "EN" -> "Routine completed. Well done."
        "RU" -> "Комплекс выполнен. Отлично."
        else -> "Routine abgeschlossen. Gut gemacht."
    }

    // Keeps the display on only while counting down; onDispose runs before each key change and
    // when the page leaves composition, so the flag never stays set after the page is gone.
    DisposableEffect(running.value) {
        view.keepScreenOn = running.value
        onDispose { view.keepScreenOn = false }
    }

    // Restarts whenever running, the step index or the selection changes, which cancels the old
    // loop at its delay; after a step advance the new loop waits a full second, so each step shows
    // its full length first.
    LaunchedEffect(running.value, stepIndex.intValue, selectedId.value) {
        // routine is the value captured when this effect launched; running is reread on every
        // pass.
        while (running.value && routine != null) {
            delay(1_000)
            // Guards against a pause that landed during the delay, so no second is taken after
            // pausing.
            if (!running.value) break
            // A step counts from its length down to 1 and advances on the next tick; a 60-second
            // step therefore takes 59 decrements plus one advancing tick, 60 seconds in all.
            if (remaining.intValue > 1) {
                remaining.intValue -= 1
                // Coach cues: halfway on long steps, ten seconds before the end otherwise.
                val stepTotal = routine.steps[stepIndex.intValue].seconds
                if (coachLine != null) {
                    // The else only skips the ten-second cue on the same tick as the halfway cue.
                    // A 150-second walk hears the halfway cue at 75 and the ten-second cue at 10;
                    // a 60-second step only the ten-second cue; steps under 45 seconds neither.
                    if (stepTotal >= 80 && remaining.intValue == stepTotal / 2) {
                        onSpeak(coachLine(CoachCue.HALFWAY))
                    } else if (stepTotal >= 45 && remaining.intValue == 10) {
                        onSpeak(coachLine(CoachCue.TEN_SECONDS))
                    }
                }
            } else {
                // More steps follow: move on, load the next step's length and announce it with a
                // long-press haptic.
                if (stepIndex.intValue < routine.steps.lastIndex) {
                    stepIndex.intValue += 1
                    remaining.intValue = routine.steps[stepIndex.intValue].seconds
                    val next = routine.steps[stepIndex.intValue]
                    haptics.performHapticFeedback(HapticFeedbackType.LongPress)
                    onSpeak("${next.title(lang)}. ${next.instruction(lang)}")
                } else {
                    // Last step done: finish clears running, ending this loop at its next check
                    // and relaunching the effect, whose loop exits at once.
                    finish(routine, prefs, today, remaining, running, completed, doneVersion)
                    haptics.performHapticFeedback(HapticFeedbackType.LongPress)
                    // The coach line replaces the generic completion line when available.
                    onSpeak(coachLine?.invoke(CoachCue.COMPLETE) ?: completeMessage)
                }
            }
        }
    }

    // Header title, falling back to German like every other lang switch on this page.
    val title = when (lang) {
        "EN" -> "Driver mobility"
        "RU" -> "Гимнастика для водителей"
        else -> "Fernfahrer-Gymnastik"
    }
    // Safety notice shown in a card under the routine panes.
    val safety = when (lang) {
        "EN" -> "Safety: exercise only when fully parked, parking brake applied and engine off. Outside the vehicle, use a level pedestrian area away from traffic. Never exercise while driving, on steps/tyres, or in a live traffic lane. This routine does not replace statutory driving breaks or rest periods. Stop if pain, dizziness or unusual breathlessness occurs."
        "RU" -> "Безопасность: занимайтесь только после полной остановки, с включённым стояночным тормозом и выключенным двигателем. Снаружи используйте ровную пешеходную площадку вдали от движения. Запрещено заниматься во время движения, на ступеньках/шинах или на проезжей части. Гимнастика не заменяет обязательные перерывы и отдых. Прекратите занятие при боли, головокружении или необычной одышке."
        else -> "Sicherheit: Nur bei vollständig geparktem Fahrzeug, angezogener Feststellbremse und ausgeschaltetem Motor üben. Außerhalb des Fahrzeugs nur auf ebener Fußgängerfläche mit Abstand zum Verkehr. Niemals während der Fahrt, auf Trittstufen/Reifen oder in einer Fahrspur trainieren. Die Routine ersetzt keine gesetzlichen Lenkzeitunterbrechungen oder Ruhezeiten. Bei Schmerzen, Schwindel oder ungewöhnlicher Atemnot abbrechen."
    }

    // The three card lambdas are built once per composition and placed into several TwoPane slots;
    // every copy works on the same state holders, so a change made in one is seen in all.
    val chooser = @Composable {
        Card(
            colors = CardDefaults.cardColors(
                containerColor = MaterialTheme.colorScheme.surface
            )
        ) {
            RoutineChooser(
                lang, selectedId, stepIndex, remaining, running, started, completed, doneVersion, prefs, today
            )
        }
    }
    // Draws nothing until both the adapted routine and the current step exist.
    val activeCard = @Composable {
        if (routine != null && step != null) {
            Card(
                colors = CardDefaults.cardColors(
                    containerColor = MaterialTheme.colorScheme.surface
                )
            ) {
                ActiveCardContent(
                    routine, step, stepIndex, remaining, running, started, completed, selectedId,
                    lang, onSpeak, prefs, today, doneVersion
                )
            }
        }
    }
    // Same guard as the active card, so the step list disappears for an unknown selection or an
    // out-of-range step index.
    val stepList = @Composable {
        if (routine != null && step != null) {
            Card(
                colors = CardDefaults.cardColors(
                    containerColor = MaterialTheme.colorScheme.surface
                )
            ) {
                stepListContent(lang, routine, running, started, completed, stepIndex, remaining)
            }
        }
    }

    // The whole page scrolls as one column, so the safety notice and the final hint follow the
    // panes.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // Leaving is up to the caller's onBack; the keep-screen-on flag is cleared by the
            // effect's onDispose only when the page leaves composition.
            IconButton(onClick = onBack) {
                Icon(
                    Icons.Default.ArrowBack,
                    contentDescription = when (lang) {
                        "EN" -> "Back"
                        "RU" -> "Назад"
                        else -> "Zurück"
                    }
                )
            }
            // weight(1f) gives the title block the width left next to the back button.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    title,
                    style = MaterialTheme.typography.headlineSmall,
                    fontWeight = FontWeight.Bold
                )
                Text(
                    when (lang) {
                        "EN" -> "Short movement breaks for long-distance drivers"
                        "RU" -> "Короткие двигательные паузы в рейсе"
                        else -> "Kurze Bewegungsroutinen für lange Fahrten"
                    },
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
            }
        }

        // Chooser, active card and step list, arranged by the adaptive two-pane layout.
        TwoPane(
            list = {
                chooser(); activeCard(); stepList()
            },
            detail = { activeCard() }
        ) {
            // Trailing slot of TwoPane, holding the chooser and step list without the active card.
            chooser(); stepList()
        }

        // surfaceVariant sets the safety notice apart from the surface-coloured routine cards.
        Card(
            colors = CardDefaults.cardColors(
                containerColor = MaterialTheme.colorScheme.surfaceVariant
            )
        ) {
            Text(
                safety,
                modifier = Modifier.padding(14.dp),
                style = MaterialTheme.typography.bodySmall
            )
        }
        // Closing hint in bodySmall and onSurfaceVariant, in the same language as the rest of the
        // page.
        Text(
            when (lang) {
                "EN" -> "Start with a comfortable range. These short routines reduce uninterrupted sitting; they do not replace regular weekly physical activity. The drawn figures show the direction of each movement and are no substitute for personal instruction."
                "RU" -> "Начинайте с комфортной амплитуды. Короткие комплексы прерывают длительное сидение, но не заменяют регулярную физическую активность в течение недели. Рисунки показывают направление движения и не заменяют личный инструктаж."
                else -> "Beginnen Sie mit einer angenehmen Bewegungsamplitude. Die kurzen Routinen unterbrechen langes Sitzen, ersetzen aber keine regelmäßige körperliche Aktivität während der Woche. Die gezeichneten Figuren zeigen die Bewegungsrichtung und ersetzen keine persönliche Anleitung."
            },
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
    }
}

/** The page in the form the router (ZalleToAppPageContent) calls it: run through [composer]; the flags are not read. */
@JvmName("DriverFitnessPageCompiled")
internal fun DriverFitnessPage(lang: String, onBack: () -> Unit, onSpeak: (String) -> Unit, initialRoutineId: String, complaints: List<Complaint>, coachLine: ((CoachCue) -> String)?, composer: Composer, changed: Int, defaults: Int) =
    (@Composable { DriverFitnessPage(lang, onBack, onSpeak, initialRoutineId, complaints, coachLine) } as (Composer, Int) -> Unit)(composer, 1)
