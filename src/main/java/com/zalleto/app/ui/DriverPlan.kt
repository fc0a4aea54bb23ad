package com.zalleto.app.ui

import android.content.SharedPreferences
import com.zalleto.shared.training.BodyArea
import com.zalleto.shared.training.Complaint
import com.zalleto.shared.training.ComplaintBand
import com.zalleto.shared.training.bodyAreaLabel
import com.zalleto.shared.training.LevelReason
import com.zalleto.shared.training.TestSnapshot
import com.zalleto.shared.training.TrainingAdaptation

/**
 * The adaptive layer over the base driver routines: safety adaptation of
 * single steps, stress-based breathing suggestion and persistence.
 *
 * Deterministic — nothing here adds, removes or reorders steps; it only
 * SUBSTITUTES single steps by the calm-breathing step or appends a short note.
 * Per exercise, only complaints in the areas that exercise loads count:
 *  - STRONG: the step is replaced by calm breathing;
 *  - MODERATE: half range + pauses;
 *  - MILD: slower/small.
 */
object DriverPlan {

    /** 0..10 stress at which calm breathing is SUGGESTED (never forced). */
    const val STRESS_SUGGESTION_FROM = 5

    /** base daily item goal by level (levels 0..4 reachable). */
    fun dailyGoal(level: Int): Int = (2 + level.coerceIn(0, TrainingAdaptation.MAX_LEVEL)).coerceAtMost(driverRoutines.size)

    /** Stress-based breathing SUGGESTION. */
    fun suggestBreathing(stress: Int?): Boolean = stress != null && stress >= STRESS_SUGGESTION_FROM

    /**
     * Exercise → areas it loads: a complaint affects an exercise only when the
     * exercise actually demands that area.
     */
    val loads: Map<String, Set<BodyArea>> = mapOf(
        "sit_stand" to setOf(BodyArea.KNEE, BodyArea.HIP),
        "walk" to setOf(BodyArea.KNEE, BodyArea.HIP, BodyArea.ANKLE),
        "calf_raise" to setOf(BodyArea.ANKLE, BodyArea.BALANCE),
        "calf_stretch" to setOf(BodyArea.ANKLE),
        "ankles_stand" to setOf(BodyArea.ANKLE, BodyArea.BALANCE),
        "ankles_support" to setOf(BodyArea.ANKLE),
        "seat_ankles" to setOf(BodyArea.ANKLE),
        "hip_shift" to setOf(BodyArea.HIP, BodyArea.BALANCE),
        "pelvic_tilt" to setOf(BodyArea.LOWER_BACK),
        "seat_rotation" to setOf(BodyArea.LOWER_BACK),
        "shoulder_circles" to setOf(BodyArea.SHOULDER),
        "chest_open" to setOf(BodyArea.SHOULDER),
        "seat_blades" to setOf(BodyArea.SHOULDER),
        "shrug" to setOf(BodyArea.SHOULDER, BodyArea.NECK),
        "seat_wrists" to setOf(BodyArea.WRIST),
        "chin_tuck" to setOf(BodyArea.NECK),
        "neck_tilt" to setOf(BodyArea.NECK),
        "head_turn" to setOf(BodyArea.NECK),
    )

    /** The most severe of the user's complaints in an area this exercise loads;
     *  null = the exercise is unaffected. */
    fun complaintFor(figure: String, complaints: List<Complaint>): Complaint? {
        // A figure without a loads entry gets an empty set, so no complaint ever touches it. That
        // includes the "breathing" replacement step.
        val hit = loads[figure] ?: emptySet()
        // The most severe complaint is picked here, but the branch below uses that complaint's
        // band. On equal severity the earliest complaint in the list wins. No match returns null.
        return complaints.filter { it.area in hit }.maxByOrNull { it.severity }
    }

