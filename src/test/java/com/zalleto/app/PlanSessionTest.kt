/*
 * Calls the strength-move counter directly with plain compose int states and the real profile
 * preferences, without starting an activity. The three states stand for the session, the selected
 * move and the exercise total.
 */
package com.zalleto.app

import android.content.Context
import androidx.compose.runtime.mutableIntStateOf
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
        // Repeating the same move in one session adds one, not two: 5 becomes 6, then move 2 makes
        // 7, in the state and in storage alike.
        repeat(2) { completeSelectedStrengthMoveIfNeeded(prefs, inSession, selected, exercises) }
        selected.intValue = 2
        completeSelectedStrengthMoveIfNeeded(prefs, inSession, selected, exercises)
        assertEquals(7, exercises.intValue)
        assertEquals(7, prefs.getInt("completed_exercises", 0))
        // A new session counts the same move again.
        inSession.intValue = 0
        completeSelectedStrengthMoveIfNeeded(prefs, inSession, selected, exercises)
        // The reset session counts move 2 again: 7 plus one gives 8.
        assertEquals(8, exercises.intValue)
    }
}
