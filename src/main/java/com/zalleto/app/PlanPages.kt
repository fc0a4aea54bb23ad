/*
 * Draws the plan pages and the two session pages. PlanPage lists the seven days and opens one, and
 * PlanDetailPage shows a day's moves and forms and starts either part. WorkoutPage and TaiPage run
 * a part, both built from SessionTimer and SessionControls. None of them keeps state: selection,
 * running, remaining time, done flags and voice settings come from ZalleToApp through the router,
 * and every change goes back through callbacks. The countdown ticks in ZalleToApp; these pages
 * only derive the current step and what to speak from it.
 */
package com.zalleto.app

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * A composable rather than a string, because SessionControls takes the other part's label as
 * content; TaiPage passes this one, and PlanDetailPage's button shows it too.
 */
@Composable
fun StrengthButtonLabel(lang: String) = Text(tx(lang, "startStrength"))

/**
 * The tai-chi counterpart, passed by WorkoutPage and shown on PlanDetailPage.
 */
@Composable
fun TaiButtonLabel(lang: String) = Text(tx(lang, "startTai"))

/** A scrolling page column under the scaffold's padding. */
@Composable
internal fun PageColumn(pad: PaddingValues, content: @Composable ColumnScope.() -> Unit) = Column(
    Modifier.fillMaxSize().padding(pad).verticalScroll(rememberScrollState()).padding(16.dp),
    verticalArrangement = Arrangement.spacedBy(12.dp),
    content = content,
)

/** Back arrow and page title. */
@Composable
internal fun BackRow(lang: String, title: String, onBack: () -> Unit) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        // The arrow's content description is the translated back text, which screen readers
        // announce.
        IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, tx(lang, "back")) }
        Text(title, style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
    }
}

/**
 * Minutes and seconds with two digits each: 90 gives "01:30" and 45 gives "00:45"; minutes are not
 * capped, so 3600 gives "60:00".
 */
private fun clock(seconds: Int) = "%02d:%02d".format(seconds / 60, seconds % 60)

/** The plan's days with their done parts, today's card on top; a day opens its detail. */
@Composable
fun PlanPage(lang: String, pad: PaddingValues, today: Int, parts: List<Pair<Boolean, Boolean>>, onDay: (Int) -> Unit) {
    // A day counts as done only when both its strength part and its tai-chi part are done.
    val days = parts.map { it.first && it.second }
    // Counts over parts.size, e.g. three fully done days of seven give "…: 3/7".
    val band = tx(lang, "daysDone") + ": ${days.count { it }}/${parts.size}"
    PageColumn(pad) {
        Text(tx(lang, "plan"), style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
        Card(Modifier.fillMaxWidth()) {
            // Both actions of this card open today's day.
            with(HomePageCardContent(lang, today, band, parts, days, { onDay(today) }, { onDay(today) })) { Content() }
        }
        (0 until PLAN_DAYS).forEach { day ->
            val (strengthDone, taiDone) = parts.getOrElse(day) { false to false }
            // parts.getOrElse treats a missing entry as neither part done, so a list shorter than
            // seven days still draws every row. Today's row gets the primary container colour.
            Row(
                Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)).clickable { onDay(day) }
                    .background(if (day == today) MaterialTheme.colorScheme.primaryContainer else MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.4f))
                    .padding(12.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(8.dp),
            ) {
                Column(Modifier.weight(1f)) {
                    // Only today's title gets the " · today" suffix; other days show the bare day
                    // name.
                    Text(tx(lang, "planDay_$day") + if (day == today) " · " + tx(lang, "today") else "", fontWeight = FontWeight.SemiBold)
                    Text(planDayDescription(lang, day), color = muted, style = MaterialTheme.typography.bodySmall)
                }
                // A check mark and green mark each done part; undone parts stay muted.
                Text(tx(lang, "strength") + if (strengthDone) " ✓" else "", color = if (strengthDone) green else muted)
                Text(tx(lang, "taiChi") + if (taiDone) " ✓" else "", color = if (taiDone) green else muted)
            }
        }
    }
}

