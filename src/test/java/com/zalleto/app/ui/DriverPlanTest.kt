/*
 * Robolectric tests for the driver plan. They look up built-in routines by id, adapt them to
 * complaints, save and reload plan state through the app's preferences, and check the start level
 * and soreness that a plan state derives.
 */
package com.zalleto.app.ui

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.zalleto.shared.training.Complaint
import com.zalleto.shared.training.ComplaintBand
import com.zalleto.shared.training.LevelReason
import com.zalleto.shared.training.TestSnapshot
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DriverPlanTest {
    /**
     * Kotlin's first throws NoSuchElementException for an unknown id, so a renamed routine fails
     * the test at this lookup.
     */
    private fun routine(id: String) = driverRoutines.first { it.id == id }

    @Test
    fun adaptChangesOnlyTheStepsAComplaintLoads() {
        val morning = routine("morning")
        val adapted = DriverPlan.adapt(morning, listOf(Complaint.ANKLE_SWELLING, Complaint.KNEE_PAIN))
        // Steps that a complaint loads are replaced, not dropped, so the step count stays the
        // same.
        assertEquals(morning.steps.size, adapted.steps.size)
        // sit_stand loads the knee: STRONG, so calm breathing takes its place for the same time.
        val sitStand = adapted.steps[2]
        assertEquals("breathing", sitStand.figure)
        assertEquals(morning.steps[2].seconds, sitStand.seconds)
        // The replacement keeps the original English instruction text, so the user can still see
        // which exercise was swapped out.
        assertTrue(sitStand.instruction("EN").contains("Sit to stand"))
        // walk loads knee and ankle: the more severe complaint wins.
        assertEquals("breathing", adapted.steps[3].figure)
        // ankles_stand loads the ankle only: MODERATE adds the half-range note.
        assertEquals("Ankle: half the range only, pauses are fine. Stop if it hurts.", adapted.steps[0].safety("EN"))
        // Step 1 is loaded by neither complaint, and the test expects that exact step instance
        // rather than a copy.
        assertSame(morning.steps[1], adapted.steps[1])

        // MILD puts its note before the step's own safety text.
        val neck = DriverPlan.adapt(routine("neck4"), listOf(Complaint.NECK_TENSION))
        assertEquals("Neck: move slowly and small. No head circles. Stop at once if you feel dizzy or notice tingling.", neck.steps[1].safety("EN"))
        // With no complaints, adapt returns the very same routine object; calling routine twice
        // gives that same list element.
        assertSame(routine("neck4"), DriverPlan.adapt(routine("neck4"), emptyList()))
    }

    @Test
    fun planSurvivesSaveAndLoad() {
        val prefs = driverPrefs(ApplicationProvider.getApplicationContext<Context>())
        val state = DriverPlanState(
            level = 3,
            complaints = listOf(Complaint.HIP_PAIN, Complaint.WRIST_PAIN),
            history = listOf(TestSnapshot(20_100, 14, null, 7.5, null, false), TestSnapshot(20_072, null, null, null, 4, true)),
            lastReason = LevelReason.IMPROVED,
            stress = 6,
        )
        DriverPlan.save(prefs, state)
        // The round trip compares the states with equals, so every field, including each
        // snapshot's nulls, has to come back intact.
        assertEquals(state, DriverPlan.load(prefs))
        DriverPlan.save(prefs, DriverPlanState(level = 9))
        // The second save replaces the whole stored state. Level 9 reads back as 4, and the
        // complaints, history and reason from the first save are gone.
        assertEquals(DriverPlanState(level = 4), DriverPlan.load(prefs))
    }

    @Test
    fun startLevelAndSorenessAreDerivedFromThePlan() {
        val checks = listOf(TestSnapshot(20_100, 8, null, null, null, false), TestSnapshot(20_072, 13, null, null, null, false))
        // With level 0, the start level comes from the history checks (chair counts 8 and 13 give
        // 2). With level 3 and no history, it is 3.
        assertEquals(2, DriverPlanState(level = 0, history = checks).startLevel)
        assertEquals(3, DriverPlanState(level = 3).startLevel)

        // A default state has no complaints, so soreness carries no override.
        assertFalse(DriverPlanState().soreness.override)
        // Wrist pain with neck tension gives MODERATE, while lower back pain alone gives STRONG.
        assertEquals(ComplaintBand.MODERATE, DriverPlanState(complaints = listOf(Complaint.WRIST_PAIN, Complaint.NECK_TENSION)).soreness.band)
        assertEquals(ComplaintBand.STRONG, DriverPlanState(complaints = listOf(Complaint.LOWER_BACK_PAIN)).soreness.band)
        // Hip stiffness together with knee pain calls for a doctor, but hip pain alone does not.
        assertTrue(complaintsNeedDoctor(listOf(Complaint.HIP_STIFF, Complaint.KNEE_PAIN)))
        assertFalse(complaintsNeedDoctor(listOf(Complaint.HIP_PAIN)))
    }
}
