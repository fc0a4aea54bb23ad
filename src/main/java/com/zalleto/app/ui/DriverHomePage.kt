/*
 * Draws the driver start page from three sources: the plan state passed in, the routine list, and
 * the done flags in driverPrefs. Each composition builds today's done-key set from those
 * preferences, counts the routines done today against DriverPlan.dailyGoal, and marks each of the
 * recent days that has any done flag. Taps never change state here; they go to the onOpenPlan,
 * onOpenBreathing and onOpenRoutine callbacks, which the caller owns. The Composer-taking overload
 * at the end wraps the composable so the router can call it.
 */
package com.zalleto.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * Driver start page: level and daily goal, the routines done today against that goal, the last
 * seven days, every routine, the plan and breathing. The done flags are read from driverPrefs each
 * time the page is composed. "EN" and "RU" by exact match, German otherwise.
 */
@Composable
fun DriverHomePage(
    lang: String,
    pad: PaddingValues,
    plan: DriverPlanState,
    onOpenPlan: () -> Unit,
    onOpenBreathing: () -> Unit,
    onOpenRoutine: (String) -> Unit,
) {
    val context = LocalContext.current
    // Keyed on context, so the preferences handle is fetched again only when the context changes,
    // not on every recomposition.
    val prefs = remember(context) { driverPrefs(context) }
    val days = driverRecentDays(7)
    // The last entry of the seven-day list is treated as today, so driverRecentDays must return
    // the days oldest first.
    val today = days.last()
    // Only entries whose value is exactly Boolean true are kept, so false flags and values of
    // other types never count as done.
    val doneKeys = prefs.all.filterValues { it == true }.keys
    // Each routine counts at most once, so doneToday can never exceed the number of routines; for
    // example, with three routines and today's keys present for two of them, doneToday is 2.
    val doneToday = driverRoutines.count { driverDoneKey(it.id, today) in doneKeys }
    val goal = DriverPlan.dailyGoal(plan.level)
    val scheme = MaterialTheme.colorScheme
    Column(
        Modifier.fillMaxSize().padding(pad).verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text(
            when (lang) { "EN" -> "Driver mobility"; "RU" -> "Гимнастика для водителей"; else -> "Fernfahrer-Gymnastik" },
            style = MaterialTheme.typography.headlineSmall,
            fontWeight = FontWeight.Bold,
        )
        Card(shape = RoundedCornerShape(18.dp), colors = CardDefaults.cardColors(containerColor = scheme.surface)) {
            Column(Modifier.fillMaxWidth().padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text(DriverPlan.levelTitle(plan.level, lang), fontWeight = FontWeight.Bold)
                Text(DriverPlan.routineTitle(plan.level, lang), color = scheme.onSurfaceVariant)
                // The line turns the primary colour once the goal is met or passed; for example,
                // goal 2 with 2 or 3 done is highlighted, while 1 done is not.
                Text(
                    when (lang) {
                        "EN" -> "Done today: $doneToday of $goal"
                        "RU" -> "Сегодня выполнено: $doneToday из $goal"
                        else -> "Heute erledigt: $doneToday von $goal"
                    },
                    color = if (doneToday >= goal) scheme.primary else scheme.onSurface,
                    fontWeight = FontWeight.SemiBold,
                )
                // One dot per day, oldest first, filled when any routine was done on it.
                Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                    days.forEach { day ->
                        val active = doneKeys.any { it.startsWith("done_") && it.endsWith(day) }
                        Box(
                            Modifier.size(30.dp).clip(CircleShape).background(if (active) scheme.primary else scheme.surfaceVariant),
                            contentAlignment = Alignment.Center,
                        ) {
                            // The dot shows only the last two characters of the day string, so a
                            // day ending in "07" is labelled 07.
                            Text(day.takeLast(2), color = if (active) scheme.onPrimary else scheme.onSurfaceVariant, style = MaterialTheme.typography.labelMedium)
                        }
                    }
                }
            }
        }
        // Every routine gets a row whatever today's progress is; tapping a row passes only its id
        // on to onOpenRoutine.
        driverRoutines.forEach { routine ->
            Row(
                Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp)).clickable { onOpenRoutine(routine.id) }
                    .background(scheme.surfaceVariant.copy(alpha = 0.35f)).padding(12.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Column(Modifier.weight(1f)) {
                    Text(routine.title(lang), fontWeight = FontWeight.SemiBold)
                    Text(routine.subtitle(lang), color = scheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
                }
                // The checkmark uses the same key test as the daily count, so the number of ticks
                // always equals doneToday.
                if (driverDoneKey(routine.id, today) in doneKeys) Text("✓", color = scheme.primary, fontWeight = FontWeight.Bold)
            }
        }
        Button(onOpenPlan, Modifier.fillMaxWidth()) {
            Text(when (lang) { "EN" -> "My plan"; "RU" -> "Мой план"; else -> "Mein Plan" })
        }
        OutlinedButton(onOpenBreathing, Modifier.fillMaxWidth()) {
            Text(when (lang) { "EN" -> "Breathing & relaxation"; "RU" -> "Дыхание и расслабление"; else -> "Atmung & Entspannung" })
        }
        // The breathing hint appears only when DriverPlan.suggestBreathing returns true for the
        // plan's stress value; otherwise nothing takes its place.
        if (DriverPlan.suggestBreathing(plan.stress)) {
            Text(
                when (lang) {
                    "EN" -> "Suggested for your stress level: a breathing practice."
                    "RU" -> "Рекомендуется при вашем уровне стресса: дыхательная практика."
                    else -> "Empfohlen bei Ihrem Stressniveau: eine Atemübung."
                },
                color = scheme.primary,
            )
        }
    }
}

/** The page in the form the router (ZalleToAppPageContent) calls it: run through [composer]; the flags are not read. */
@JvmName("DriverHomePageCompiled")
internal fun DriverHomePage(lang: String, pad: PaddingValues, plan: DriverPlanState, onOpenPlan: () -> Unit, onOpenBreathing: () -> Unit, onOpenRoutine: (String) -> Unit, composer: Composer, changed: Int) =
    (@Composable { DriverHomePage(lang, pad, plan, onOpenPlan, onOpenBreathing, onOpenRoutine) } as (Composer, Int) -> Unit)(composer, 1)