/** The page in the form the router (ZalleToAppPageContent) calls it: run through [composer]; the flags are not read. */
@JvmName("PlanPageCompiled")
internal fun PlanPage(lang: String, pad: PaddingValues, today: Int, parts: List<Pair<Boolean, Boolean>>, onDay: (Int) -> Unit, composer: Composer, changed: Int) =
    (@Composable { PlanPage(lang, pad, today, parts, onDay) } as (Composer, Int) -> Unit)(composer, 1)

/** One day: its moves and forms, what is done, and the starts of both parts. */
@Composable
fun PlanDetailPage(
    lang: String,
    day: Int,
    moves: List<Move>,
    taiMoves: List<TaiMove>,
    dayDone: Boolean,
    strengthPartDone: Boolean,
    taiPartDone: Boolean,
    pad: PaddingValues,
    onBack: () -> Unit,
    onStartStrength: () -> Unit,
    onStartTai: () -> Unit,
) {
    // Shows the moves and forms it is given; the caller chooses which day's lists they are, while
    // the description below is derived from day.
    PageColumn(pad) {
        BackRow(lang, tx(lang, "planDay_$day"), onBack)
        Text(planDayDescription(lang, day), color = muted)
        // dayDone comes from the caller and is not derived here from the two part flags.
        if (dayDone) Text(tx(lang, "dayTrainingDone"), color = green, fontWeight = FontWeight.Bold)
        Card(Modifier.fillMaxWidth()) {
            Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                Text(tx(lang, "strength"), fontWeight = FontWeight.Bold)
                // Each move with its own length, e.g. "Squat · 00:45".
                moves.forEach { Text("${it.name(lang)} · ${clock(it.seconds)}") }
                if (strengthPartDone) Text(tx(lang, "strengthPartDone"), color = green)
                // Starting only calls back; setting up the session is up to the caller.
                Button(onStartStrength, Modifier.fillMaxWidth()) { StrengthButtonLabel(lang) }
            }
        }
        Card(Modifier.fillMaxWidth()) {
            Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                Text(tx(lang, "taiChi"), fontWeight = FontWeight.Bold)
                taiMoves.forEach { Text("${it.name(lang)} · ${clock(it.seconds)}") }
                if (taiPartDone) Text(tx(lang, "taiPartDone"), color = green)
                OutlinedButton(onStartTai, Modifier.fillMaxWidth()) { TaiButtonLabel(lang) }
            }
        }
    }
}

/** The page in the form the router (ZalleToAppPageContent) calls it: run through [composer]; the flags are not read. */
@JvmName("PlanDetailPageCompiled")
internal fun PlanDetailPage(lang: String, day: Int, moves: List<Move>, taiMoves: List<TaiMove>, dayDone: Boolean, strengthPartDone: Boolean, taiPartDone: Boolean, pad: PaddingValues, onBack: () -> Unit, onStartStrength: () -> Unit, onStartTai: () -> Unit, composer: Composer, changed: Int, changed1: Int) =
    (@Composable { PlanDetailPage(lang, day, moves, taiMoves, dayDone, strengthPartDone, taiPartDone, pad, onBack, onStartStrength, onStartTai) } as (Composer, Int) -> Unit)(composer, 1)

/**
 * The countdown (the timer itself ticks in ZalleToApp), start/pause/resume and a few lengths to
 * choose; the end of the time is announced.
 */
