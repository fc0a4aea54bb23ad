package com.zalleto.app.ui

import com.zalleto.shared.training.Complaint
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
}
