package com.zalleto.shared.figure

/** A point in figure space: 0..100 on both axes, y growing downwards; the floor is at about 89. */
data class FigurePoint(val x: Float, val y: Float)

fun fp(x: Number, y: Number) = FigurePoint(x.toFloat(), y.toFloat())

/**
 * One stick-figure pose. N is the near limb (or the image's right side in a front view), F the far
 * one (the image's left side); hi/kn/an/to are hip, knee, ankle and toe, sh/el/ha shoulder, elbow
 * and hand. The eye dot shows where the head faces.
 */
data class FigurePose(
    val head: FigurePoint, val neck: FigurePoint, val pelvis: FigurePoint,
    val shN: FigurePoint, val elN: FigurePoint, val haN: FigurePoint,
    val shF: FigurePoint, val elF: FigurePoint, val haF: FigurePoint,
    val hiN: FigurePoint, val knN: FigurePoint, val anN: FigurePoint, val toN: FigurePoint,
    val hiF: FigurePoint, val knF: FigurePoint, val anF: FigurePoint, val toF: FigurePoint,
    val eye: FigurePoint,
) {
    internal fun map(transform: (FigurePoint) -> FigurePoint) = zip(this) { p, _ -> transform(p) }

    /** Point by point with the same point of [other]. */
    internal fun zip(other: FigurePose, f: (FigurePoint, FigurePoint) -> FigurePoint) = FigurePose(
        f(head, other.head), f(neck, other.neck), f(pelvis, other.pelvis),
        f(shN, other.shN), f(elN, other.elN), f(haN, other.haN),
        f(shF, other.shF), f(elF, other.elF), f(haF, other.haF),
        f(hiN, other.hiN), f(knN, other.knN), f(anN, other.anN), f(toN, other.toN),
        f(hiF, other.hiF), f(knF, other.knF), f(anF, other.anF), f(toF, other.toF),
        f(eye, other.eye),
    )
}

/** Things drawn with a figure: the breath at the chest, the cab seat and wheel, a chair, a rail or seat seen from the front, a support post. */
enum class FigureProp { BREATH, CAB, CHAIR, RAIL_FRONT, SEAT_FRONT, SUPPORT }

/** One view of a motion: the figure moves from [from] to [to] and back, drawn with [prop]. */
data class FigureView(val from: FigurePose, val to: FigurePose, val prop: FigureProp?, val front: Boolean)

fun sideView(from: FigurePose, to: FigurePose, prop: FigureProp? = null) = FigureView(from, to, prop, front = false)

fun frontView(from: FigurePose, to: FigurePose, prop: FigureProp? = null) = FigureView(from, to, prop, front = true)

/** One exercise drawn from the side and from the front; [cyclePeriod] is one there-and-back in milliseconds. */
data class MotionFigure(val side: FigureView, val front: FigureView, val cyclePeriod: Int = 1600)

/** On the toes: everything but the toes rises by [dy]. */
fun raise(pose: FigurePose, dy: Float): FigurePose =
    pose.map { FigurePoint(it.x, it.y - dy) }.copy(toN = pose.toN, toF = pose.toF)

/** The pose reflected about the vertical middle line. */
fun mirrorX(pose: FigurePose): FigurePose = pose.map { FigurePoint(100f - it.x, it.y) }

/** Near and far limbs exchanged, e.g. the other leg forward in a stride. */
fun swapSides(pose: FigurePose): FigurePose = pose.copy(
    shN = pose.shF, elN = pose.elF, haN = pose.haF,
    shF = pose.shN, elF = pose.elN, haF = pose.haN,
    hiN = pose.hiF, knN = pose.knF, anN = pose.anF, toN = pose.toF,
    hiF = pose.hiN, knF = pose.knN, anF = pose.anN, toF = pose.toN,
)

