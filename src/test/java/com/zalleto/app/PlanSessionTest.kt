package com.zalleto.app

import android.content.Context
import android.speech.tts.TextToSpeech
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PlanSessionTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val prefs = context.getSharedPreferences(PROFILE_PREFS, Context.MODE_PRIVATE)

    @Test
    fun aMoveCountsOncePerSession() {
        val inSession = mutableIntStateOf(0)
        val selected = mutableIntStateOf(1)
        val exercises = mutableIntStateOf(5)
        repeat(2) { completeSelectedStrengthMoveIfNeeded(prefs, inSession, selected, exercises) }
        selected.intValue = 2
        completeSelectedStrengthMoveIfNeeded(prefs, inSession, selected, exercises)
        assertEquals(7, exercises.intValue)
        assertEquals(7, prefs.getInt("completed_exercises", 0))
        // A new session counts the same move again.
        inSession.intValue = 0
        completeSelectedStrengthMoveIfNeeded(prefs, inSession, selected, exercises)
        assertEquals(8, exercises.intValue)
    }

    @Test
    fun aWorkoutCountsOncePerSessionAndADayNeedsBothParts() {
        val lang = mutableStateOf("EN")
        val speech = TextToSpeech(context, null)
        val speechReady = mutableStateOf(false)
        val profile = mutableStateOf("F_WARM")
        val voices = mutableStateOf(emptyList<String>())
        val status = mutableStateOf("")
        val page = mutableStateOf("plan-detail")
        val running = mutableStateOf(false)
        val started = mutableStateOf(false)
        val taiRunning = mutableStateOf(true)
        val taiStarted = mutableStateOf(true)
        val today = mutableIntStateOf(0)
        val day = mutableIntStateOf(0)
        val taiDay = mutableIntStateOf(0)
        val done = mutableStateOf(false)
        val taiDone = mutableStateOf(false)
        val selected = mutableIntStateOf(2)
        val duration = mutableIntStateOf(0)
        val remaining = mutableIntStateOf(0)
        val counted = mutableStateOf(true)
        val inSession = mutableIntStateOf(7)
        val exercises = mutableIntStateOf(0)
        val workouts = mutableIntStateOf(0)
        val version = mutableIntStateOf(0)

        beginStrengthSession(taiRunning, taiStarted, running, started, today, day, done, selected, duration, remaining, counted, inSession, page, 3)
        assertEquals(listOf("workout", 3, 0, planMovesForDay(3)[0].seconds, false, false), listOf(page.value, day.intValue, selected.intValue, remaining.intValue, taiRunning.value, counted.value))
        repeat(2) {
            finishStrengthSession(planMovesForDay(3), running, prefs, inSession, selected, exercises, done, lang, context, speech, speechReady, profile, voices, status, page, day, counted, workouts, version)
        }
        assertEquals(1, workouts.intValue)
        assertEquals(1, exercises.intValue)
        assertEquals(Pair(true, false), readPlanCompletion(prefs).parts[3])
        assertEquals(false, readPlanCompletion(prefs).days[3])
        // Speech was not ready, so nothing was spoken and the status says why.
        assertEquals(tx("EN", "speechNotReady"), status.value)

        beginTaiChiSession(running, started, taiRunning, taiStarted, today, taiDay, mutableIntStateOf(1), taiDone, mutableIntStateOf(0), mutableIntStateOf(0), counted, mutableIntStateOf(0), page, 3)
        assertEquals("tai", page.value)
        finishTaiChiSequence(planTaiMovesForDay(3), prefs, taiRunning, taiDone, taiDay, counted, workouts, version, lang, context, speech, speechReady, profile, voices, status)
        assertEquals(2, prefs.getInt("completed_workouts", 0))
        assertEquals(true, readPlanCompletion(prefs).days[3])
        assertEquals(3, version.intValue)
    }
}
