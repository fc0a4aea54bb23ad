/*
 * Starts, finishes and records a day's strength workout and tai-chi sequence, keeping the screen's
 * state in Compose state holders passed in by the caller. A begin function resets one kind's
 * timer, selection and per-session counters, stops the other kind's timer and switches the page. A
 * finish function stops the timer and, through countSession, raises the workout count once per
 * session and stores that day's part as done in the profile preferences. readPlanCompletion later
 * reads those keys back as pairs of part flags per day.
 */
package com.zalleto.app

import android.content.Context
import android.content.SharedPreferences
import android.speech.tts.TextToSpeech
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

/** Preferences file of the age, the plan completion and the exercise and workout counters. */
internal const val PROFILE_PREFS = "profile"

/**
 * Day index as used by activePlanDay and activeTaiPlanDay, so each plan day has its own pair of
 * keys.
 */
private fun strengthDoneKey(day: Int) = "plan_strength_done_$day"
private fun taiDoneKey(day: Int) = "plan_tai_done_$day"

/** Which parts of each plan day are done, as stored in the profile preferences; a day is done when both are. */
class PlanCompletion(val parts: List<Pair<Boolean, Boolean>>) {
    /**
     * For example, a pair of (true, false) gives false: the day counts only once both its strength
     * and its tai-chi part are stored.
     */
    val days: List<Boolean> get() = parts.map { it.first && it.second }
}

/**
 * One pair per index from 0 until PLAN_DAYS; a key never written reads as false.
 */
fun readPlanCompletion(profilePrefs: SharedPreferences) = PlanCompletion(
    (0 until PLAN_DAYS).map { profilePrefs.getBoolean(strengthDoneKey(it), false) to profilePrefs.getBoolean(taiDoneKey(it), false) }
)

/** Stops the tai timer, makes [day] (today's when it is no plan day) the active day and opens the workout at its first move. */
fun beginStrengthSession(
    taiRunning: MutableState<Boolean>,
    taiTimerHasStarted: MutableState<Boolean>,
    running: MutableState<Boolean>,
    strengthTimerHasStarted: MutableState<Boolean>,
    todayPlanDay: MutableIntState,
    activePlanDay: MutableIntState,
    done: MutableState<Boolean>,
    selected: MutableIntState,
    duration: MutableIntState,
    remaining: MutableIntState,
    sessionCounted: MutableState<Boolean>,
    completedItemsInSession: MutableIntState,
    page: MutableState<String>,
    day: Int,
) {
    taiRunning.value = false
    taiTimerHasStarted.value = false
    // A day outside 0 until PLAN_DAYS, such as -1, falls back to today's plan day.
    activePlanDay.intValue = if (day in 0 until PLAN_DAYS) day else todayPlanDay.intValue
    selected.intValue = 0
    // first() throws NoSuchElementException when the day has no moves, so each plan day needs at
    // least one.
    duration.intValue = planMovesForDay(activePlanDay.intValue).first().seconds
    // The timer starts full, at the first move's seconds.
    remaining.intValue = duration.intValue
    done.value = false
    running.value = false
    strengthTimerHasStarted.value = false
    // Clearing both means a new session counts its workout and its moves again, even on the same
    // day.
    sessionCounted.value = false
    completedItemsInSession.intValue = 0
    // The page switches only after every value is reset.
    page.value = "workout"
}

/** The same for the tai-chi part; its page is the router's fall-through page. */
fun beginTaiChiSession(
    running: MutableState<Boolean>,
    strengthTimerHasStarted: MutableState<Boolean>,
    taiRunning: MutableState<Boolean>,
    taiTimerHasStarted: MutableState<Boolean>,
    todayPlanDay: MutableIntState,
    activeTaiPlanDay: MutableIntState,
    taiSelected: MutableIntState,
    taiDone: MutableState<Boolean>,
    taiDuration: MutableIntState,
    taiRemaining: MutableIntState,
    sessionCounted: MutableState<Boolean>,
    completedTaiFormsInSession: MutableIntState,
    page: MutableState<String>,
    day: Int,
) {
    // The strength timer is stopped so it doesn't keep running behind the tai-chi page.
    running.value = false
    strengthTimerHasStarted.value = false
    activeTaiPlanDay.intValue = if (day in 0 until PLAN_DAYS) day else todayPlanDay.intValue
    taiSelected.intValue = 0
    // first() needs at least one tai form for the day.
    taiDuration.intValue = planTaiMovesForDay(activeTaiPlanDay.intValue).first().seconds
    taiRemaining.intValue = taiDuration.intValue
    taiDone.value = false
    taiRunning.value = false
    taiTimerHasStarted.value = false
    sessionCounted.value = false
    // Only reset here; the finish path in this file doesn't count single forms.
    completedTaiFormsInSession.intValue = 0
    page.value = "tai"
}