/** The poses the driver figures start from. Side views face right. */
object BasePoses {
    val sideStand = FigurePose(
        head = fp(50.5, 17), neck = fp(50.5, 24.8), pelvis = fp(50, 55),
        shN = fp(50.5, 28.3), elN = fp(50.5, 41.5), haN = fp(51.5, 53.5),
        shF = fp(50.5, 28.3), elF = fp(51, 41.5), haF = fp(52, 53.5),
        hiN = fp(50, 55), knN = fp(51, 71), anN = fp(50, 86.5), toN = fp(57, 88.5),
        hiF = fp(50, 55), knF = fp(51.5, 71), anF = fp(50.5, 86.5), toF = fp(57.5, 88.5),
        eye = fp(56, 18)
    )
    val frontStand = FigurePose(
        head = fp(50, 17), neck = fp(50, 25), pelvis = fp(50, 55),
        shN = fp(59, 28.5), elN = fp(61.5, 41), haN = fp(62, 53),
        shF = fp(41, 28.5), elF = fp(38.5, 41), haF = fp(38, 53),
        hiN = fp(55, 55.5), knN = fp(56, 71), anN = fp(56, 86), toN = fp(59, 88.5),
        hiF = fp(45, 55.5), knF = fp(44, 71), anF = fp(44, 86), toF = fp(41, 88.5),
        eye = fp(50, 17.8)
    )
    /** Standing, hands on a support post in front. */
    val sideAtSupport = FigurePose(
        head = fp(52, 17), neck = fp(51.5, 25), pelvis = fp(49, 55),
        shN = fp(51, 28.5), elN = fp(58, 38), haN = fp(65, 44.5),
        shF = fp(51, 28.5), elF = fp(58.5, 38), haF = fp(65.5, 44.5),
        hiN = fp(49, 55), knN = fp(50, 71), anN = fp(49.5, 86.5), toN = fp(56.5, 88.5),
        hiF = fp(49, 55), knF = fp(50.5, 71), anF = fp(50, 86.5), toF = fp(57, 88.5),
        eye = fp(57.5, 18)
    )
    /** Standing, both hands on a rail at chest height. */
    val frontAtRail = frontStand.copy(
        elN = fp(62, 38), haN = fp(58, 44.5),
        elF = fp(38, 38), haF = fp(42, 44.5)
    )
    val frontSeat = FigurePose(
        head = fp(50, 22), neck = fp(50, 30), pelvis = fp(50, 60),
        shN = fp(59, 33.5), elN = fp(61, 46), haN = fp(56, 55),
        shF = fp(41, 33.5), elF = fp(39, 46), haF = fp(44, 55),
        hiN = fp(55, 60), knN = fp(57, 64), anN = fp(58, 84), toN = fp(61, 89),
        hiF = fp(45, 60), knF = fp(43, 64), anF = fp(42, 84), toF = fp(39, 89),
        eye = fp(50, 22.8)
    )
    /** Seated, shoulders low, hands resting on the thighs. */
    val frontSeatRelaxed = frontSeat.copy(
        head = fp(50, 23.5), neck = fp(50, 30.5),
        elN = fp(62, 46.5), haN = fp(60, 57),
        elF = fp(38, 46.5), haF = fp(40, 57),
        anN = fp(60, 83.5), toN = fp(61, 89.5),
        anF = fp(40, 83.5), toF = fp(39, 89.5)
    )
    /** On the front edge of a chair, leaning forward, arms reaching forward. */
    val chairSitReady = FigurePose(
        head = fp(47, 30), neck = fp(45.5, 37.5), pelvis = fp(40, 63),
        shN = fp(45, 41), elN = fp(51, 49), haN = fp(57, 54),
        shF = fp(45, 41), elF = fp(51.5, 49), haF = fp(57.5, 54),
        hiN = fp(40, 63), knN = fp(56, 62), anN = fp(56, 86.5), toN = fp(63, 88.5),
        hiF = fp(40, 63), knF = fp(56.5, 62), anF = fp(56.5, 86.5), toF = fp(63.5, 88.5),
        eye = fp(52.5, 31)
    )
    val standFromChair = FigurePose(
        head = fp(55, 17), neck = fp(55, 24.5), pelvis = fp(53, 55),
        shN = fp(55, 28.5), elN = fp(59, 40), haN = fp(63, 47),
        shF = fp(55, 28.5), elF = fp(59.5, 40), haF = fp(63.5, 47),
        hiN = fp(53, 55), knN = fp(55, 71), anN = fp(56, 86.5), toN = fp(63, 88.5),
        hiF = fp(53, 55), knF = fp(55.5, 71), anF = fp(56.5, 86.5), toF = fp(63.5, 88.5),
        eye = fp(60.5, 18)
    )
    /** Standing up in front of the seat, arms crossed. */
    val frontStandFromSeat = frontStand.copy(
        elN = fp(61, 40), haN = fp(54, 42),
        elF = fp(39, 40), haF = fp(46, 42),
        anN = fp(58, 86), toN = fp(61, 88.5),
        anF = fp(42, 86), toF = fp(39, 88.5)
    )
    /** Near leg forward, far leg back, arms swinging the other way. */
    val walkStride = FigurePose(
        head = fp(50.5, 16.5), neck = fp(50.5, 24.5), pelvis = fp(50, 55),
        shN = fp(50.5, 28.3), elN = fp(47, 40.5), haN = fp(44, 51),
        shF = fp(50.5, 28.3), elF = fp(54, 40.5), haF = fp(58, 50),
        hiN = fp(50, 55), knN = fp(56, 70), anN = fp(58, 86), toN = fp(65, 88.5),
        hiF = fp(50, 55), knF = fp(46, 71), anF = fp(40, 85), toF = fp(45, 88.5),
        eye = fp(56, 17.5)
    )
    /** From the front: the near foot lifts, the far arm swings forward. */
    val walkFront = frontStand.copy(
        head = fp(50, 16.5), eye = fp(50, 17.3),
        elF = fp(39, 40), haF = fp(42, 50),
        knN = fp(56, 69), anN = fp(56, 83), toN = fp(58.5, 85.5)
    )
    /** Weight shifted onto the near (image-right) leg. */
    val hipShift = frontStand.copy(
        head = fp(52, 17), neck = fp(52, 25), pelvis = fp(53, 55),
        shN = fp(61, 28.5), elN = fp(63.5, 41), haN = fp(64, 53),
        shF = fp(43, 28.5), elF = fp(40.5, 41), haF = fp(40, 53),
        hiN = fp(58, 54.5), knN = fp(57.5, 71), hiF = fp(48, 56.5), knF = fp(45, 71),
        eye = fp(52, 17.8)
    )
    /** Hands on the hips, pelvis tipped forward. */
    val pelvisForward = sideStand.copy(
        head = fp(49.5, 17), neck = fp(49.5, 24.8), pelvis = fp(52, 55),
        shN = fp(49.5, 28.3), elN = fp(44, 38), haN = fp(49, 50),
        shF = fp(49.5, 28.3), elF = fp(44.5, 38), haF = fp(49.5, 50),
        hiN = fp(52, 55), knN = fp(52, 71), hiF = fp(52, 55), knF = fp(52.5, 71),
        eye = fp(55, 18)
    )
    /** Hands on the hips, pelvis tipped back. */
    val pelvisBack = pelvisForward.copy(
        head = fp(51, 17), neck = fp(51, 24.8), pelvis = fp(48, 55),
        shN = fp(51, 28.3), elN = fp(46, 38), haN = fp(48, 50),
        shF = fp(51, 28.3), elF = fp(46.5, 38), haF = fp(48.5, 50),
        hiN = fp(48, 55), knN = fp(50.5, 71), hiF = fp(48, 55), knF = fp(51, 71),
        eye = fp(56.5, 18)
    )
    val frontHandsOnHips = frontStand.copy(
        elN = fp(66, 40), haN = fp(56, 53),
        elF = fp(34, 40), haF = fp(44, 53)
    )
}
