package com.zalleto.app.ui

import com.zalleto.shared.figure.BasePoses
import com.zalleto.shared.figure.FigurePose
import com.zalleto.shared.figure.FigureProp
import com.zalleto.shared.figure.MotionFigure
import com.zalleto.shared.figure.fp
import com.zalleto.shared.figure.frontView
import com.zalleto.shared.figure.mirrorX
import com.zalleto.shared.figure.raise
import com.zalleto.shared.figure.sideView
import com.zalleto.shared.figure.swapSides

/**
 * Stick-figure poses for every driver exercise, side (profile) and front view,
 * built from the shared `BasePoses` pieces into one `MotionFigure` per exercise.
 */

// ── Shared building blocks (all in 0-100 figure coords) ───

/** Seated in the cab, hands on the wheel (side view). */
private val cabSeat = FigurePose(
    head = fp(38, 27), neck = fp(36.5, 35), pelvis = fp(38, 63),
    shN = fp(36.5, 38), elN = fp(42, 50), haN = fp(51, 57),
    shF = fp(36.5, 38), elF = fp(42.5, 50), haF = fp(52, 57),
    hiN = fp(38, 63), knN = fp(56, 61), anN = fp(63, 84), toN = fp(70, 86),
    hiF = fp(38, 63), knF = fp(57, 61), anF = fp(64, 84), toF = fp(71, 86),
    eye = fp(43.5, 28)
)

/** Seated in the cab with the arms crossed in front of the chest. */
private val cabSeatArmsCrossed = cabSeat.copy(
    elN = fp(44, 48), haN = fp(39, 42),
    elF = fp(44.5, 48), haF = fp(40, 43)
)

/** Seated front view, turned towards one side. */
private val seatedRotationFront = BasePoses.frontSeat.copy(
    head = fp(51, 22), eye = fp(56.6, 23),
    shN = fp(62, 33), elN = fp(64, 45), haN = fp(51, 41),
    shF = fp(46, 35), elF = fp(45, 47), haF = fp(58, 41)
)

/** Calf stretch — standing, one leg straight behind. */
private val calfStretchSide = FigurePose(
    head = fp(57, 19), neck = fp(55, 27), pelvis = fp(49, 55),
    shN = fp(55, 30), elN = fp(63, 38), haN = fp(70, 44.5),
    shF = fp(55, 30), elF = fp(64, 38), haF = fp(71, 44.5),
    hiN = fp(49, 55), knN = fp(58, 71), anN = fp(58, 88), toN = fp(65, 89.5),
    hiF = fp(49, 55), knF = fp(41, 72), anF = fp(33, 88), toF = fp(40, 89.5),
    eye = fp(62.5, 20.5)
)

/** Front view at the rail with one foot raised beside the other knee. */
private val frontAtRailFootUp = BasePoses.frontAtRail.copy(
    knF = fp(44, 71), anF = fp(44, 84)
)

/**
 * Several entries derive the second frame from the first. Walk uses swapSides on the side view and
 * mirrorX on the front view. Seat_rotation and hip_shift mirror their front pose. Editing
 * walkStride, walkFront, seatedRotationFront or hipShift therefore changes both ends of the motion
 * at once.
 */
