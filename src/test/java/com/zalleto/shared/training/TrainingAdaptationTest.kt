/*
 * Unit tests for TrainingAdaptation's level decision and retest countdown. The helpers fix the
 * current level at 2, the start level at 1 and a baseline check of 10 chair stands with balance
 * 5.0, so each assertion changes one input against that baseline.
 */
package com.zalleto.shared.training

import org.junit.Assert.assertEquals
import org.junit.Test

class TrainingAdaptationTest {
    /**
     * Builds a snapshot whose first field is always 20_000 and whose second is always null.
     * Balance defaults to the baseline's 5.0, so only the chair count differs unless a test sets
     * it.
     */
    private fun check(chair: Int?, balance: Double? = 5.0, pain: Int? = null, stopped: Boolean = false) =
        TestSnapshot(20_000, chair, null, balance, pain, stopped)

    private val before = check(10)

    private fun decide(test: TestSnapshot, activeDays: Int = 10, complaints: List<Complaint> = emptyList(), previous: TestSnapshot? = before) =
        TrainingAdaptation.decideLevel(2, previous, test, activeDays, complaints, startLevel = 1)

    @Test
    fun decideLevelFollowsTheRules() {
        // With no earlier check, the result is the start level 1, even though 14 stands beat the
        // baseline.
        assertEquals(LevelDecision(1, LevelReason.FIRST_TEST), decide(check(14), previous = null))
        // Pain overrides the gain from 10 to 14 stands and drops the level from 2 to 1.
        assertEquals(LevelDecision(1, LevelReason.PAIN_OR_STOP), decide(check(14, pain = 3)))
        assertEquals(LevelDecision(1, LevelReason.PAIN_OR_STOP), decide(check(null, null, stopped = true)))
        // Going from 10 to 12 stands with balance unchanged, after 10 active days, raises the
        // level from 2 to 3.
        assertEquals(LevelDecision(3, LevelReason.IMPROVED), decide(check(12)))
        // The same gain after only 7 active days keeps the level at 2.
        assertEquals(LevelDecision(2, LevelReason.NEEDS_REGULAR_TRAINING), decide(check(12), activeDays = 7))
        assertEquals(LevelDecision(2, LevelReason.HELD_BY_COMPLAINT), decide(check(12), complaints = listOf(Complaint.KNEE_PAIN)))
        // A moderate complaint does not hold the level back.
        assertEquals(LevelDecision(3, LevelReason.IMPROVED), decide(check(12), complaints = listOf(Complaint.HIP_PAIN)))
        // Going from 10 to 9 stands lowers the level from 2 to 1.
        assertEquals(LevelDecision(1, LevelReason.DECLINED), decide(check(9)))
        // One part better and one worse, or a skipped part, leaves the level where it is.
        assertEquals(LevelDecision(2, LevelReason.STEADY), decide(check(12, balance = 3.0)))
        assertEquals(LevelDecision(2, LevelReason.STEADY), decide(check(null)))
    }

    @Test
    fun levelStaysWithinZeroToFour() {
        // A decline at level 0 stays at 0, and a gain from 10 to 15 stands at level 4 stays at 4.
        assertEquals(0, TrainingAdaptation.decideLevel(0, before, check(8), 0, emptyList(), 1).level)
        assertEquals(4, TrainingAdaptation.decideLevel(4, before, check(15), 20, emptyList(), 1).level)
    }

    @Test
    fun retestCountsDownTheFourWeeks() {
        // No earlier test means the retest is due now. A test on day 100 is due on day 128, so day
        // 127 leaves 1 and day 140 gives 0, never a negative count.
        assertEquals(0, TrainingAdaptation.daysUntilRetest(null, 100))
        assertEquals(28, TrainingAdaptation.daysUntilRetest(100, 100))
        assertEquals(1, TrainingAdaptation.daysUntilRetest(100, 127))
        assertEquals(0, TrainingAdaptation.daysUntilRetest(100, 140))
    }
}
