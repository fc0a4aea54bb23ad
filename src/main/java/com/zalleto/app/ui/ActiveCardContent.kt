/*
 * Renders the card for the running routine: title, position line, progress bar, step counter, the
 * current step's figure, instruction and safety note, an mm:ss countdown, a preview of the next
 * step, and the control buttons. All state lives in the MutableState and MutableIntState holders
 * passed in by the caller. The composable reads them to draw, and the button handlers write them
 * through goToStep, startOrResume, finish and selectRoutine, so each write triggers recomposition.
 * Every text choice uses English for "EN", Russian for "RU" and German for any other code. The
 * label composables at the end follow the same rule.
 */
package com.zalleto.app.ui

import android.content.SharedPreferences
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DirectionsWalk
import androidx.compose.material.icons.filled.LocalShipping
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

// ── Routine card: figure, countdown, running routine ─────

/**
 * Routine card: figure, countdown and step controls of the running routine.
 */
@Composable
internal fun ColumnScope.ActiveCardContent(
    routine: DriverRoutine,
    step: DriverStep,
    stepIndex: MutableIntState,
    remaining: MutableIntState,
    running: MutableState<Boolean>,
    started: MutableState<Boolean>,
    completed: MutableState<Boolean>,
    selectedId: MutableState<String>,
    lang: String,
    onSpeak: (String) -> Unit,
    prefs: SharedPreferences,
    today: String,
    doneVersion: MutableIntState
) {
    // Children are spaced 10 dp apart. Each child reads the state holders directly, so a change to
    // stepIndex, remaining, running or completed redraws this content.
    Column(
        Modifier.fillMaxWidth().padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp)
    ) {
        Text(routine.title(lang), fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleLarge)
        // Position indicator: seated in the parked vehicle or outside.
        Row(
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(6.dp)
        ) {
            // Shows the truck icon when inCab is true and the walking icon otherwise. The content
            // description is null because the text beside it states the same position.
            Icon(
                if (routine.inCab) Icons.Default.LocalShipping else Icons.Default.DirectionsWalk,
                null,
                Modifier.size(18.dp),
                tint = MaterialTheme.colorScheme.primary
            )
            Text(
                when {
                    // Cases are checked in order: inCab with EN or RU first, then inCab alone as
                    // German for any other code. The three outside cases repeat that pattern, with
                    // else as German.
                    routine.inCab && lang == "EN" -> "Seated · vehicle parked, engine off"
                    routine.inCab && lang == "RU" -> "Сидя · автомобиль припаркован, двигатель выключен"
                    routine.inCab -> "Im Sitzen · Fahrzeug geparkt, Motor aus"
                    lang == "EN" -> "Outside · level area away from traffic"
                    lang == "RU" -> "Снаружи · ровная площадка вдали от движения"
                    else -> "Draußen · ebene Fläche abseits vom Verkehr"
                },
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall
            )
        }
        // Progress indicator
        LinearProgressIndicator(
            progress = { driverRoutineProgress(routine, stepIndex.intValue, remaining.intValue) },
            Modifier.fillMaxWidth()
        )
        // stepIndex is zero-based, hence the +1. For example, index 0 in a 5-step routine reads
        // "Step 1 of 5".
        val counter = when (lang) {
            "EN" -> "Step ${stepIndex.intValue + 1} of ${routine.steps.size}"
            "RU" -> "Шаг ${stepIndex.intValue + 1} из ${routine.steps.size}"
            else -> "Schritt ${stepIndex.intValue + 1} von ${routine.steps.size}"
        }
        Text(counter, color = MaterialTheme.colorScheme.primary)
        Text(step.title(lang), fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleMedium)
        // The figure is drawn only when driverFigures has an entry for step.figure; otherwise the
        // step shows text only.
        if (driverFigures.containsKey(step.figure)) {
            DriverExerciseFigure(
                step.figure,
                step.title(lang),
                lang,
                Modifier.fillMaxWidth()
            )
        }
        Text(step.instruction(lang))
        // The safety note appears only when its localized text is not blank.
        if (step.safety(lang).isNotBlank()) {
            Text(
                step.safety(lang),
                color = MaterialTheme.colorScheme.error,
                style = MaterialTheme.typography.bodySmall
            )
        }
        // Countdown display
        Box(Modifier.fillMaxWidth(), Alignment.Center) {
            // remaining holds seconds, split by integer division and remainder. For example, 125
            // gives "02:05". The %02d format only pads, so 6000 seconds or more shows three-digit
            // minutes.
            Text(
                "%02d:%02d".format(remaining.intValue / 60, remaining.intValue % 60),
                color = MaterialTheme.colorScheme.primary,
                style = MaterialTheme.typography.displayMedium,
                fontWeight = FontWeight.Bold
            )
        }
        // Next-exercise preview
        val next = routine.steps.getOrNull(stepIndex.intValue + 1)
        // getOrNull returns null on the last step, so the preview disappears there instead of
        // indexing past the list.
        if (next != null) {
            val nextLabel = when (lang) {
                "EN" -> "Next"
                "RU" -> "Далее"
                else -> "Danach"
            }
            Text(
                "$nextLabel: ${next.title(lang)} · ${clock(next.seconds)}",
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall
            )
        }
        // Controls: Previous, Pause/Start, Next (finishes the routine on the last step)
        Row(
            Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Passes stepIndex minus one. The button is disabled at index 0, so this button never
            // requests an index below zero.
            OutlinedButton(
                onClick = { goToStep(routine, running, started, completed, stepIndex, remaining, stepIndex.intValue - 1) },
                enabled = stepIndex.intValue > 0,
                modifier = Modifier.weight(1f)
            ) {
                PreviousButtonLabel(lang)
            }
            // While running, the click only clears running, which pauses and leaves stepIndex and
            // remaining as they are. Otherwise it hands the state and the speak callback to
            // startOrResume. The button is disabled once completed is true.
            Button(
                onClick = {
                    if (running.value) {
                        running.value = false
                    } else {
                        startOrResume(routine, onSpeak, lang, stepIndex, remaining, started, running)
                    }
                },
                enabled = !completed.value,
                modifier = Modifier.weight(1.2f)
            ) {
                // The label reads the same running and started holders that the click handler
                // changes, so it switches as soon as they change.
                StartButtonLabel(lang, running, started)
            }
            // Advances while the index is below lastIndex; on the last step it calls finish with
            // prefs, today and doneVersion instead. For example, with 5 steps lastIndex is 4: at
            // index 3 this moves to 4, and at 4 it finishes.
            OutlinedButton(
                onClick = {
                    if (stepIndex.intValue < routine.steps.lastIndex) {
                        goToStep(routine, running, started, completed, stepIndex, remaining, stepIndex.intValue + 1)
                    } else {
                        finish(routine, prefs, today, remaining, running, completed, doneVersion)
                    }
                },
                enabled = !completed.value,
                modifier = Modifier.weight(1f)
            ) {
                NextButtonLabel(lang)
            }
        }
        // Completion state
        if (completed.value) {
            // Shown only while completed is true, together with the restart button below.
            Text(
                when (lang) {
                    "EN" -> "Routine completed today."
                    "RU" -> "Комплекс на сегодня выполнен."
                    else -> "Routine für heute abgeschlossen."
                },
                color = MaterialTheme.colorScheme.primary,
                fontWeight = FontWeight.Bold
            )
            // Restart passes this routine's own id to selectRoutine, along with the same state
            // holders the controls use.
            OutlinedButton(
                onClick = {
                    selectRoutine(selectedId, stepIndex, remaining, running, started, completed, routine.id)
                }
            ) {
                RestartButtonLabel(lang)
            }
        }
        // Text-to-speech button
        TextButton(onClick = { onSpeak(step.title(lang) + ". " + step.instruction(lang)) }) {
            // The spoken text joins the step title and instruction with ". "; the safety note is
            // not included.
            SpeakButtonLabel(lang)
        }
    }
}

