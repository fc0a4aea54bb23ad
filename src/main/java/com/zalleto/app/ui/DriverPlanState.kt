package com.zalleto.app.ui

import com.zalleto.shared.training.Complaint
import com.zalleto.shared.training.ComplaintBand
import com.zalleto.shared.training.LevelReason
import com.zalleto.shared.training.TestSnapshot

/** Everything the driver-plan screen needs to render and restore. */
data class DriverPlanState(
    val level: Int = 1,
    val complaints: List<Complaint> = emptyList(),
    /** Newest first. */
    val history: List<TestSnapshot> = emptyList(),
    val lastReason: LevelReason? = null,
    val stress: Int? = null,
) {
    /**
     * This depends on history being kept newest first. An empty history gives null.
     */
    val lastTest: TestSnapshot? get() = history.firstOrNull()

    /**
     * The level the first check gave: the oldest check's chair stands rated as the check page
     * rates them (12 or more gives 2, else 1). Before any check, the current level.
     */
    val startLevel: Int get() = history.lastOrNull()?.let { if ((it.chairStand30s ?: 0) >= 12) 2 else 1 } ?: level

    /** How the complaints change the routines: the band of the strongest one DriverPlan.adapt applies to a step. */
    val soreness: Soreness
        get() = Soreness(driverRoutines.flatMap { it.steps }.mapNotNull { DriverPlan.complaintFor(it.figure, complaints) }.maxByOrNull { it.severity }?.band)
}

/** [band] is null when no complaint touches a routine step; then the routines run as written. */
data class Soreness(val band: ComplaintBand?) {
    val override: Boolean get() = band != null
}
