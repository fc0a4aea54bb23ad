/*
 * Checks the Plan tab: the week's list with today's card, a day's strength workout and tai chi,
 * and timed workouts whose finishing writes counters and per-day flags to the profile preferences.
 * Countdowns run on the compose test's main clock, so advanceTimeBy moves them forward without
 * real waiting. Expected texts come from the same tx, description and move-list functions the app
 * uses, so the checks follow whatever those return for English.
 */
package com.zalleto.app

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import java.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PlanJobsTest : AppTest() {
    /**
     * dayOfWeek.value runs from 1 for Monday to 7 for Sunday, so today is a 0-based index with
     * Monday at 0; on a Wednesday it is 2.
     */
    private val today = LocalDate.now().dayOfWeek.value - 1
    /** A plan day other than today, so its row reads just its name. */
    private val day = (today + 1) % PLAN_DAYS
    private val dayName = tx("EN", "planDay_$day")
    /**
     * A getter, so prefs is called on every read.
     */
    private val profile get() = prefs(PROFILE_PREFS)

    private fun openDay() {
        tab("Plan")
        tap(dayName)
    }

    @Test
    fun thePlanShowsItsDaysAndTodaysCard() {
        tab("Plan")
        assertTrue(shows("Days done: 0/7"))
        (0 until PLAN_DAYS).filter { it != today }.forEach { assertTrue(shows(tx("EN", "planDay_$it"))) }
        // Only today's row carries the " · Today" suffix, which is why the other days are checked
        // by their bare names.
        assertTrue(shows(tx("EN", "planDay_$today") + " · Today"))
        // Today's card opens today.
        tap("Strength workout")
        rule.onNodeWithText(planDayDescription("EN", today)).assertExists()
    }

    @Test
    fun aPlanDayStartsStrengthAndTaiChi() {
        openDay()
        rule.onNodeWithText(planDayDescription("EN", day)).assertExists()
        tap("Strength workout")
        rule.onNodeWithText(planMovesForDay(day)[0].steps("EN")[0]).assertExists()
        rule.onNodeWithContentDescription("Back").performClick()
        openDay()
        tap("Tai chi")
        rule.onNodeWithText(planTaiMovesForDay(day)[0].description("EN")).assertExists()
    }

    @Test
    fun aWorkoutCountsDownAndFinishingCountsItOnceForTheDaysStrengthPart() {
        speechReady()
        openDay()
        tap("Strength workout")
        val move = planMovesForDay(day)[0]
        tap("Start")
        rule.mainClock.advanceTimeBy(3_000)
        // Three seconds in, the clock shows the move's length minus three with two digits: a
        // 30-second move reads 00:27.
        assertTrue(shows("00:%02d".format(move.seconds - 3)))
        // The full length on top of those three seconds goes past the end, so the countdown has
        // stopped at 00:00.
        rule.mainClock.advanceTimeBy(move.seconds * 1_000L)
        assertTrue(shows("00:00"))
        assertTrue(spoken().containsAll(move.steps("EN")))
        assertEquals("Time is up.", spoken().last())
        tap("Finish")
        rule.onNodeWithText("Strength workout done").assertExists()
        // A disabled Finish after finishing is how the test sees the workout cannot be counted a
        // second time.
        rule.onNode(hasText("Finish") and hasClickAction()).assertIsNotEnabled()
        assertEquals(1, profile.getInt("completed_workouts", 0))
        assertEquals(1, profile.getInt("completed_exercises", 0))
        assertTrue(profile.getBoolean("plan_strength_done_$day", false))
    }

    @Test
    fun taiChiCountsItsPartAndADayWithBothPartsIsDone() {
        openDay()
        tap("Strength workout")
        // Finish is tapped without Start, and the next screen still reports the strength part
        // done.
        tap("Finish")
        tap("Open the day")
        rule.onNodeWithText("Strength part done").assertExists()
        tap("Tai chi")
        tap("Start")
        rule.mainClock.advanceTimeBy(5_000)
        tap("Finish")
        rule.onNodeWithText("Tai chi sequence done").assertExists()
        assertTrue(profile.getBoolean("plan_tai_done_$day", false))
        // Strength and tai chi each count as one completed workout, hence two.
        assertEquals(2, profile.getInt("completed_workouts", 0))
        tap("Open the day")
        rule.onNodeWithText("Day's training done").assertExists()
        tab("Plan")
        // The day counts toward the total only now that both parts are done.
        assertTrue(shows("Days done: 1/7"))
    }
}
