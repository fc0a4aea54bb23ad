package com.zalleto.shared.training

/** Body areas an exercise can load and a complaint can concern. */
enum class BodyArea { KNEE, HIP, ANKLE, BALANCE, LOWER_BACK, SHOULDER, NECK, WRIST }

/** "EN" and "RU" by exact match; any other code gets German. */
fun bodyAreaLabel(area: BodyArea, lang: String): String {
    val (de, en, ru) = when (area) {
        BodyArea.KNEE -> Triple("Knie", "Knee", "Колено")
        BodyArea.HIP -> Triple("Hüfte", "Hip", "Тазобедренный сустав")
        BodyArea.ANKLE -> Triple("Sprunggelenk", "Ankle", "Голеностоп")
        BodyArea.BALANCE -> Triple("Gleichgewicht", "Balance", "Равновесие")
        BodyArea.LOWER_BACK -> Triple("Unterer Rücken", "Lower back", "Поясница")
        BodyArea.SHOULDER -> Triple("Schulter", "Shoulder", "Плечо")
        BodyArea.NECK -> Triple("Nacken", "Neck", "Шея")
        BodyArea.WRIST -> Triple("Handgelenk", "Wrist", "Запястье")
    }
    return when (lang) {
        "EN" -> en
        "RU" -> ru
        else -> de
    }
}

/** How a complaint changes the exercises that load its area (see DriverPlan.adapt). */
enum class ComplaintBand { MILD, MODERATE, STRONG }

/**
 * What the user can report, per body area. Severity orders complaints (the higher, the more
 * severe); the band follows from it: 1 is MILD, 2 MODERATE, 3 STRONG.
 */
enum class Complaint(val area: BodyArea, val severity: Int) {
    KNEE_STIFF(BodyArea.KNEE, 1),
    KNEE_PAIN(BodyArea.KNEE, 3),
    HIP_STIFF(BodyArea.HIP, 1),
    HIP_PAIN(BodyArea.HIP, 2),
    ANKLE_SWELLING(BodyArea.ANKLE, 2),
    UNSTEADY(BodyArea.BALANCE, 2),
    LOWER_BACK_TENSION(BodyArea.LOWER_BACK, 1),
    LOWER_BACK_PAIN(BodyArea.LOWER_BACK, 3),
    SHOULDER_PAIN(BodyArea.SHOULDER, 2),
    NECK_TENSION(BodyArea.NECK, 1),
    WRIST_PAIN(BodyArea.WRIST, 2);

    val band: ComplaintBand
        get() = when {
            severity >= 3 -> ComplaintBand.STRONG
            severity == 2 -> ComplaintBand.MODERATE
            else -> ComplaintBand.MILD
        }
}