/**
 * Counts the selected move as a completed exercise, once per session: [completedItemsInSession]
 * holds one bit per move index already counted.
 */
fun completeSelectedStrengthMoveIfNeeded(
    profilePrefs: SharedPreferences,
    completedItemsInSession: MutableIntState,
    selected: MutableIntState,
    completedExercises: MutableIntState,
) {
    // For example, move 2 gives bit 4; only move indices 0 to 31 get their own bit.
    val bit = 1 shl selected.intValue
    // A move already counted returns before anything is written.
    if (completedItemsInSession.intValue and bit != 0) return
    completedItemsInSession.intValue = completedItemsInSession.intValue or bit
    completedExercises.intValue += 1
    // apply() writes to disk in the background; the in-memory value is already updated.
    profilePrefs.edit().putInt("completed_exercises", completedExercises.intValue).apply()
}

/** Counts the workout once per session and saves the day's part as done. */
private fun countSession(
    profilePrefs: SharedPreferences,
    sessionCounted: MutableState<Boolean>,
    completedWorkouts: MutableIntState,
    planCompletionVersion: MutableIntState,
    doneKey: String,
) {
    // Calling this again in the same session adds no second workout but still writes the done key.
    if (!sessionCounted.value) {
        sessionCounted.value = true
        completedWorkouts.intValue += 1
    }
    profilePrefs.edit().putInt("completed_workouts", completedWorkouts.intValue).putBoolean(doneKey, true).apply()
    // Raised after every call so readers of the completion flags can tell the stored parts
    // changed.
    planCompletionVersion.intValue += 1
}

/**
 * Stops the timer, counts the move on screen, marks the workout done, stores the strength part for
 * activePlanDay and speaks a summary.
 */
fun finishStrengthSession(
    activeMoves: List<Move>,
    running: MutableState<Boolean>,
    profilePrefs: SharedPreferences,
    completedItemsInSession: MutableIntState,
    selected: MutableIntState,
    completedExercises: MutableIntState,
    done: MutableState<Boolean>,
    lang: MutableState<String>,
    context: Context,
    speech: TextToSpeech,
    speechReady: MutableState<Boolean>,
    trainerVoiceProfile: MutableState<String>,
    installedTtsVoiceNames: MutableState<List<String>>,
    speechVoiceStatus: MutableState<String>,
    page: MutableState<String>,
    activePlanDay: MutableIntState,
    sessionCounted: MutableState<Boolean>,
    completedWorkouts: MutableIntState,
    planCompletionVersion: MutableIntState,
) {
    running.value = false
    // The move showing at finish counts as completed too; the bitmask keeps it from counting
    // twice.
    completeSelectedStrengthMoveIfNeeded(profilePrefs, completedItemsInSession, selected, completedExercises)
    done.value = true
    // The key comes from the day chosen at begin, not from today.
    countSession(profilePrefs, sessionCounted, completedWorkouts, planCompletionVersion, strengthDoneKey(activePlanDay.intValue))
    // In English this reads, for example, "Strength workout done: Squat, Plank. Done. Well done!"
    announce(
        context, speech, speechReady, lang, trainerVoiceProfile, installedTtsVoiceNames, speechVoiceStatus,
        tx(lang.value, "workoutDone") + ": " + activeMoves.joinToString(", ") { it.name(lang.value) } + ". " + tx(lang.value, "sessionDone"),
    )
}

/**
 * Like finishStrengthSession for the tai part, but it counts no single forms.
 */
fun finishTaiChiSequence(
    activeTaiMoves: List<TaiMove>,
    profilePrefs: SharedPreferences,
    taiRunning: MutableState<Boolean>,
    taiDone: MutableState<Boolean>,
    activeTaiPlanDay: MutableIntState,
    sessionCounted: MutableState<Boolean>,
    completedWorkouts: MutableIntState,
    planCompletionVersion: MutableIntState,
    lang: MutableState<String>,
    context: Context,
    speech: TextToSpeech,
    speechReady: MutableState<Boolean>,
    trainerVoiceProfile: MutableState<String>,
    installedTtsVoiceNames: MutableState<List<String>>,
    speechVoiceStatus: MutableState<String>,
) {
    taiRunning.value = false
    taiDone.value = true
    // The same session flag as strength, so the two parts of one session add at most one workout.
    countSession(profilePrefs, sessionCounted, completedWorkouts, planCompletionVersion, taiDoneKey(activeTaiPlanDay.intValue))
    announce(
        context, speech, speechReady, lang, trainerVoiceProfile, installedTtsVoiceNames, speechVoiceStatus,
        tx(lang.value, "taiDone") + ": " + activeTaiMoves.joinToString(", ") { it.name(lang.value) } + ". " + tx(lang.value, "sessionDone"),
    )
}