@Composable
private fun SessionTimer(
    lang: String,
    isRunning: Boolean,
    timerHasStarted: Boolean,
    remainingSeconds: Int,
    durationSeconds: Int,
    durations: List<Int>,
    isDone: Boolean,
    onToggle: () -> Unit,
    onDuration: (Int) -> Unit,
    onAnnounce: (String) -> Unit,
) {
    // Keyed on the condition, so the announcement fires when it becomes true, not on every
    // recomposition at 0. The effect also runs on entering the composition, so opening a page
    // already at 0 after a start announces again.
    LaunchedEffect(remainingSeconds == 0 && timerHasStarted) {
        if (remainingSeconds == 0 && timerHasStarted) onAnnounce(tx(lang, "timeUp"))
    }
    Text(clock(remainingSeconds), style = MaterialTheme.typography.displayMedium, fontWeight = FontWeight.Bold, color = MaterialTheme.colorScheme.primary)
    // Shows elapsed time: 60 s with 15 left gives 1 − 15/60 = 0.75; a zero duration shows 0
    // instead of dividing by zero.
    LinearProgressIndicator(
        progress = { if (durationSeconds > 0) 1f - remainingSeconds.toFloat() / durationSeconds else 0f },
        modifier = Modifier.fillMaxWidth(),
    )
    // Disabled once the part is done. Label: running gives pause, started but stopped gives
    // resume, never started gives start.
    Button(onToggle, Modifier.fillMaxWidth(), enabled = !isDone) {
        Text(tx(lang, if (isRunning) "pause" else if (timerHasStarted) "resume" else "start"))
    }
    Text(tx(lang, "duration"), color = muted)
    Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        // A chip is lit only when the duration equals it, so a move length outside the list, such
        // as the glute bridge's 40 s, leaves none selected.
        durations.forEach { seconds ->
            FilterChip(selected = durationSeconds == seconds, onClick = { onDuration(seconds) }, label = { Text("$seconds s") }, enabled = !isDone)
        }
    }
}

/** Next item or finish, the done state, the links to the other part and the day, and the coach voice. */
@Composable
private fun SessionControls(
    lang: String,
    hasNext: Boolean,
    onNext: () -> Unit,
    onFinish: () -> Unit,
    isDone: Boolean,
    doneKey: String,
    dayDone: Boolean,
    onOtherPart: () -> Unit,
    otherPartLabel: @Composable () -> Unit,
    onOpenDay: () -> Unit,
    gender: String,
    voiceStatus: String,
    onGender: (String) -> Unit,
    onVoicePreview: () -> Unit,
) {
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // Next shows only while a further item exists; Next and Finish are both disabled once the
        // part is done.
        if (hasNext) OutlinedButton(onNext, Modifier.weight(1f), enabled = !isDone) { Text(tx(lang, "next")) }
        Button(onFinish, Modifier.weight(1f), enabled = !isDone) { Text(tx(lang, "finish")) }
    }
    // doneKey is "workoutDone" from WorkoutPage and "taiDone" from TaiPage.
    if (isDone) Text(tx(lang, doneKey), color = green, fontWeight = FontWeight.Bold)
    if (dayDone) Text(tx(lang, "dayTrainingDone"), color = green)
    Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // These stay enabled after the part is done, so the user can still move on to the other
        // part or the day.
        OutlinedButton(onOtherPart, Modifier.weight(1f)) { otherPartLabel() }
        OutlinedButton(onOpenDay, Modifier.weight(1f)) { Text(tx(lang, "openDay")) }
    }
    Text(tx(lang, "coachVoice"), fontWeight = FontWeight.Bold)
    Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.CenterVertically) {
        // The chips compare the gender string exactly, so any value other than these two selects
        // neither.
        listOf("FEMALE", "MALE").forEach { value ->
            FilterChip(selected = gender == value, onClick = { onGender(value) }, label = { Text(enumLabel(lang, value)) })
        }
        TextButton(onVoicePreview) { Text(tx(lang, "voicePreview")) }
    }
    // A blank status hides the line rather than leaving an empty gap.
    if (voiceStatus.isNotBlank()) Text(voiceStatus, color = muted, style = MaterialTheme.typography.bodySmall)
}

