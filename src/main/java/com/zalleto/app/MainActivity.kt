/*
 * Hosts the whole app in one activity. ZalleToApp creates every piece of state at the root of the
 * composition, seeds some of it from preference files, and passes it in a fixed positional order
 * to ZalleToAppPageContent, which draws the page named by page.value inside the scaffold. Two
 * Countdown effects tick the strength and tai-chi timers, and the text-to-speech engine reports
 * its readiness into state. The Health Connect launcher turns its result into a status text, and
 * UpdateCheck may raise an update dialog. State is held with remember, so it outlives
 * recompositions but not a recreated activity.
 */
package com.zalleto.app

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.speech.tts.TextToSpeech
import androidx.activity.ComponentActivity
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.DateRange
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.Groups
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.LocalShipping
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.internal.ComposableLambda
import androidx.compose.runtime.internal.composableLambda
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.health.connect.client.PermissionController
import com.zalleto.app.data.AppUpdate
import com.zalleto.app.data.AppUpdater
import com.zalleto.app.domain.Community
import com.zalleto.app.ui.DriverPlan
import com.zalleto.app.ui.driverPrefs
import com.zalleto.shared.coach.CoachPersonas
import java.time.LocalDate
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Only sets the composable content; all app state lives in the composition, not in activity
 * fields.
 */
class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent { ZalleToApp() }
    }
}

/**
 * The runtime's rememberComposableLambda in the form the router calls it, onto the runtime's
 * non-composable composableLambda.
 */
fun rememberComposableLambda(key: Int, tracked: Boolean, block: Any, composer: Composer, changed: Int): ComposableLambda =
    composableLambda(composer, key, tracked, block)

/** Distinct days with a done routine (the driver "done_" flags) since [sinceEpochDay]. */
fun activeDriverDays(prefs: SharedPreferences, sinceEpochDay: Long): Int =
    DriverPlan.activeDaysSince(prefs.all.filterValues { it == true }.keys, LocalDate.ofEpochDay(sinceEpochDay).toString())

/** The top pages the bottom bar reaches: page, text key of its label, icon. */
private val tabs = listOf(
    Triple("home", "navHome", Icons.Default.Home),
    Triple("plan", "plan", Icons.Default.DateRange),
    Triple("health", "health", Icons.Default.Favorite),
    Triple("community", "community", Icons.Default.Groups),
    Triple("profile", "profile", Icons.Default.Person),
    Triple("driver-profile", "navDriver", Icons.Default.LocalShipping),
)

/**
 * The app: owns every state holder, the preference files, the text-to-speech, the Health Connect
 * launcher, the countdowns and the update check, and hands them to the page router.
 */
