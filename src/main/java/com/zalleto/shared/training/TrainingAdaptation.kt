package com.zalleto.shared.training

/** Why the level is what it is after a movement check. */
enum class LevelReason { FIRST_TEST, IMPROVED, STEADY, DECLINED, PAIN_OR_STOP, NEEDS_REGULAR_TRAINING, HELD_BY_COMPLAINT }

/**
 * One movement check. Null means the part was skipped. Chair stands in 30 seconds and balance
 * seconds count higher as better, the timed-up-and-go seconds lower as better.
 */
data class TestSnapshot(
    val epochDay: Long,
    val chairStand30s: Int?,
    val timedUpAndGoSeconds: Double?,
    val balanceSeconds: Double?,
    val pain: Int?,
    val stopped: Boolean,
)

data class LevelDecision(val level: Int, val reason: LevelReason)

/** The rules that move the driver level (0..4) after a check, and how checks and complaints are stored. */
object TrainingAdaptation {
    const val MAX_LEVEL = 4
    const val RETEST_INTERVAL_DAYS = 28
    /** Active days since the previous check needed before the level may rise. */
    const val MIN_ACTIVE_DAYS = 8

    fun decideLevel(
        level: Int,
        previous: TestSnapshot?,
        test: TestSnapshot,
        activeDays: Int,
        complaints: List<Complaint>,
        startLevel: Int,
    ): LevelDecision {
        if (previous == null) return LevelDecision(startLevel.coerceIn(0, MAX_LEVEL), LevelReason.FIRST_TEST)
        val down = (level - 1).coerceIn(0, MAX_LEVEL)
        val same = level.coerceIn(0, MAX_LEVEL)
        if (test.stopped || (test.pain ?: 0) > 0) return LevelDecision(down, LevelReason.PAIN_OR_STOP)
        val trend = trend(previous, test)
        return when {
            trend > 0 && activeDays < MIN_ACTIVE_DAYS -> LevelDecision(same, LevelReason.NEEDS_REGULAR_TRAINING)
            trend > 0 && complaints.any { it.band == ComplaintBand.STRONG } -> LevelDecision(same, LevelReason.HELD_BY_COMPLAINT)
            trend > 0 -> LevelDecision((level + 1).coerceIn(0, MAX_LEVEL), LevelReason.IMPROVED)
            trend < 0 -> LevelDecision(down, LevelReason.DECLINED)
            else -> LevelDecision(same, LevelReason.STEADY)
        }
    }

    /** Better parts minus worse parts; only parts measured in both checks count. */
    private fun trend(previous: TestSnapshot, test: TestSnapshot): Int =
        compare(test.chairStand30s?.toDouble(), previous.chairStand30s?.toDouble()) +
            compare(test.balanceSeconds, previous.balanceSeconds) +
            compare(previous.timedUpAndGoSeconds, test.timedUpAndGoSeconds)

    private fun compare(now: Double?, before: Double?): Int =
        if (now == null || before == null) 0 else now.compareTo(before).coerceIn(-1, 1)

    /** Days left until the recommended retest; 0 once the interval is reached or when there was no check. */
    fun daysUntilRetest(lastEpochDay: Long?, today: Long): Int =
        if (lastEpochDay == null) 0 else (lastEpochDay + RETEST_INTERVAL_DAYS - today).coerceAtLeast(0).toInt()

    fun encodeComplaints(complaints: List<Complaint>): String = complaints.joinToString(",") { it.name }

    /** Unknown names are dropped, so blank or unreadable text gives an empty list. */
    fun decodeComplaints(text: String?): List<Complaint> =
        text.orEmpty().split(",").mapNotNull { name -> Complaint.entries.firstOrNull { it.name == name.trim() } }

    /** One check per "|"-separated record: day;chair;tug;balance;pain;stopped, with empty fields for null. */
    fun encodeHistory(history: List<TestSnapshot>): String = history.joinToString("|") {
        listOf(it.epochDay, it.chairStand30s, it.timedUpAndGoSeconds, it.balanceSeconds, it.pain, it.stopped)
            .joinToString(";") { field -> field?.toString().orEmpty() }
    }

    fun decodeHistory(text: String?): List<TestSnapshot> {
        if (text.isNullOrBlank()) return emptyList()
        return runCatching {
            text.split("|").map { record ->
                val f = record.split(";")
                require(f.size == 6)
                TestSnapshot(
                    f[0].toLong(),
                    f[1].ifEmpty { null }?.toInt(),
                    f[2].ifEmpty { null }?.toDouble(),
                    f[3].ifEmpty { null }?.toDouble(),
                    f[4].ifEmpty { null }?.toInt(),
                    f[5].toBooleanStrict(),
                )
            }
        }.getOrDefault(emptyList())
    }
}