/** The strength part: the moves to pick from and the selected one step by step, with its countdown. */
@Composable
fun WorkoutPage(
    lang: String,
    moves: List<Move>,
    selectedIndex: Int,
    onSelect: (Int) -> Unit,
    isRunning: Boolean,
    timerHasStarted: Boolean,
    onToggle: () -> Unit,
    remainingSeconds: Int,
    durationSeconds: Int,
    onDuration: (Int) -> Unit,
    isDone: Boolean,
    dayDone: Boolean,
    onExit: () -> Unit,
    onFinish: () -> Unit,
    onAnnounce: (String) -> Unit,
    onStartTai: () -> Unit,
    onOpenDay: () -> Unit,
    gender: String,
    voiceStatus: String,
    onGender: (String) -> Unit,
    onVoicePreview: () -> Unit,
    pad: PaddingValues,
) {
    // selectedIndex must be a valid index of moves; an index outside it throws here.
    val move = moves[selectedIndex]
    // The move's four steps share its countdown: each quarter of the time shows, and speaks, the next step.
    val step = if (durationSeconds > 0) ((durationSeconds - remainingSeconds) * 4 / durationSeconds).coerceIn(0, 3) else 0
    // Worked example for the step above: 45 s with 30 left is 15 × 4 / 45 = 1 in integer division,
    // and 11 left gives 136 / 45 = 3. 0 left gives 4, clamped to 3; more time left than the
    // duration gives a negative value, clamped to 0.
    val steps = move.steps(lang)
    // Speaks whenever the move, the step or the running flag changes while running, so each new
    // quarter is spoken once and a resume repeats the current step.
    LaunchedEffect(selectedIndex, step, isRunning) {
        if (isRunning) onAnnounce(steps[step])
    }
    PageColumn(pad) {
        BackRow(lang, tx(lang, "startStrength"), onExit)
        // The move chips scroll sideways when the names do not fit the width.
        Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            moves.forEachIndexed { index, item ->
                FilterChip(selected = index == selectedIndex, onClick = { onSelect(index) }, label = { Text(item.name(lang)) })
            }
        }
        Text(move.name(lang), style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
        BoxWithConstraints(Modifier.fillMaxWidth()) {
            // Gets the same step index that picks the spoken text, so picture and voice stay on
            // one step.
            ExerciseStepContent(move.photoKey, step, move.captions(lang), steps, lang)
        }
        SessionTimer(lang, isRunning, timerHasStarted, remainingSeconds, durationSeconds, listOf(30, 45, 60, 90), isDone, onToggle, onDuration, onAnnounce)
        // Reads the name and the current step, whether the timer runs or not.
        TextButton({ onAnnounce(move.name(lang) + ". " + steps[step]) }) { Text(tx(lang, "readAloud")) }
        // Next is offered up to the second-to-last move and selects the following index; on the
        // last move only Finish remains. The other-part button leads to tai-chi.
        SessionControls(
            lang, selectedIndex < moves.lastIndex, { onSelect(selectedIndex + 1) }, onFinish, isDone, "workoutDone", dayDone,
            onStartTai, { TaiButtonLabel(lang) }, onOpenDay, gender, voiceStatus, onGender, onVoicePreview,
        )
    }
}

/** The page in the form the router (ZalleToAppPageContent) calls it: run through [composer]; the flags are not read. */
@JvmName("WorkoutPageCompiled")
internal fun WorkoutPage(lang: String, moves: List<Move>, selectedIndex: Int, onSelect: (Int) -> Unit, isRunning: Boolean, timerHasStarted: Boolean, onToggle: () -> Unit, remainingSeconds: Int, durationSeconds: Int, onDuration: (Int) -> Unit, isDone: Boolean, dayDone: Boolean, onExit: () -> Unit, onFinish: () -> Unit, onAnnounce: (String) -> Unit, onStartTai: () -> Unit, onOpenDay: () -> Unit, gender: String, voiceStatus: String, onGender: (String) -> Unit, onVoicePreview: () -> Unit, pad: PaddingValues, composer: Composer, changed: Int, changed1: Int, changed2: Int) =
    (@Composable { WorkoutPage(lang, moves, selectedIndex, onSelect, isRunning, timerHasStarted, onToggle, remainingSeconds, durationSeconds, onDuration, isDone, dayDone, onExit, onFinish, onAnnounce, onStartTai, onOpenDay, gender, voiceStatus, onGender, onVoicePreview, pad) } as (Composer, Int) -> Unit)(composer, 1)