val driverFigures: Map<String, MotionFigure> = mapOf(

    // ════════════════ FOOT / ANKLE ════════════════

    // Ankle circles standing: raised onto the toes ↔ toes lowered.
    "ankles_stand" to MotionFigure(
        sideView(
            raise(BasePoses.sideStand, 3.5f),
            BasePoses.sideStand.copy(toN = fp(56, 85.5), toF = fp(57, 85.5))
        ),
        frontView(
            raise(BasePoses.frontStand, 3.5f),
            BasePoses.frontStand.copy(toN = fp(59, 86), toF = fp(41, 86))
        )
    ),
    // Ankle circles at the support: the lifted foot swings up and down.
    "ankles_support" to MotionFigure(
        sideView(
            BasePoses.sideAtSupport.copy(knN = fp(55, 71), anN = fp(59, 84),
                toN = fp(66, 80.5)),
            BasePoses.sideAtSupport.copy(knN = fp(55, 71), anN = fp(59, 84),
                toN = fp(66.5, 87.5)),
            FigureProp.SUPPORT
        ),
        frontView(
            frontAtRailFootUp.copy(toF = fp(42.5, 80.5)),
            frontAtRailFootUp.copy(toF = fp(42, 87.5)),
            FigureProp.RAIL_FRONT
        )
    ),

    // ════════════════ SHOULDER ════════════════

    // Shoulder circles: shoulders raised ↔ lowered with the arms hanging.
    "shoulder_circles" to MotionFigure(
        sideView(
            BasePoses.sideStand.copy(
                shN = fp(48.5, 26), elN = fp(48, 39), haN = fp(49, 51),
                shF = fp(48.5, 26), elF = fp(48.5, 39), haF = fp(49.5, 51)
            ),
            BasePoses.sideStand.copy(
                shN = fp(51.5, 30), elN = fp(52, 43), haN = fp(53, 55),
                shF = fp(51.5, 30), elF = fp(52.5, 43), haF = fp(53.5, 55)
            )
        ),
        frontView(
            BasePoses.frontStand.copy(
                shN = fp(59, 25.5), elN = fp(65, 39), haN = fp(63, 51),
                shF = fp(41, 25.5), elF = fp(35, 39), haF = fp(37, 51)
            ),
            BasePoses.frontStand.copy(
                shN = fp(59, 30.5), elN = fp(62, 43.5), haN = fp(62, 55.5),
                shF = fp(41, 30.5), elF = fp(38, 43.5), haF = fp(38, 55.5)
            )
        )
    ),

    // ════════════════ CHAIR ══════════════════

    // Sit-to-stand: chair ready ↔ standing.
    "sit_stand" to MotionFigure(
        sideView(BasePoses.chairSitReady, BasePoses.standFromChair, prop = FigureProp.CHAIR),
        frontView(
            BasePoses.frontSeat.copy(elN = fp(61, 45), haN = fp(54, 47),
                elF = fp(39, 45), haF = fp(46, 47)),
            BasePoses.frontStandFromSeat,
            FigureProp.SEAT_FRONT
        ),
        cyclePeriod = 2200
    ),

    // ════════════════ WALK ════════════════

    // Walk: one stride ↔ the same stride on the other side.
    "walk" to MotionFigure(
        sideView(BasePoses.walkStride, swapSides(BasePoses.walkStride)),
        frontView(BasePoses.walkFront, mirrorX(BasePoses.walkFront)),
        cyclePeriod = 800
    ),

    // ════════════════ CALF ════════════════

    // Calf raise at the support: flat feet ↔ raised onto the toes.
    "calf_raise" to MotionFigure(
        sideView(
            BasePoses.sideAtSupport,
            raise(BasePoses.sideAtSupport, 4f).copy(
                // the hands stay where they were on the support
                haN = BasePoses.sideAtSupport.haN, haF = BasePoses.sideAtSupport.haF
            ),
            FigureProp.SUPPORT
        ),
        frontView(
            BasePoses.frontAtRail,
            raise(BasePoses.frontAtRail, 4f).copy(
                // the hands stay where they were on the rail
                haN = BasePoses.frontAtRail.haN, haF = BasePoses.frontAtRail.haF
            ),
            FigureProp.RAIL_FRONT
        )
    ),

    // ════════════════ CHEST ════════════════

    // Chest opening: hands in front ↔ arms drawn back and out wide.
    "chest_open" to MotionFigure(
        sideView(
            BasePoses.sideStand.copy(
                elN = fp(53, 41), haN = fp(58, 48),
                elF = fp(53.5, 41), haF = fp(58.5, 49)
            ),
            BasePoses.sideStand.copy(
                shN = fp(51, 28), elN = fp(46, 40), haN = fp(43, 50),
                shF = fp(51, 28), elF = fp(46.5, 40), haF = fp(43.5, 51)
            )
        ),
        frontView(
            BasePoses.frontStand.copy(
                elN = fp(61, 42), haN = fp(55, 49),
                elF = fp(39, 42), haF = fp(45, 49)
            ),
            BasePoses.frontStand.copy(
                elN = fp(71, 35), haN = fp(82, 38),
                elF = fp(29, 35), haF = fp(18, 38)
            )
        ),
        cyclePeriod = 2000
    ),

    // ════════════════ SEATED ════════════════

    // Seated ankle pumps: toes alternate up and down.
    "seat_ankles" to MotionFigure(
        sideView(
            cabSeat.copy(toN = fp(69, 79.5), toF = fp(71.5, 87)),
            cabSeat.copy(toN = fp(70.5, 87), toF = fp(70, 79.5)),
            FigureProp.CAB
        ),
        frontView(
            BasePoses.frontSeatRelaxed.copy(toN = fp(61, 84), toF = fp(39, 89.5)),
            BasePoses.frontSeatRelaxed.copy(toN = fp(61, 89.5), toF = fp(39, 84)),
            FigureProp.SEAT_FRONT
        ),
        cyclePeriod = 1100
    ),
    // Shoulder-blade squeeze: arms forward ↔ elbows drawn back.
    "seat_blades" to MotionFigure(
        sideView(
            cabSeat.copy(elN = fp(45, 49), haN = fp(54, 43),
                elF = fp(45.5, 49), haF = fp(55, 43)),
            cabSeat.copy(elN = fp(30, 47), haN = fp(40, 45),
                elF = fp(30.5, 47), haF = fp(41, 45)),
            FigureProp.CAB
        ),
        frontView(
            BasePoses.frontSeat.copy(elN = fp(61, 46), haN = fp(56, 40),
                elF = fp(39, 46), haF = fp(44, 40)),
            BasePoses.frontSeat.copy(
                shN = fp(60, 34), elN = fp(67, 45), haN = fp(64, 38),
                shF = fp(40, 34), elF = fp(33, 45), haF = fp(36, 38)
            ),
            FigureProp.SEAT_FRONT
        )
    ),
    // Wrist circles: the hands alternate up and down.
    "seat_wrists" to MotionFigure(
        sideView(
            cabSeat.copy(elN = fp(43, 50), haN = fp(53, 41),
                elF = fp(43.5, 50), haF = fp(54, 48)),
            cabSeat.copy(elN = fp(43, 50), haN = fp(54, 48),
                elF = fp(43.5, 50), haF = fp(53, 41)),
            FigureProp.CAB
        ),
        frontView(
            BasePoses.frontSeat.copy(elN = fp(62, 47), haN = fp(60, 37),
                elF = fp(38, 47), haF = fp(39, 43)),
            BasePoses.frontSeat.copy(elN = fp(62, 47), haN = fp(61, 43),
                elF = fp(38, 47), haF = fp(40, 37)),
            FigureProp.SEAT_FRONT
        ),
        cyclePeriod = 900
    ),
    // Seated rotation: arms crossed, torso turns to one side ↔ the other.
    "seat_rotation" to MotionFigure(
        sideView(
            cabSeatArmsCrossed.copy(shN = fp(40, 38), elN = fp(47, 48),
                haN = fp(41, 42), shF = fp(33.5, 38)),
            cabSeatArmsCrossed.copy(shN = fp(33.5, 38), elN = fp(41, 48),
                haN = fp(37, 42), shF = fp(40, 38)),
            FigureProp.CAB
        ),
        frontView(seatedRotationFront, mirrorX(seatedRotationFront), FigureProp.SEAT_FRONT),
        cyclePeriod = 2200
    ),

    // ════════════════ STRETCH / HIP / PELVIS ════════════════

    // Standing calf stretch: upright ↔ leaning in with the back leg straight.
    "calf_stretch" to MotionFigure(
        sideView(
            calfStretchSide,
            calfStretchSide.copy(
                head = fp(60, 20), neck = fp(58, 28), pelvis = fp(52, 56),
                shN = fp(58, 31), elN = fp(65, 39),
                shF = fp(58, 31), elF = fp(66, 39),
                hiN = fp(52, 56), knN = fp(62, 72),
                hiF = fp(52, 56), knF = fp(43, 73),
                eye = fp(65.5, 21.5)
            ),
            FigureProp.SUPPORT
        ),
        frontView(
            BasePoses.frontAtRail,
            BasePoses.frontAtRail.copy(
                head = fp(50, 18.5), neck = fp(50, 26.5), pelvis = fp(50, 55.5),
                shN = fp(59, 30.5), elN = fp(61.5, 39),
                shF = fp(41, 30.5), elF = fp(38.5, 39),
                hiN = fp(55, 55.5), knN = fp(58.5, 73),
                hiF = fp(45, 55.5)
            ),
            FigureProp.RAIL_FRONT
        ),
        cyclePeriod = 2400
    ),
    // Hip shift: weight moves from one side to the other.
    "hip_shift" to MotionFigure(
        sideView(
            BasePoses.sideAtSupport,
            BasePoses.sideAtSupport.copy(knN = fp(52, 72), anN = fp(49.5, 86)),
            FigureProp.SUPPORT
        ),
        frontView(BasePoses.hipShift, mirrorX(BasePoses.hipShift)),
        cyclePeriod = 2200
    ),
    // Pelvic tilt: pelvis forward ↔ back.
    "pelvic_tilt" to MotionFigure(
        sideView(BasePoses.pelvisForward, BasePoses.pelvisBack),
        frontView(BasePoses.frontHandsOnHips, BasePoses.frontHandsOnHips),
        cyclePeriod = 2000
    ),

    // ════════════════ BREATH ════════════════

    // Breathing: hands on the belly, the chest rises on the in-breath.
    "breathing" to MotionFigure(
        sideView(
            BasePoses.sideStand.copy(
                elN = fp(47, 42), haN = fp(54, 46),
                elF = fp(47.5, 42), haF = fp(54.5, 47)
            ),
            BasePoses.sideStand.copy(
                head = fp(51, 16.2), eye = fp(56.5, 17.2),
                shN = fp(50.5, 27.3), elN = fp(47, 41.5), haN = fp(56, 46),
                shF = fp(50.5, 27.3), elF = fp(47.5, 41.5), haF = fp(56.5, 47)
            ),
            FigureProp.BREATH
        ),
        frontView(
            BasePoses.frontStand.copy(
                elN = fp(63, 44), haN = fp(53, 47),
                elF = fp(37, 44), haF = fp(47, 47)
            ),
            BasePoses.frontStand.copy(
                head = fp(50, 16), neck = fp(50, 24.3),
                shN = fp(60.5, 28), elN = fp(65, 43), haN = fp(54, 47),
                shF = fp(39.5, 28), elF = fp(35, 43), haF = fp(46, 47)
            ),
            FigureProp.BREATH
        ),
        cyclePeriod = 3200
    ),

    // ════════════════ NECK ════════════════

    // Chin tuck: head forward ↔ drawn straight back.
    "chin_tuck" to MotionFigure(
        sideView(
            cabSeat.copy(head = fp(39.5, 27), eye = fp(45, 28)),
            cabSeat.copy(head = fp(36.5, 27), eye = fp(42, 28.5)),
            FigureProp.CAB
        ),
        frontView(BasePoses.frontSeatRelaxed, BasePoses.frontSeatRelaxed, FigureProp.SEAT_FRONT),
        cyclePeriod = 1800
    ),
    // Neck tilt: head tilts toward one shoulder ↔ the other.
    "neck_tilt" to MotionFigure(
        sideView(cabSeat, cabSeat, FigureProp.CAB),
        frontView(
            BasePoses.frontSeatRelaxed.copy(head = fp(44.5, 23.5)),
            BasePoses.frontSeatRelaxed.copy(head = fp(55.5, 23.5)),
            FigureProp.SEAT_FRONT
        ),
        cyclePeriod = 2600
    ),
    // Head turn: look over one shoulder ↔ the other.
    "head_turn" to MotionFigure(
        sideView(cabSeat, cabSeat.copy(eye = fp(40, 28)), FigureProp.CAB),
        frontView(
            BasePoses.frontSeatRelaxed.copy(eye = fp(43.6, 22.8)),
            BasePoses.frontSeatRelaxed.copy(eye = fp(56.4, 22.8)),
            FigureProp.SEAT_FRONT
        ),
        cyclePeriod = 2600
    ),

    // Seated shrugs: shoulders up ↔ relax.
    "shrug" to MotionFigure(
        sideView(
            cabSeat.copy(
                shN = fp(36.5, 35), elN = fp(42, 47.5),
                shF = fp(36.5, 35), elF = fp(42.5, 47.5)
            ),
            cabSeat.copy(
                shN = fp(36.5, 39), elN = fp(42, 51),
                shF = fp(36.5, 39), elF = fp(42.5, 51)
            ),
            FigureProp.CAB
        ),
        frontView(
            BasePoses.frontSeatRelaxed.copy(shN = fp(59, 30.5), elN = fp(62.5, 44),
                shF = fp(41, 30.5), elF = fp(37.5, 44)),
            BasePoses.frontSeatRelaxed.copy(shN = fp(59, 35), elN = fp(62, 48),
                shF = fp(41, 35), elF = fp(38, 48)),
            FigureProp.SEAT_FRONT
        ),
        cyclePeriod = 2000
    )
)