@Composable
fun ZalleToApp() {
    val context = LocalContext.current
    // Keyed on the context, so each preference handle is fetched once per context rather than on
    // every recomposition.
    val languagePrefs = remember(context) { context.getSharedPreferences(LANGUAGE_PREFS, Context.MODE_PRIVATE) }
    val profilePrefs = remember(context) { context.getSharedPreferences(PROFILE_PREFS, Context.MODE_PRIVATE) }
    val driverPlanPrefs = remember(context) { driverPrefs(context) }
    // DayOfWeek runs from 1 (Monday) to 7 (Sunday); minus one gives the plan's 0 to 6, e.g.
    // Wednesday 3 becomes day 2. Remembered once, so it does not move on at midnight while the
    // composition lives.
    val today = remember { LocalDate.now().dayOfWeek.value - 1 }

    // The route string that both the bottom bar and the router switch on; the app opens on "home".
    val page = remember { mutableStateOf("home") }
    // Stored language or "DE"; the elvis covers the null that getString's type allows.
    val lang = remember { mutableStateOf(languagePrefs.getString("language", "DE") ?: "DE") }
    val trainerVoiceProfile = remember { mutableStateOf(languagePrefs.getString("trainer_voice_profile", "F_WARM") ?: "F_WARM") }
    // A stored gender wins; without one the gender comes from the persona that CoachPersonas.byId
    // gives for the stored voice profile.
    val trainerGender = remember { mutableStateOf(languagePrefs.getString("trainer_gender", null) ?: CoachPersonas.byId(trainerVoiceProfile.value).gender) }
    // Key built from language and voice profile, e.g. "tts_voice_DE_F_WARM"; empty when no system
    // voice was chosen. Read once here, so a later language or profile change does not re-read it
    // in this block.
    val selectedSystemVoiceName = remember {
        mutableStateOf(languagePrefs.getString("tts_voice_" + lang.value + "_" + trainerVoiceProfile.value, "") ?: "")
    }
    val age = remember { mutableIntStateOf(profilePrefs.getInt("age", 0)) }
    val driverPlan = remember { mutableStateOf(DriverPlan.load(driverPlanPrefs)) }
    val driverRoutineToOpen = remember { mutableStateOf("morning") }
    val coachTurn = remember { mutableIntStateOf(0) }
    // Starts empty; nothing in this function reads it from storage.
    val communities = remember { mutableStateOf(emptyList<Community>()) }

    val todayPlanDay = remember { mutableIntStateOf(today) }
    val selectedPlanDay = remember { mutableIntStateOf(today) }
    val planCompletionVersion = remember { mutableIntStateOf(0) }
    // Keyed on planCompletionVersion: bumping that counter makes this re-read the completion from
    // profilePrefs, while writes without a bump stay unseen. Its parts and days go to the router.
    val completion = remember(planCompletionVersion.intValue) { readPlanCompletion(profilePrefs) }
    val completedExercises = remember { mutableIntStateOf(profilePrefs.getInt("completed_exercises", 0)) }
    val completedWorkouts = remember { mutableIntStateOf(profilePrefs.getInt("completed_workouts", 0)) }
    val sessionCounted = remember { mutableStateOf(false) }

    // Which day's moves the strength session runs; the router gets planMovesForDay of this day,
    // recomputed on each recomposition.
    val activePlanDay = remember { mutableIntStateOf(today) }
    val running = remember { mutableStateOf(false) }
    val strengthTimerHasStarted = remember { mutableStateOf(false) }
    val done = remember { mutableStateOf(false) }
    val selected = remember { mutableIntStateOf(0) }
    // Starts at the length of today's first move: day 0 squat 45 s, day 2 glute bridge 40 s, day 5
    // wraps round to squat again.
    val duration = remember { mutableIntStateOf(planMovesForDay(today).first().seconds) }
    val remaining = remember { mutableIntStateOf(duration.intValue) }
    val completedItemsInSession = remember { mutableIntStateOf(0) }

    val activeTaiPlanDay = remember { mutableIntStateOf(today) }
    val taiRunning = remember { mutableStateOf(false) }
    val taiTimerHasStarted = remember { mutableStateOf(false) }
    val taiDone = remember { mutableStateOf(false) }
    val taiSelected = remember { mutableIntStateOf(0) }
    // The first tai-chi form of every day is the opening, so this always starts at 60 s.
    val taiDuration = remember { mutableIntStateOf(planTaiMovesForDay(today).first().seconds) }
    val taiRemaining = remember { mutableIntStateOf(taiDuration.intValue) }
    val completedTaiFormsInSession = remember { mutableIntStateOf(0) }

    // Two independent timers, each restarted when its own running flag changes.
    Countdown(running, remaining)
    Countdown(taiRunning, taiRemaining)

    val speechReady = remember { mutableStateOf(false) }
    val installedTtsVoiceNames = remember { mutableStateOf(emptyList<String>()) }
    val speechVoiceStatus = remember { mutableStateOf("") }
    val speech = remember(context) {
        // lateinit because the init callback reads engine.voices and can only reach the engine
        // through a variable assigned after the constructor returns.
        lateinit var engine: TextToSpeech
        engine = TextToSpeech(context) { status ->
            speechReady.value = status == TextToSpeech.SUCCESS
            installedTtsVoiceNames.value = if (speechReady.value) engine.voices.orEmpty().map { it.name }.sorted() else emptyList()
            // Uses the language at the moment the engine finishes starting; a later language
            // change does not redo this text.
            speechVoiceStatus.value = tx(lang.value, if (speechReady.value) "speechReady" else "speechNotReady")
        }
        engine
    }
    // Shuts the engine down when the composition leaves, or when the context, and with it the
    // engine, changes.
    DisposableEffect(speech) { onDispose { speech.shutdown() } }

    val healthConnectStatus = remember { mutableStateOf("") }
    // The contract's result is the set of permission strings granted.
    val healthPermissionLauncher = rememberLauncherForActivityResult(PermissionController.createRequestPermissionResultContract()) { granted ->
        healthConnectStatus.value = when {
            // All requested gives connected; some give the count, e.g. only steps granted gives
            // "…: 1/2"; none gives refused.
            granted.containsAll(healthPermissions) -> tx(lang.value, "healthConnected")
            granted.isNotEmpty() -> tx(lang.value, "healthPartlyConnected") + ": " + granted.size + "/" + healthPermissions.size
            else -> tx(lang.value, "healthRefused")
        }
    }

    MaterialTheme {
        // The router's result is cast to the scaffold's content type; the suppression covers that
        // unchecked cast.
        @Suppress("UNCHECKED_CAST")
        Scaffold(
            bottomBar = {
                // The routine page runs full screen: it takes no scaffold padding and has its own way back.
                if (page.value != "driver-fitness") NavigationBar {
                    // Each tab is lit only when page.value equals its route, so on a page outside
                    // this list no tab is selected.
                    tabs.forEach { (route, key, icon) ->
                        NavigationBarItem(
                            selected = page.value == route,
                            onClick = { page.value = route },
                            icon = { Icon(icon, contentDescription = null) },
                            label = { Text(tx(lang.value, key)) },
                        )
                    }
                }
            },
            content = ZalleToAppPageContent(
                page, driverRoutineToOpen, completion.parts, selectedPlanDay, completion.days,
                taiRunning, taiTimerHasStarted, running, strengthTimerHasStarted, activePlanDay, todayPlanDay,
                done, selected, duration, remaining, sessionCounted, completedItemsInSession,
                activeTaiPlanDay, taiSelected, taiDone, taiDuration, taiRemaining, completedTaiFormsInSession,
                healthPermissionLauncher, healthPermissions, lang, speech, trainerVoiceProfile, context,
                languagePrefs, driverPlanPrefs, age, profilePrefs, selectedSystemVoiceName, trainerGender,
                planMovesForDay(activePlanDay.intValue), completedExercises, completedWorkouts, planCompletionVersion,
                planTaiMovesForDay(activeTaiPlanDay.intValue), driverPlan, healthConnectStatus, speechReady,
                installedTtsVoiceNames, speechVoiceStatus, coachTurn, communities,
            ) as @Composable (PaddingValues) -> Unit,
        )
        UpdateCheck(lang.value)
    }
}