/** The tai-chi part: the forms of the sequence, the selected one with its countdown. */
@Composable
fun TaiPage(
    lang: String,
    moves: List<TaiMove>,
    pad: PaddingValues,
    selectedIndex: Int,
    onSelect: (Int) -> Unit,
    isDone: Boolean,
    dayDone: Boolean,
    onOpenDay: () -> Unit,
    onStartStrength: () -> Unit,
    onFinish: () -> Unit,
    isRunning: Boolean,
    timerHasStarted: Boolean,
    onToggle: () -> Unit,
    remainingSeconds: Int,
    durationSeconds: Int,
    onDuration: (Int) -> Unit,
    onAnnounce: (String) -> Unit,
    gender: String,
    voiceStatus: String,
    onGender: (String) -> Unit,
    onVoicePreview: () -> Unit,
) {
    // Same rule as WorkoutPage: selectedIndex must be a valid index of moves.
    val form = moves[selectedIndex]
    // Unlike the strength page, the form is spoken as a whole rather than per step: when a form is
    // selected while running, and on each start or resume.
    LaunchedEffect(selectedIndex, isRunning) {
        if (isRunning) onAnnounce(form.name(lang) + ". " + form.description(lang))
    }
    PageColumn(pad) {
        // The back arrow leads to the day through onOpenDay, whereas WorkoutPage's arrow calls
        // onExit.
        BackRow(lang, tx(lang, "taiChi"), onOpenDay)
        // Tapping a row selects that form; rows are numbered from 1 for display, while onSelect
        // gets the 0-based index.
        moves.forEachIndexed { index, item ->
            Row(
                Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)).clickable { onSelect(index) }
                    .background(if (index == selectedIndex) MaterialTheme.colorScheme.primaryContainer else MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.4f))
                    .padding(12.dp),
            ) {
                Text("${index + 1}. ${item.name(lang)}", Modifier.weight(1f))
                Text(clock(item.seconds), color = muted)
            }
        }
        Text(form.name(lang), style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
        Text(form.description(lang))
        // Tai-chi lengths run from 45 to 120 s; every form length in PlanData (45, 60, 90) has a
        // chip.
        SessionTimer(lang, isRunning, timerHasStarted, remainingSeconds, durationSeconds, listOf(45, 60, 90, 120), isDone, onToggle, onDuration, onAnnounce)
        TextButton({ onAnnounce(form.name(lang) + ". " + form.description(lang)) }) { Text(tx(lang, "readAloud")) }
        // Same controls as the strength part, with strength as the other part and "taiDone" as the
        // done text.
        SessionControls(
            lang, selectedIndex < moves.lastIndex, { onSelect(selectedIndex + 1) }, onFinish, isDone, "taiDone", dayDone,
            onStartStrength, { StrengthButtonLabel(lang) }, onOpenDay, gender, voiceStatus, onGender, onVoicePreview,
        )
    }
}

/** The page in the form the router (ZalleToAppPageContent) calls it: run through [composer]; the flags are not read. */
@JvmName("TaiPageCompiled")
internal fun TaiPage(lang: String, moves: List<TaiMove>, pad: PaddingValues, selectedIndex: Int, onSelect: (Int) -> Unit, isDone: Boolean, dayDone: Boolean, onOpenDay: () -> Unit, onStartStrength: () -> Unit, onFinish: () -> Unit, isRunning: Boolean, timerHasStarted: Boolean, onToggle: () -> Unit, remainingSeconds: Int, durationSeconds: Int, onDuration: (Int) -> Unit, onAnnounce: (String) -> Unit, gender: String, voiceStatus: String, onGender: (String) -> Unit, onVoicePreview: () -> Unit, composer: Composer, changed: Int, changed1: Int, changed2: Int) =
    (@Composable { TaiPage(lang, moves, pad, selectedIndex, onSelect, isDone, dayDone, onOpenDay, onStartStrength, onFinish, isRunning, timerHasStarted, onToggle, remainingSeconds, durationSeconds, onDuration, onAnnounce, gender, voiceStatus, onGender, onVoicePreview) } as (Composer, Int) -> Unit)(composer, 1)
