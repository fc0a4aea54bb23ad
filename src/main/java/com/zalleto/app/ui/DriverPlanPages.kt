/*
 * Builds three localized Compose screens for a driver's training plan: a plan summary with a
 * complaints editor, a voluntary three-part movement check, and a list of guided breathing
 * patterns. Every visible string goes through d, which picks German, English or Russian text from
 * a lang code. PageHeader supplies the shared back row and PlanCard the titled sections. The pages
 * keep only UI state and hand every result to the caller through callbacks such as
 * onSaveComplaints, onDone, onStartCheck, onOpenBreathing and onBack, so saving and navigation
 * happen outside these functions.
 */
package com.zalleto.app.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.zalleto.shared.breathing.BreathPattern
import com.zalleto.shared.breathing.BreathPatterns
import com.zalleto.shared.breathing.GuidedBreathing
import com.zalleto.shared.layout.TwoPane
import com.zalleto.shared.training.Complaint
import com.zalleto.shared.training.ComplaintBand
import com.zalleto.shared.training.LevelReason
import com.zalleto.shared.training.TestSnapshot
import com.zalleto.shared.training.TrainingAdaptation
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import kotlin.math.roundToInt
import kotlinx.coroutines.delay

/**
 * Picks one of three translations by exact, case-sensitive match: "DE" gives de, "EN" gives en,
 * and every other value gives ru. For example, "de", "" and "FR" all produce the Russian text. It
 * is internal so screens in other files of the module can share the same lookup.
 */
internal fun d(lang: String, de: String, en: String, ru: String): String =
    when (lang) {
        "DE" -> de
        "EN" -> en
        else -> ru
    }

/**
 * Converts a count of days since the epoch into a LocalDate and formats it as day.month.year with
 * two-digit day and month, for example "07.03." followed by a four-digit year. The pattern is
 * fixed and does not depend on lang.
 */
private fun day(epochDay: Long): String =
    LocalDate.ofEpochDay(epochDay).format(DateTimeFormatter.ofPattern("dd.MM.yyyy"))