// ── Button labels: "EN" and "RU", German for any other code ─────

@Composable
internal fun PreviousButtonLabel(lang: String) {
    // Both the "EN" and "RU" checks are exact string matches, so any other code, including
    // lowercase, falls to German.
    Text(when (lang) { "EN" -> "Previous"; "RU" -> "Назад"; else -> "Zurück" })
}

/** Start before the first run, Pause while running, Resume once started and paused. */
@Composable
internal fun StartButtonLabel(lang: String, running: MutableState<Boolean>, started: MutableState<Boolean>) {
    // running is checked before started, so a routine that is running shows Pause. Resume appears
    // only when started is true and running is false.
    Text(
        when {
            // The German branch spells Pause the same as English; the Start branch below does the
            // same.
            running.value -> when (lang) { "EN" -> "Pause"; "RU" -> "Пауза"; else -> "Pause" }
            started.value -> when (lang) { "EN" -> "Resume"; "RU" -> "Продолжить"; else -> "Fortsetzen" }
            else -> when (lang) { "EN" -> "Start"; "RU" -> "Старт"; else -> "Start" }
        }
    )
}

@Composable
internal fun NextButtonLabel(lang: String) {
    // Used on the button that also finishes the routine on the last step, so the label stays Next
    // even there.
    Text(when (lang) { "EN" -> "Next"; "RU" -> "Далее"; else -> "Weiter" })
}

@Composable
internal fun RestartButtonLabel(lang: String) {
    // Shown only inside the completion block of the card.
    Text(when (lang) { "EN" -> "Restart"; "RU" -> "Начать заново"; else -> "Neu starten" })
}

@Composable
internal fun SpeakButtonLabel(lang: String) {
    // Labels the button that passes the title and instruction to onSpeak.
    Text(when (lang) { "EN" -> "Read aloud"; "RU" -> "Прочитать вслух"; else -> "Vorlesen" })
}