/** While [running], [remaining] goes down once a second; at 0 the timer stops. */
@Composable
private fun Countdown(running: MutableState<Boolean>, remaining: MutableIntState) {
    // Keyed on the flag. Setting running to true starts this loop; setting it to false cancels the
    // loop, even mid-delay, and starts one that ends at once, so a pause takes effect without
    // waiting out the second.
    LaunchedEffect(running.value) {
        while (running.value) {
            delay(1_000)
            // The guard keeps remaining at 0 or above: e.g. 45 s reaches 0 on the 45th tick, and
            // the next line then stops the timer. Started at 0, it stops after one second without
            // counting.
            if (remaining.intValue > 0) remaining.intValue -= 1
            if (remaining.intValue <= 0) running.value = false
        }
    }
}

/**
 * Once at start, for a direct-distribution build with an update manifest: asks for a newer
 * version off the main thread and offers it in a dialog. Install first asks for the permission to
 * install packages when it is missing; then the APK is downloaded, verified and handed to the
 * installer. A failed check shows nothing; a failed install shows its error.
 */
@Composable
private fun UpdateCheck(lang: String) {
    val context = LocalContext.current
    // Remembered per context, so the check below runs once per updater, not on each recomposition.
    val updater = remember(context) { AppUpdater(context) }
    val scope = rememberCoroutineScope()
    var update by remember { mutableStateOf<AppUpdate?>(null) }
    var installError by remember { mutableStateOf<String?>(null) }
    LaunchedEffect(updater) {
        // Only builds for direct distribution with a configured updater check at all; others never
        // show the dialog.
        if (BuildConfig.IS_DIRECT_DISTRIBUTION && updater.isConfigured()) {
            // Network work runs on IO; runCatching turns any failure into null, which shows no
            // dialog.
            update = withContext(Dispatchers.IO) { runCatching { updater.checkForUpdate() }.getOrNull() }
        }
    }
    // No offer means no dialog; dismissing or pressing Later sets update to null, which removes
    // it.
    val offered = update ?: return
    AlertDialog(
        onDismissRequest = { update = null },
        title = { Text(tx(lang, "updateAvailable") + ": " + offered.versionName) },
        text = {
            Column {
                Text(offered.releaseNotes)
                installError?.let { Text(it, color = MaterialTheme.colorScheme.error) }
            }
        },
        confirmButton = {
            Button(onClick = {
                if (!updater.canInstallPackages()) {
                    // Only opens the settings; the user must press Install again afterwards, as
                    // nothing here retries.
                    updater.openInstallPermissionSettings()
                } else {
                    scope.launch {
                        // Clears the error of an earlier attempt before trying again.
                        installError = null
                        try {
                            withContext(Dispatchers.IO) { updater.downloadAndInstall(offered) }
                            // Closes the dialog only after the download-and-install call returned
                            // without an exception.
                            update = null
                        } catch (error: Exception) {
                            // Shows the exception's message, or the generic text when it has none;
                            // the dialog stays open for another try.
                            installError = error.message ?: tx(lang, "updateFailed")
                        }
                    }
                }
            }) { Text(tx(lang, "install")) }
        },
        dismissButton = { TextButton(onClick = { update = null }) { Text(tx(lang, "later")) } },
    )
}