    /** Returns the routine with safety-adapted steps (deterministic, reviewable). */
    fun adapt(routine: DriverRoutine, complaints: List<Complaint>): DriverRoutine {
        // With no complaints, the same routine instance is returned rather than a copy.
        if (complaints.isEmpty()) return routine
        // The map keeps the step count and order, so adapted steps stay index-aligned with the
        // base routine.
        val adapted = routine.steps.map { step ->
            val complaint = complaintFor(step.figure, complaints) ?: return@map step
            // The when covers every ComplaintBand. A STRONG replacement keeps step.seconds, so the
            // total duration is unchanged. Its "breathing" figure has no loads entry, so running
            // adapt again never changes it.
            when (complaint.band) {
                // STRONG replaces with calm breathing, MODERATE = half range +
                // pauses, MILD = slower/small.
                ComplaintBand.STRONG -> DriverStep(
                    "Ruhig atmen",
                    "Breathe calmly",
                    "Спокойное дыхание",
                    step.seconds,
                    "Bequem sitzen oder stehen und ruhig atmen. " +
                        "Dieser Schritt ersetzt „${step.titleDe}“ wegen Ihrer Angabe: " +
                        "${areaLabel(complaint, "DE")}.",
                    "Sit or stand comfortably and breathe calmly. " +
                        "This step replaces “${step.titleEn}” because of what you " +
                        "reported: ${areaLabel(complaint, "EN")}.",
                    "Удобно сядьте или встаньте и дышите спокойно. Этот " +
                        "шаг заменяет «${step.titleRu}» из-за вашей жалобы: " +
                        "${areaLabel(complaint, "RU")}.",
                    figure = "breathing",
                )
                // MODERATE and MILD keep the original step and only prepend a note naming the
                // affected area.
                ComplaintBand.MODERATE -> step.withNote(
                    de = "${areaLabel(complaint, "DE")}: nur halber Bewegungsumfang, Pausen sind erlaubt. Bei Schmerz aufhören.",
                    en = "${areaLabel(complaint, "EN")}: half the range only, pauses are fine. Stop if it hurts.",
                    ru = "${areaLabel(complaint, "RU")}: только половина амплитуды, можно делать паузы. При боли остановитесь.",
                )
                ComplaintBand.MILD -> step.withNote(
                    de = "${areaLabel(complaint, "DE")}: langsam und klein bewegen.",
                    en = "${areaLabel(complaint, "EN")}: move slowly and small.",
                    ru = "${areaLabel(complaint, "RU")}: двигайтесь медленно и с малой амплитудой.",
                )
            }
        }
        // Only the steps change; every other routine field is carried over by copy.
        return routine.copy(steps = adapted)
    }

    /** "Stufe 2 · Aufbau": the level's number and name. */
    fun levelTitle(level: Int, lang: String): String {
        val n = level.coerceIn(0, TrainingAdaptation.MAX_LEVEL)
        val name = when (n) {
            0 -> d(lang, "Sanfter Einstieg", "Gentle start", "Мягкий старт")
            1 -> d(lang, "Grundlage", "Foundation", "Основа")
            2 -> d(lang, "Aufbau", "Build-up", "Развитие")
            3 -> d(lang, "Aktiv", "Active", "Активный")
            else -> d(lang, "Stark", "Strong", "Сильный")
        }
        return d(lang, "Stufe $n · $name", "Level $n · $name", "Уровень $n · $name")
    }

    /** The daily goal in words, e.g. "4 routines a day". */
    fun routineTitle(level: Int, lang: String): String {
        val goal = dailyGoal(level)
        return d(lang, "$goal Routinen am Tag", "$goal routines a day", "$goal ${if (goal in 2..4) "комплекса" else "комплексов"} в день")
    }

    fun levelDescription(level: Int, lang: String): String = when (level.coerceIn(0, TrainingAdaptation.MAX_LEVEL)) {
        0 -> d(lang, "Kurze Routinen, gern im Sitzen, mit viel Pause dazwischen.", "Short routines, seated if you like, with plenty of rest in between.", "Короткие комплексы, можно сидя, с длинными паузами.")
        1 -> d(lang, "Ein paar kurze Bewegungspausen über den Tag verteilt.", "A few short movement breaks spread over the day.", "Несколько коротких двигательных пауз в течение дня.")
        2 -> d(lang, "Regelmäßige Pausen mit etwas mehr Gehen und Kräftigung.", "Regular breaks with a little more walking and strengthening.", "Регулярные паузы с немного большей ходьбой и укреплением.")
        3 -> d(lang, "Bewegung in fast jeder Pause, auch längere Runden.", "Movement in almost every break, longer rounds too.", "Движение почти в каждом перерыве, в том числе более длинные комплексы.")
        else -> d(lang, "Jede Pause wird genutzt, alle Routinen sind dabei.", "Every break is used, all routines included.", "Каждый перерыв используется, включая все комплексы.")
    }