@Composable
private fun PageHeader(title: String, subtitle: String, lang: String, onBack: () -> Unit) {
    // Back arrow on the left and the title block on the right. The icon's content description is
    // translated so screen readers announce the back action in the page language.
    Row(verticalAlignment = Alignment.CenterVertically) {
        IconButton(onClick = onBack) {
            Icon(Icons.Default.ArrowBack, d(lang, "Zurück", "Back", "Назад"))
        }
        // weight(1f) gives the text column all width left after the icon, so long titles wrap
        // instead of pushing the row past the screen edge.
        Column(Modifier.weight(1f)) {
            Text(title, style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
            Text(subtitle, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
    }
}

@Composable
private fun PlanCard(title: String, content: @Composable ColumnScope.() -> Unit) {
    // Rounded surface-coloured card that every section on these pages uses, so a change here
    // restyles all three screens together.
    Card(
        shape = RoundedCornerShape(18.dp),
        colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surface),
    ) {
        // Title and caller content share one column with 9 dp spacing. Because content runs in
        // ColumnScope, callers can use column-only modifiers inside it.
        Column(
            Modifier.fillMaxWidth().padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(9.dp),
        ) {
            Text(title, style = MaterialTheme.typography.titleMedium, fontWeight = FontWeight.Bold)
            // Runs the caller's composable lambda inside the padded column, directly under the
            // title.
            content()
        }
    }
}

/**
 * Maps each LevelReason to a one-sentence explanation in the page language. The when is an
 * expression over an enum, so it must be exhaustive: adding a LevelReason entry fails to compile
 * until it gets text here.
 */
private fun reasonText(reason: LevelReason, lang: String) = when (reason) {
    LevelReason.FIRST_TEST -> d(lang, "Startstufe aus dem ersten Test.", "Starting level from the first check.", "Стартовый уровень по первому тесту.")
    LevelReason.IMPROVED -> d(lang, "Der Test zeigt Fortschritt und Sie waren regelmäßig aktiv: Das Tagesziel steigt.", "The check shows progress and you were active regularly: the daily goal goes up.", "Тест показал прогресс при регулярной активности: дневная цель повышена.")
    LevelReason.STEADY -> d(lang, "Die Werte sind stabil. Das Tagesziel bleibt.", "The results are steady. The daily goal stays.", "Результаты стабильны. Дневная цель сохраняется.")
    LevelReason.DECLINED -> d(lang, "Die Werte sind gesunken. Das Tagesziel wird etwas kleiner.", "The results dropped. The daily goal gets a little smaller.", "Результаты снизились. Дневная цель немного уменьшена.")
    LevelReason.PAIN_OR_STOP -> d(lang, "Schmerz oder Abbruch im Test: Das Tagesziel wird kleiner.", "Pain or a stopped check: the daily goal gets smaller.", "Боль или прерванный тест: дневная цель уменьшена.")
    // The "8 in 4 weeks" figure is only display text; nothing in this function computes or checks
    // it.
    LevelReason.NEEDS_REGULAR_TRAINING -> d(lang, "Die Werte sind besser. Für ein höheres Tagesziel fehlen noch aktive Tage (mindestens 8 in 4 Wochen).", "The results improved. More active days are needed for a higher daily goal (at least 8 in 4 weeks).", "Результаты лучше. Для повышения цели нужно больше активных дней (не менее 8 за 4 недели).")
    LevelReason.HELD_BY_COMPLAINT -> d(lang, "Die Werte sind besser. Wegen starker Beschwerden bleibt das Tagesziel vorerst.", "The results improved. Because of a strong complaint the daily goal stays for now.", "Результаты лучше. Из-за сильных жалоб дневная цель пока не меняется.")
}

/** A description as shown under a title; a blank one says that there is none. */
internal fun desc(lang: String, text: String): String =
    text.ifBlank { d(lang, "Keine Beschreibung.", "No description.", "Нет описания.") }

/** How the complaints change the routines, for the plan card. */
internal object SorenessCopy {
    fun routineHint(soreness: Soreness, lang: String): String = when (soreness.band) {
        ComplaintBand.STRONG -> d(lang, "Wegen starker Beschwerden ersetzt ruhiges Atmen die betroffenen Übungen.", "Because of strong complaints, calm breathing replaces the affected exercises.", "Из-за сильных жалоб затронутые упражнения заменяются спокойным дыханием.")
        ComplaintBand.MODERATE -> d(lang, "Betroffene Übungen: nur halber Bewegungsumfang, Pausen sind erlaubt.", "Affected exercises: half the range only, pauses are fine.", "Затронутые упражнения: только половина амплитуды, паузы разрешены.")
        ComplaintBand.MILD -> d(lang, "Betroffene Übungen: langsam und klein bewegen.", "Affected exercises: move slowly and small.", "Затронутые упражнения: двигайтесь медленно и с малой амплитудой.")
        null -> ""
    }
}

/** «Мой план»: высота цели, повтор теста раз в 4 недели, стресс и управляемый список жалоб. */
@Composable
fun DriverPlanPage(lang: String, pad: PaddingValues, state: DriverPlanState, activeDaysLast28: Int, onSaveComplaints: (List<Complaint>) -> Unit, onStartCheck: () -> Unit, onOpenBreathing: () -> Unit, onBack: () -> Unit) {
    // Kept in a local so the nested cards read colours without repeating the MaterialTheme lookup.
    val scheme = MaterialTheme.colorScheme
    // Draft copy of the complaints that the checkboxes edit. It is keyed on state.complaints, so
    // when the saved list changes, for example after onSaveComplaints is applied, the draft resets
    // to the new saved value and unsaved ticks are dropped.
    var edited by remember(state.complaints) { mutableStateOf(state.complaints) }
    // Read from the system clock on every recomposition, so the retest countdown follows the
    // current date without extra state.
    val today = LocalDate.now().toEpochDay()
    // lastTest may be null when no check was saved yet, and its day is passed through as null. The
    // result drives the retest message below, where 0 is treated as "interval reached".
    val daysLeft = TrainingAdaptation.daysUntilRetest(state.lastTest?.epochDay, today)
    // Collects the figures of all steps across all driver routines, removes duplicates with toSet,
    // then counts those that DriverPlan.complaintFor links to a complaint in the draft. Because it
    // uses edited rather than the saved list, the number shown under the checkboxes changes as
    // soon as a box is ticked, before anything is saved.
    val affectedExercises = driverRoutines.flatMap { it.steps }.map { it.figure }.toSet().count { DriverPlan.complaintFor(it, edited) != null }
    Column(Modifier.fillMaxSize().padding(pad).verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        PageHeader(d(lang, "Mein Plan", "My plan", "Мой план"), d(lang, "Test alle 4 Wochen, Tagesziel und Beschwerden", "Check every 4 weeks, daily goal and complaints", "Тест каждые 4 недели, дневная цель и жалобы"), lang, onBack)
        // The plan summary, retest and stress cards go in the left pane, and the complaints editor
        // plus the disclaimer go in the right pane.
        TwoPane(left = {
            PlanCard(d(lang, "Stufe und Tagesziel", "Level and daily goal", "Уровень и дневная цель")) {
                Text("${DriverPlan.levelTitle(state.level, lang)}: ${DriverPlan.routineTitle(state.level, lang)}", fontWeight = FontWeight.Bold)
                Text(desc(lang, DriverPlan.levelDescription(state.level, lang)), color = scheme.onSurfaceVariant)
                state.lastReason?.let { Text(reasonText(it, lang), color = scheme.onSurfaceVariant) }
                // The extra routine hint appears only when soreness.override is set; otherwise the
                // card shows level, reason and starting level alone.
                if (state.soreness.override) Text(desc(lang, SorenessCopy.routineHint(state.soreness, lang)), color = scheme.onSurfaceVariant)
                Text(d(lang, "Startstufe: ${state.startLevel}/4", "Starting level: ${state.startLevel}/4", "Стартовый уровень: ${state.startLevel}/4"), style = MaterialTheme.typography.bodySmall, color = scheme.onSurfaceVariant)
            }
            PlanCard(d(lang, "Bewegungstest alle 4 Wochen", "Movement check every 4 weeks", "Тест каждые 4 недели")) {
                // With a saved test the card shows its formatted date; otherwise a "no check
                // saved" line takes its place.
                Text(state.lastTest?.let { d(lang, "Letzter Test: ${day(it.epochDay)}", "Last check: ${day(it.epochDay)}", "Последний тест: ${day(it.epochDay)}") } ?: d(lang, "Noch kein Test gespeichert.", "No check saved yet.", "Тест пока не сохранён."), fontWeight = FontWeight.Bold)
                Text(d(lang, "Sie waren an $activeDaysLast28 von den letzten 28 Tagen aktiv. Regelmäßige Tage zeigen besser, ob sich Ihre Möglichkeiten verändert haben.", "You were active on $activeDaysLast28 of the last 28 days. Regular days show better whether your abilities have changed.", "Вы были активны в $activeDaysLast28 из последних 28 дней. Регулярные дни лучше показывают, изменились ли ваши возможности."), color = scheme.onSurfaceVariant)
                // Exactly 0 selects the "interval reached" message. Any other value is printed as
                // a number of days, and the start button below stays enabled either way.
                if (daysLeft == 0) Text(d(lang, "Der empfohlene Abstand von 4 Wochen ist erreicht. Sie entscheiden jedoch selbst, ob der Test jetzt passt.", "The recommended 4-week interval has passed. You always decide yourself whether the check fits now.", "Рекомендуемый интервал в 4 недели прошёл. Вы сами решаете, подходит ли тест сейчас."), color = scheme.primary)
                else Text(d(lang, "Noch etwa $daysLeft Tage bis zur empfohlenen Wiederholung. Die App blockiert den Test nicht.", "About $daysLeft days until the recommended retest. The app does not block the check.", "Примерно $daysLeft дней до рекомендуемого повтора. Приложение не блокирует тест."), color = scheme.onSurfaceVariant)
                Button(onStartCheck, Modifier.fillMaxWidth()) { Text(d(lang, "Bewegungstest starten", "Start movement check", "Начать тест движения")) }
                Text(d(lang, "Der Test steigert niemals den Schmerz und endet bei Ermüdung.", "The check never increases pain and ends at fatigue.", "Тест не увеличивает боль и заканчивается при усталости."), color = scheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
            }
            PlanCard(d(lang, "Stress senken", "Lower stress", "Снижение стресса")) {
                // A null stress means no rating was stored, and the card says so instead of
                // printing "null/10".
                if (state.stress == null) Text(d(lang, "Stresswert noch nicht gespeichert.", "Stress rating not saved yet.", "Значение стресса пока не сохранено."), color = MaterialTheme.colorScheme.onSurfaceVariant)
                else Text(d(lang, "Zuletzt angegebener Stress: ${state.stress}/10", "Stress you last reported: ${state.stress}/10", "Последний указанный стресс: ${state.stress}/10"), fontWeight = FontWeight.Bold)
                Text(d(lang, "Stress ist kein Maß für Ihre Fähigkeiten, beeinflusst aber Erholung, Balance und Atmung.", "Stress is not a measure of your abilities, but it affects recovery, balance and breathing.", "Стресс ‑ это не мера ваших возможностей, но влияет на восстановление, равновесие и дыхание."), color = MaterialTheme.colorScheme.onSurfaceVariant)
                OutlinedButton(onOpenBreathing, Modifier.fillMaxWidth()) { Text(d(lang, "Atemübung öffnen", "Open breathing practice", "Открыть дыхательную практику")) }
            }
        }, right = {
            PlanCard(d(lang, "Beschwerden", "Complaints", "Жалобы")) {
                Text(d(lang, "Wählen Sie nur, was wirklich betrifft.", "Pick only what really applies.", "Выберите только то, что действительно актуально."))
                // One checkbox row per Complaint entry in enum order, each followed by its hint
                // indented 48 dp so it lines up under the title rather than the checkbox.
                Complaint.entries.forEach { complaint ->
                    Column(Modifier.padding(vertical = 3.dp)) {
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            // Ticking appends the complaint, and distinct keeps the draft free of
                            // duplicates if the callback fires twice. Unticking removes it, and
                            // since the list holds at most one copy, that removes it completely.
                            Checkbox(complaint in edited, { checked -> edited = if (checked) (edited + complaint).distinct() else edited - complaint })
                            Text(DriverPlan.complaintTitle(complaint, lang), fontWeight = FontWeight.Bold, modifier = Modifier.weight(1f))
                        }
                        Text(desc(lang, DriverPlan.complaintHint(complaint, lang)), color = scheme.onSurfaceVariant, modifier = Modifier.padding(start = 48.dp), style = MaterialTheme.typography.bodySmall)
                    }
                }
                // The doctor warning is evaluated on the draft, so it shows while the user is
                // still ticking boxes, before the complaints are saved.
                if (complaintsNeedDoctor(edited)) Text(d(lang, "Eine oder mehrere starke Beschwerden wurden erkannt. Die App unterdrückt sie nicht, sondern empfiehlt ärztliche Abklärung.", "One or more severe complaints were detected. The app does not suppress them and recommends medical evaluation.", "Обнаружены сильные жалобы. Приложение их не скрывает и рекомендует осмотр врача."), color = scheme.error, fontWeight = FontWeight.Bold)
                // Plain list equality between the draft and the saved complaints. The apply button
                // is enabled only when they differ, and the note below explains the disabled
                // state.
                val canSave = edited != state.complaints
                Button({ onSaveComplaints(edited) }, enabled = canSave, modifier = Modifier.fillMaxWidth()) { Text(d(lang, "Beschwerden übernehmen", "Apply complaints", "Применить жалобы")) }
                if (!canSave) Text(d(lang, "Die gespeicherten Beschwerden sind bereits übernommen.", "The saved complaints are already applied.", "Сохранённые жалобы уже применены."), color = scheme.onSurfaceVariant)
                Text(
                    d(
                        lang,
                        "$affectedExercises Bewegungen werden daran ohne Schmerzänderung angepasst.",
                        "$affectedExercises exercises are adapted without changing pain.",
                        "$affectedExercises упражнений адаптируются без изменения боли.",
                    ),
                    color = scheme.onSurfaceVariant,
                )
            }
            Text(d(lang, "Kein Medizinprodukt und keine Diagnose. Gesteigert wird nur nach einem wiederholten Test.", "Not a medical device and no diagnosis. The goal only rises after a repeated check.", "Не медицинское изделие и не диагноз. Цель повышается только после повторного теста."), color = scheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
        })
    }
}

/** The page in the form the router (ZalleToAppPageContent) calls it: run through [composer]; the flags are not read. */
@JvmName("DriverPlanPageCompiled")
internal fun DriverPlanPage(lang: String, pad: PaddingValues, state: DriverPlanState, activeDaysLast28: Int, onSaveComplaints: (List<Complaint>) -> Unit, onStartCheck: () -> Unit, onOpenBreathing: () -> Unit, onBack: () -> Unit, composer: Composer, changed: Int) =
    (@Composable { DriverPlanPage(lang, pad, state, activeDaysLast28, onSaveComplaints, onStartCheck, onOpenBreathing, onBack) } as (Composer, Int) -> Unit)(composer, 1)

/** Три свободные проверки. Если есть хоть один флаг, тест не проводится. */
@Composable
fun DriverCheckPage(lang: String, pad: PaddingValues, onDone: (TestSnapshot, Int?) -> Unit, onBack: () -> Unit) {
    val scheme = MaterialTheme.colorScheme
    // The screening answer is stored as a string: "" before any choice, then "yes" or "no". The
    // test cards appear only for "no". rememberSaveable keeps this and the fields below across
    // configuration changes and process recreation.
    var screening by rememberSaveable { mutableStateOf("") }
    var chair by rememberSaveable { mutableStateOf("") }
    var balance by rememberSaveable { mutableStateOf("") }
    // Pain 0 means no pain reported and is sent as null. Stress starts at -1, a marker for "not
    // rated", which is also sent as null.
    var pain by rememberSaveable { mutableIntStateOf(0) }
    var stress by rememberSaveable { mutableIntStateOf(-1) }
    var timerLeft by rememberSaveable { mutableIntStateOf(30) }
    var timerRunning by rememberSaveable { mutableStateOf(false) }
    // Self-driving countdown keyed on both values. Each launch waits one second and decrements
    // timerLeft, and that change relaunches the effect for the next tick. From 30 it takes 30
    // launches to reach 0, and the launch after that clears timerRunning, which re-enables the
    // Start button.
    LaunchedEffect(timerRunning, timerLeft) {
        if (timerRunning && timerLeft > 0) { delay(1000); timerLeft -= 1 }
        else if (timerLeft == 0) timerRunning = false
    }
    // Builds the result from the current field values. Chair text "75" becomes 60 after
    // coerceIn(0, 60), balance "12" becomes 10.0, and empty or unparsable fields become null. The
    // third TestSnapshot field is always passed as null. stopped separates an aborted check from
    // an evaluated one.
    fun finish(stopped: Boolean) = onDone(TestSnapshot(LocalDate.now().toEpochDay(), chair.toIntOrNull()?.coerceIn(0, 60), null, balance.toDoubleOrNull()?.coerceIn(0.0, 10.0), pain.takeIf { it > 0 }, stopped), stress.takeIf { it >= 0 })
    Column(Modifier.fillMaxSize().padding(pad).verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        PageHeader(d(lang, "Bewegungstest", "Movement check", "Тест движения"), d(lang, "Etwa 5 Minuten · nur im sicher geparkten Fahrzeug oder daneben", "About 5 minutes · only in or beside the safely parked vehicle", "Около 5 минут · только в безопасно припаркованном автомобиле или рядом"), lang, onBack)
        PlanCard(d(lang, "Sicherheit zuerst", "Safety first", "Сначала безопасность")) {
            Text(d(lang, "Trifft aktuell etwas davon zu: Schmerzen oder Druck in der Brust, Ohnmacht oder ungeklärter Schwindel, ungewöhnliche Atemnot, frische Verletzung oder Operation, oder hat Ihnen ein Arzt von Bewegung abgeraten?", "Does any of this apply right now: chest pain or pressure, fainting or unexplained dizziness, unusual breathlessness, a recent injury or operation, or has a doctor advised you against exercise?", "Есть ли сейчас что-то из этого: боль или давление в груди, обмороки или необъяснимое головокружение, необычная одышка, недавняя травма или операция, или врач не рекомендовал вам нагрузку?"))
            Button({ screening = "no" }, Modifier.fillMaxWidth()) {
                Text(d(lang, "Nein, nichts davon (freiwillig weiter)", "No, none of that applies (continue voluntarily)", "Нет, ничего из этого (добровольно дальше)"))
            }
            OutlinedButton({ screening = "yes" }, Modifier.fillMaxWidth()) {
                Text(d(lang, "Ja, abbrechen und ärztlichen Rat einholen", "Yes, stop here and seek medical advice", "Да, прервать и обратиться к врачу"))
            }
            // Answering "yes" replaces the test with a stop notice. Its Done button reports the
            // check as stopped through finish(true), so the caller still receives a snapshot.
            if (screening == "yes") {
                Text(d(lang, "Bitte führen Sie den Test nicht durch und holen Sie ärztlichen Rat ein. Bei akuten Beschwerden den Notruf wählen. Die sanften Sitz-Routinen bleiben verfügbar.", "Please do not do the check and seek medical advice. Call emergency services for acute symptoms. The gentle seated routines stay available.", "Пожалуйста, не выполняйте тест и обратитесь к врачу. При острых симптомах вызовите скорую. Мягкие комплексы сидя остаются доступными."), color = scheme.error)
                Button({ finish(true) }, Modifier.fillMaxWidth()) { Text(d(lang, "Fertig", "Done", "Готово")) }
            }
        }
        if (screening == "no") {
            PlanCard(d(lang, "1 · Aufstehen in 30 Sekunden", "1 · Chair stands in 30 seconds", "1 · Вставания за 30 секунд")) {
                Text(d(lang, "Vom Sitz oder einem stabilen Stuhl aufstehen und wieder hinsetzen, möglichst ohne die Hände. Zählen Sie, wie oft Sie in 30 Sekunden aufstehen. Auslassen, wenn es sich unsicher anfühlt.", "Stand up from the seat or a stable chair and sit down again, if possible without your hands. Count how often you stand up in 30 seconds. Skip it if it feels unsafe.", "Вставайте с сиденья или устойчивого стула и садитесь, по возможности без помощи рук. Посчитайте, сколько раз вы встанете за 30 секунд. Пропустите, если чувствуете неуверенность."), color = scheme.onSurfaceVariant)
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    // The display assumes at most 59 seconds: 30 shows "0:30" and 5 shows "0:05".
                    // That holds because the timer only ever counts down from 30.
                    Text("0:%02d".format(timerLeft), style = MaterialTheme.typography.headlineMedium, fontWeight = FontWeight.Bold, color = scheme.primary)
                    // Start resets to 30 and is disabled while running, so a second tap cannot
                    // restart the count halfway through.
                    Button({ timerLeft = 30; timerRunning = true }, enabled = !timerRunning, modifier = Modifier.weight(1f)) { Text(d(lang, "Start", "Start", "Старт")) }
                }
                // The number keyboard alone does not stop pasted text, so the filter keeps digits
                // only and take(2) caps the entry at 99 before finish clamps it to 60.
                OutlinedTextField(chair, { chair = it.filter(Char::isDigit).take(2) }, Modifier.fillMaxWidth(), label = { Text(d(lang, "Aufstehen in 30s", "Chair stands in 30s", "Вставания за 30 с")) }, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number), singleLine = true)
            }
            PlanCard(d(lang, "2 · Gleichgewicht mit Halt", "2 · Balance with support", "2 · Равновесие с опорой")) {
                Text(d(lang, "Neben einer festen Stütze einen Fuß direkt vor den anderen stellen. Wie viele Sekunden stehen Sie ruhig, höchstens 10? Auslassen, wenn Sie unsicher sind.", "Beside a firm support, place one foot directly in front of the other. How many seconds do you stand steadily, 10 at most? Skip it if you feel unsteady.", "Рядом с надёжной опорой поставьте одну стопу прямо перед другой. Сколько секунд вы стоите устойчиво, не более 10? Пропустите при неуверенности."), color = scheme.onSurfaceVariant)
                // Also limited to two digits, so up to 99 can be typed. The 10-second ceiling is
                // applied only when finish coerces the value.
                OutlinedTextField(balance, { balance = it.filter(Char::isDigit).take(2) }, Modifier.fillMaxWidth(), label = { Text(d(lang, "Halt in Sekunden", "Balance in seconds", "Секунды равновесия")) }, keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number), singleLine = true)
            }
            PlanCard(d(lang, "3 · Wie war es?", "3 · How was it?", "3 · Как прошло?")) {
                Text(d(lang, "Schmerz während des Tests: $pain von 10", "Pain during the check: $pain of 10", "Боль во время теста: $pain из 10"))
                // With a 0..10 range, steps = 9 gives eleven stops at whole numbers, and
                // roundToInt turns the float position into that integer.
                Slider(pain.toFloat(), { pain = it.roundToInt() }, valueRange = 0f..10f, steps = 9)
                Text(if (stress < 0) d(lang, "Stress in den letzten Tagen: nicht angegeben", "Stress over the last days: not rated", "Стресс за последние дни: не указан") else d(lang, "Stress in den letzten Tagen: $stress von 10", "Stress over the last days: $stress of 10", "Стресс за последние дни: $stress из 10"))
                // While stress is -1 the thumb is drawn at 0 and the label says "not rated". The
                // first drag stores a real value from 0 to 10, which finish then passes on.
                Slider(stress.coerceAtLeast(0).toFloat(), { stress = it.roundToInt() }, valueRange = 0f..10f, steps = 9)
            }
            Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.Top, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // Both buttons hand the result to onDone and do not leave the page themselves.
                // Stop marks the snapshot as stopped, and Evaluate marks it as completed.
                OutlinedButton({ finish(true) }, Modifier.weight(1f)) { Text(d(lang, "Abbrechen", "Stop", "Прервать")) }
                Button({ finish(false) }, Modifier.weight(1.4f)) { Text(d(lang, "Auswerten", "Evaluate", "Оценить")) }
            }
        }
        Text(d(lang, "Der Test ist freiwillig, bleibt auf diesem Gerät und ist keine Diagnose.", "The check is voluntary, stays on this device and is no diagnosis.", "Тест добровольный, данные остаются на устройстве, это не диагноз."), color = scheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
    }
}

