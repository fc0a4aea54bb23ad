/*
 * Exercises the driver pages: the home screen, a routine run to its end, complaints on the plan,
 * the movement check that sets the level, the breathing guide, and the driver profile. Results are
 * read back from the "driver_fitness" preferences, and profile choices from "language", under the
 * keys the app writes. When a state must exist before a screen reads it, the test saves it and
 * recreates the activity. Spoken lines are checked against the coach personas' own lists, so the
 * test follows their texts.
 */
package com.zalleto.app.ui

import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import com.zalleto.app.AppTest
import com.zalleto.shared.coach.CoachCue
import com.zalleto.shared.coach.CoachPersonas
import com.zalleto.shared.training.Complaint
import java.text.SimpleDateFormat
import java.time.LocalDate
import java.util.Date
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DriverJobsTest : AppTest() {
    /**
     * A getter, so prefs is called on every read.
     */
    private val driver get() = prefs("driver_fitness")

    @Test
    fun homeOpensARoutineThePlanAndBreathing() {
        assertTrue(shows("Level 1 · Foundation"))
        assertTrue(shows("Done today: 0 of 3"))
        tap("Neck & shoulders")
        rule.onNodeWithText("Step 1 of 4").assertExists()
        rule.onNodeWithContentDescription("Back").performClick()
        tap("My plan")
        rule.onNodeWithText("Level and daily goal").assertExists()
        rule.onNodeWithContentDescription("Back").performClick()
        tap("Breathing & relaxation")
        rule.onNodeWithText("Calm rhythm 5/5").assertExists()
    }

    @Test
    fun aRoutineRunToItsEndIsSavedForTodayWithStepsAndCoachCuesSpoken() {
        // The saved plan only takes effect once the activity is recreated and the screen is built
        // again from storage.
        DriverPlan.save(driver, DriverPlanState(complaints = listOf(Complaint.KNEE_PAIN)))
        rule.activityRule.scenario.recreate()
        speechReady()
        tap("Morning routine")
        // The knee complaint is STRONG: sit-to-stand and walking become calm breathing.
        assertEquals(2, rule.onAllNodes(hasText("Breathe calmly")).fetchSemanticsNodes().size)
        tap("Start")
        // 400 seconds of test clock runs the whole routine to its end without real waiting.
        rule.mainClock.advanceTimeBy(400_000)
        rule.onNodeWithText("Routine completed today.").performScrollTo()
        // Today's date as yyyy-MM-dd in the root locale, the form the done-flag key is built from
        // here.
        val today = SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(Date())
        assertTrue(driver.getBoolean(driverDoneKey("morning", today), false))
        val spoken = spoken()
        assertTrue(spoken.first().startsWith("Feet and ankles. While standing"))
        assertTrue("Ten more seconds, nice and relaxed." in spoken)
        assertTrue(spoken.any { it.startsWith("Shoulder circles.") })
        // Any of the warm persona's English completion lines is accepted as the last one spoken.
        assertTrue(spoken.last() in CoachPersonas.byId("F_WARM").lines(CoachCue.COMPLETE, "EN"))
    }

    @Test
    fun complaintsAppliedOnThePlanAreSaved() {
        tap("My plan")
        // The first checkbox is the first complaint: stiff knees.
        rule.onAllNodes(isToggleable())[0].performScrollTo().performClick()
        tap("Apply complaints")
        // Only the checked complaint is stored, under its enum name.
        assertEquals("KNEE_STIFF", driver.getString("plan_complaints", ""))
        rule.onNodeWithText("Affected exercises: move slowly and small.").assertExists()
        // Once the choice is applied, the button to apply it again is disabled.
        rule.onNodeWithText("Apply complaints").assertIsNotEnabled()
    }

    @Test
    fun anEvaluatedCheckSavesTheLevelAndAScreeningYesStopsIt() {
        tap("My plan")
        tap("Start movement check")
        tap("No, none of that applies (continue voluntarily)")
        type("Chair stands in 30s", "14")
        type("Balance in seconds", "8")
        tap("Evaluate")
        // 14 chair stands and 8 seconds of balance give level 2 on a first check.
        assertEquals(2, driver.getInt("plan_level", -1))
        assertEquals("FIRST_TEST", driver.getString("plan_reason", ""))
        // The history entry holds the epoch day, the chair stands, an empty field, the balance as
        // a decimal, another empty field and false, separated by semicolons.
        assertEquals("${LocalDate.now().toEpochDay()};14;;8.0;;false", driver.getString("plan_history", ""))
        rule.onNodeWithText("Starting level from the first check.").assertExists()

        tap("Start movement check")
        tap("Yes, stop here and seek medical advice")
        tap("Done")
        // A yes in the screening ends the check at level 1 with a stop reason.
        assertEquals(1, driver.getInt("plan_level", -1))
        assertEquals("PAIN_OR_STOP", driver.getString("plan_reason", ""))
        // Entries are joined with a vertical bar, and the stopped check still added its own entry,
        // making two.
        assertEquals(2, driver.getString("plan_history", "")!!.split("|").size)
    }

    @Test
    fun aBreathingGuideRunsThroughItsPhases() {
        tap("Breathing & relaxation")
        tap("Start")
        rule.onNodeWithText("Breathe in · 5").assertExists()
        rule.mainClock.advanceTimeBy(5_000)
        // Each phase lasts five seconds: after five it is breathing out, after ten breathing in
        // again.
        rule.onNodeWithText("Breathe out · 5").assertExists()
        rule.mainClock.advanceTimeBy(5_000)
        rule.onNodeWithText("Breathe in · 5").assertExists()
    }

    @Test
    fun theDriverProfileSavesLanguageAndCoachAndPreviewsTheCoach() {
        speechReady()
        tab("Driver")
        tap("Русский")
        // The language is saved at once, and the coach names that follow are shown in Russian.
        assertEquals("RU", prefs("language").getString("language", ""))
        tap("Макс")
        // Choosing a coach stores both its persona id and its gender.
        assertEquals("M_BRISK", prefs("language").getString("trainer_voice_profile", ""))
        assertEquals("MALE", prefs("language").getString("trainer_gender", ""))
        tap("Прослушать тренера")
        assertEquals("Поехали, разгоняем кровообращение!", spoken().last())
    }
}
