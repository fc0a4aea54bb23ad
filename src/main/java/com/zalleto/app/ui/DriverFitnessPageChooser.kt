/*
 * Shows a list of driver routines that the user can pick from, with a heading in the language
 * given by a code. "EN" and "RU" get their own heading and any other code gets German. Each row
 * picks an icon from the routine's flags and shows its title, its subtitle and a check mark when a
 * per-day flag for that routine is stored in SharedPreferences. Tapping a row passes the routine
 * id and all the workout state holders to selectRoutine.
 */
package com.zalleto.app.ui

import android.content.SharedPreferences
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AirlineSeatReclineNormal
import androidx.compose.material.icons.filled.DirectionsWalk
import androidx.compose.material.icons.filled.LocalFireDepartment
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * The state holders belong to the caller. Reading selectedId.value while drawing rows makes every
 * row recompose when the selection changes.
 */
@Composable
internal fun ColumnScope.RoutineChooser(
    lang: String,
    selectedId: MutableState<String>,
    stepIndex: MutableIntState,
    remaining: MutableIntState,
    running: MutableState<Boolean>,
    started: MutableState<Boolean>,
    completed: MutableState<Boolean>,
    doneVersion: MutableIntState,
    prefs: SharedPreferences,
    today: String
) {
    Column(modifier = Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Text(
            when (lang) {
                "EN" -> "Choose a routine"
                "RU" -> "Выберите комплекс"
                else -> "Routine auswählen"
            },
            fontWeight = FontWeight.Bold
        )
        driverRoutines.forEach { routine ->
            // Re-read the stored "done today" flag whenever doneVersion is bumped
            val done = remember(doneVersion.intValue, routine.id) {
                // The key combines the routine id with today, so each day has its own flag. A key
                // that is missing reads as false, so no check mark is shown.
                prefs.getBoolean(driverDoneKey(routine.id, today), false)
            }
            // The click lambda is remembered against the state holders and the routine. Each row
            // keeps the same handler across recompositions until one of them changes.
            val onSelect = remember(selectedId, stepIndex, remaining, running, started, completed, routine) {
                {
                    selectRoutine(
                        selectedId,
                        stepIndex,
                        remaining,
                        running,
                        started,
                        completed,
                        routine.id
                    )
                }
            }
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(12.dp))
                    .clickable(onClick = onSelect)
                    .background(
                        if (selectedId.value == routine.id) {
                            // A selected row gets a 13% primary tint, and other rows get a 35%
                            // surfaceVariant fill.
                            MaterialTheme.colorScheme.primary.copy(alpha = 0.13f)
                        } else {
                            MaterialTheme.colorScheme.surfaceVariant.copy(alpha = 0.35f)
                        }
                    )
                    .padding(12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                val icon = when {
                    // inCab is tested first, so an in-cab routine whose id starts with "break"
                    // still shows the seat icon.
                    routine.inCab -> Icons.Default.AirlineSeatReclineNormal
                    routine.id.startsWith("break") -> Icons.Default.DirectionsWalk
                    else -> Icons.Default.LocalFireDepartment
                }
                Icon(icon, contentDescription = null, tint = MaterialTheme.colorScheme.primary)
                Spacer(Modifier.width(10.dp))
                // Weight 1 fills the leftover width, which pushes the check mark to the row's
                // right edge.
                Column(modifier = Modifier.weight(1f)) {
                    Text(routine.title(lang), fontWeight = FontWeight.SemiBold)
                    Text(routine.subtitle(lang), color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
                }
                if (done) Text("✓", color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.Bold)
            }
        }
    }
}