/** The page in the form the router (ZalleToAppPageContent) calls it: run through [composer]; the flags are not read. */
@JvmName("DriverCheckPageCompiled")
internal fun DriverCheckPage(lang: String, pad: PaddingValues, onDone: (TestSnapshot, Int?) -> Unit, onBack: () -> Unit, composer: Composer, changed: Int) =
    (@Composable { DriverCheckPage(lang, pad, onDone, onBack) } as (Composer, Int) -> Unit)(composer, 1)

/**
 * Chooses the card title by pattern.id. Any id not listed, including a pattern added to
 * BreathPatterns later, falls back to the 4–7–8 label.
 */
private fun breathName(pattern: BreathPattern, lang: String): String = when (pattern.id) {
    "resonance" -> d(lang, "Ruhiger Rhythmus 5/5", "Calm rhythm 5/5", "Спокойный ритм 5/5")
    "box" -> d(lang, "Box-Atmung 4–4–4–4", "Box breathing 4–4–4–4", "Квадратное дыхание 4–4–4–4")
    "belly" -> d(lang, "Bauchatmung", "Belly breathing", "Диафрагмальное дыхание")
    "pursed_lip" -> d(lang, "Lippenbremse", "Pursed-lip breathing", "Дыхание через сомкнутые губы")
    else -> d(lang, "4–7–8-Atmung", "4–7–8 breathing", "Дыхание 4–7–8")
}

