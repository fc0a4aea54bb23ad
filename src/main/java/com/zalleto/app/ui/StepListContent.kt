/*
 * Renders a routine's full step list as tappable rows, under a header giving the total duration in
 * the chosen language. Each row reads the caller's shared step index and completed flag to tick
 * off finished steps, tint and embolden the current one, and show each step's own duration.
 * Tapping a row passes every shared state holder and that row's index to goToStep, so any change
 * to the run happens there rather than in this layout.
 */
package com.zalleto.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

@Composable
internal fun ColumnScope.stepListContent(
    lang: String,
    routine: DriverRoutine,
    running: MutableState<Boolean>,
    started: MutableState<Boolean>,
    completed: MutableState<Boolean>,
    stepIndex: MutableIntState,
    remaining: MutableIntState,
) {
    Column(Modifier.fillMaxWidth().padding(14.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        // The codes "EN" and "RU" pick their own wording, and any other code, including an unknown
        // or empty one, falls back to the third string; the unit below follows the same rule.
        val header = when (lang) {
            "EN" -> "All steps"
            "RU" -> "Все шаги"
            else -> "Ablauf"
        }
        val unit = when (lang) {
            "EN" -> "min"
            "RU" -> "мин"
            else -> "Min."
        }
        Text(
            "$header · ${clock(routine.totalSeconds)} $unit",
            fontWeight = FontWeight.Bold,
        )
        // Both flags are recomputed on every recomposition from stepIndex and completed, so a
        // change in either redraws the marks; with stepIndex 2, rows 0 and 1 are done and row 2 is
        // current.
        routine.steps.forEachIndexed { index, step ->
            val current = index == stepIndex.intValue
            // Steps before the current one, or all steps once the routine is completed
            val done = index < stepIndex.intValue || completed.value
            // The clip comes before clickable so the touch ripple stays inside the rounded
            // corners, and the current row is tinted only while the routine is not completed.
            Row(
                Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(10.dp))
                    .clickable {
                        // Even a tap on the current row calls goToStep.
                        goToStep(routine, running, started, completed, stepIndex, remaining, index)
                    }
                    .background(
                        if (current && !completed.value) MaterialTheme.colorScheme.primary.copy(alpha = .13f)
                        else MaterialTheme.colorScheme.surface,
                    )
                    .padding(horizontal = 8.dp, vertical = 9.dp),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(10.dp),
            ) {
                // The badge shows a tick for done rows, otherwise the one-based number, so index 0
                // shows "1".
                Box(Modifier.size(26.dp).clip(CircleShape).background(
                    if (done) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.surfaceVariant
                ), contentAlignment = Alignment.Center) {
                    Text(
                        if (done) "✓" else (index + 1).toString(),
                        color = if (done) MaterialTheme.colorScheme.onPrimary else MaterialTheme.colorScheme.onSurfaceVariant,
                        fontWeight = FontWeight.Bold,
                        style = MaterialTheme.typography.labelMedium,
                    )
                }
                // The weight lets the title take the spare width, pushing the duration to the
                // right edge.
                Text(step.title(lang), Modifier.weight(1f), fontWeight = if (current) FontWeight.SemiBold else FontWeight.Normal)
                Text(clock(step.seconds), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
            }
        }
    }
}