    fun complaintTitle(complaint: Complaint, lang: String): String = when (complaint) {
        Complaint.KNEE_STIFF -> d(lang, "Steife Knie", "Stiff knees", "Скованность в коленях")
        Complaint.KNEE_PAIN -> d(lang, "Starke Knieschmerzen", "Strong knee pain", "Сильная боль в колене")
        Complaint.HIP_STIFF -> d(lang, "Steife Hüfte", "Stiff hip", "Скованность в бедре")
        Complaint.HIP_PAIN -> d(lang, "Hüftschmerzen", "Hip pain", "Боль в тазобедренном суставе")
        Complaint.ANKLE_SWELLING -> d(lang, "Geschwollene Knöchel", "Swollen ankles", "Отёк лодыжек")
        Complaint.UNSTEADY -> d(lang, "Unsicherer Stand", "Unsteady on my feet", "Неуверенно стою")
        Complaint.LOWER_BACK_TENSION -> d(lang, "Verspannter unterer Rücken", "Tense lower back", "Напряжение в пояснице")
        Complaint.LOWER_BACK_PAIN -> d(lang, "Starke Rückenschmerzen", "Strong back pain", "Сильная боль в спине")
        Complaint.SHOULDER_PAIN -> d(lang, "Schulterschmerzen", "Shoulder pain", "Боль в плече")
        Complaint.NECK_TENSION -> d(lang, "Verspannter Nacken", "Tense neck", "Напряжение в шее")
        Complaint.WRIST_PAIN -> d(lang, "Schmerzende Handgelenke", "Sore wrists", "Боль в запястьях")
    }

    /** What the complaint does to the exercises that load its area, as adapt applies it. */
    fun complaintHint(complaint: Complaint, lang: String): String {
        val area = areaLabel(complaint, lang)
        return when (complaint.band) {
            ComplaintBand.STRONG -> d(lang, "$area: Übungen werden durch ruhiges Atmen ersetzt.", "$area: exercises are replaced by calm breathing.", "$area: упражнения заменяются спокойным дыханием.")
            ComplaintBand.MODERATE -> d(lang, "$area: halber Bewegungsumfang mit Pausen.", "$area: half the range, with pauses.", "$area: половина амплитуды, с паузами.")
            ComplaintBand.MILD -> d(lang, "$area: langsam und klein bewegen.", "$area: move slowly and small.", "$area: медленно и с малой амплитудой.")
        }
    }

    /** Lang-correct body-area wording for a complaint. */
    private fun areaLabel(complaint: Complaint, lang: String): String =
        bodyAreaLabel(complaint.area, lang)

    /**
     * The new note goes before any existing safety text. Blank parts are dropped before joining.
     * For example, "Knee: move slowly and small." plus "" gives just the note, with no trailing
     * space.
     */
    private fun DriverStep.withNote(de: String, en: String, ru: String) = copy(
        safetyDe = listOf(de, safetyDe).filter { it.isNotBlank() }.joinToString(" "),
        safetyEn = listOf(en, safetyEn).filter { it.isNotBlank() }.joinToString(" "),
        safetyRu = listOf(ru, safetyRu).filter { it.isNotBlank() }.joinToString(" "),
    )

    /**
     * Distinct days on or after [sinceDay] among the "done_" keys, taking the
     * last 10 characters of each key as its day. Days are compared
     * lexicographically.
     */
    fun activeDaysSince(doneKeys: Set<String>, sinceDay: String): Int =
        doneKeys.filter { it.startsWith("done_") }
            .map { it.takeLast(10) }
            .filter { it >= sinceDay }
            .toSet().size

    /** Restores the persisted driver-plan state. */
    fun load(prefs: SharedPreferences): DriverPlanState = DriverPlanState(
        level = prefs.getInt("plan_level", 1).coerceIn(0, TrainingAdaptation.MAX_LEVEL),
        complaints = TrainingAdaptation.decodeComplaints(prefs.getString("plan_complaints", "")),
        history = TrainingAdaptation.decodeHistory(prefs.getString("plan_history", "")),
        lastReason = LevelReason.entries.firstOrNull { it.name == prefs.getString("plan_reason", "") },
        stress = prefs.getInt("plan_stress", -1).let { if (it in 0..10) it else null },
    )

    /**
     * Keys and sentinels must match load. A null stress is stored as -1 and a null reason as "",
     * and load maps both back to null. The level is stored as given; load clamps it to 0..4.
     */
    fun save(prefs: SharedPreferences, state: DriverPlanState) {
        // apply() commits to memory at once and writes to disk asynchronously.
        prefs.edit()
            .putInt("plan_level", state.level)
            .putString("plan_complaints", TrainingAdaptation.encodeComplaints(state.complaints))
            .putString("plan_history", TrainingAdaptation.encodeHistory(state.history))
            .putString("plan_reason", state.lastReason?.name.orEmpty())
            .putInt("plan_stress", state.stress ?: -1)
            .apply()
    }
}

/** Strong complaints call for a doctor's advice. */
fun complaintsNeedDoctor(complaints: List<Complaint>): Boolean = complaints.any { it.band == ComplaintBand.STRONG }