/**
 * Same id switch as breathName, so both must be extended together. An unmatched id gets the 4–7–8
 * hint.
 */
private fun breathHint(pattern: BreathPattern, lang: String): String = when (pattern.id) {
    "resonance" -> d(lang, "Gleichmäßig und leise atmen, etwa sechs Atemzüge pro Minute.", "Breathe evenly and quietly, about six breaths a minute.", "Дышите ровно и тихо, около шести циклов в минуту.")
    "box" -> d(lang, "Vier gleich lange Abschnitte. Hilft, sich vor der Weiterfahrt zu sammeln.", "Four equal parts. Helps to collect yourself before driving on.", "Четыре равные фазы. Помогает собраться перед продолжением пути.")
    "belly" -> d(lang, "Zum Herunterkommen nach der Fahrt. Eine Hand auf den Bauch legen, durch die Nase ein, locker aus.", "To wind down after driving. Rest a hand on your belly, in through the nose, out loosely.", "Чтобы успокоиться после рейса. Положите руку на живот, вдох носом, свободный выдох.")
    "pursed_lip" -> d(lang, "Durch locker gespitzte Lippen doppelt so lange aus- wie einatmen.", "Breathe out through loosely pursed lips twice as long as you breathe in.", "Выдыхайте через слегка сомкнутые губы вдвое дольше вдоха.")
    else -> d(lang, "Zum Einschlafen. Die lange Haltephase darf kürzer sein oder entfallen.", "For falling asleep. The long hold may be shorter or skipped.", "Для засыпания. Долгую задержку можно сократить или пропустить.")
}

/** Дыхательные паттерны с сопровождением, без звуков. */
@Composable
fun DriverBreathingPage(lang: String, pad: PaddingValues, stress: Int?, onBack: () -> Unit) {
    val scheme = MaterialTheme.colorScheme
    Column(Modifier.fillMaxSize().padding(pad).verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        PageHeader(d(lang, "Atmung & Entspannung", "Breathing & relaxation", "Дыхание и расслабление"), d(lang, "Begleitet, ohne Töne · nur im geparkten Fahrzeug", "Guided, without sounds · only in the parked vehicle", "С сопровождением, без звуков · только в припаркованном автомобиле"), lang, onBack)
        // The stress-based recommendation appears only when DriverPlan.suggestBreathing accepts
        // the value, which may be null when no rating exists.
        if (DriverPlan.suggestBreathing(stress)) {
            Text(d(lang, "Empfehlung bei Ihrem Stressniveau: täglich 3 Minuten Bauchatmung.", "Suggested for your stress level: 3 minutes of belly breathing every day.", "Рекомендация при вашем уровне стресса: 3 минуты диафрагмального дыхания ежедневно."), color = scheme.primary, fontWeight = FontWeight.Bold)
        }
        // One card per pattern in the order BreathPatterns.all provides. Each card hosts its own
        // GuidedBreathing guide, so every pattern can be started from its card.
        BreathPatterns.all.forEach { pattern ->
            PlanCard(breathName(pattern, lang)) {
                Text(breathHint(pattern, lang), color = scheme.onSurfaceVariant)
                GuidedBreathing(lang, pattern)
            }
        }
        // The safety note sits outside the loop, so it appears once after all pattern cards.
        Text(d(lang, "Niemals während der Fahrt. Bei Schwindel normal weiteratmen und pausieren. Atemübungen ersetzen keinen Schlaf: Bei Müdigkeit hilft nur eine Ruhepause.", "Never while driving. If you feel dizzy, breathe normally and pause. Breathing practices do not replace sleep: when you are tired only a rest helps.", "Никогда во время движения. При головокружении дышите как обычно и сделайте паузу. Дыхательные практики не заменяют сон: при усталости помогает только отдых."), color = scheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
    }
}

/** The page in the form the router (ZalleToAppPageContent) calls it: run through [composer]; the flags are not read. */
@JvmName("DriverBreathingPageCompiled")
internal fun DriverBreathingPage(lang: String, pad: PaddingValues, stress: Int?, onBack: () -> Unit, composer: Composer, changed: Int) =
    (@Composable { DriverBreathingPage(lang, pad, stress, onBack) } as (Composer, Int) -> Unit)(composer, 1)
