/*
 * Draws an exercise as two animated stick figures side by side, one seen from the side and one
 * from the front. A single infinite transition yields a value running from 0 to 1 and back. Each
 * canvas blends its view's two poses point by point by that value, then draws the prop first and
 * the figure over it. Figure coordinates run 0..100 on both axes and are scaled to a square
 * canvas, so drawings keep their proportions at any width.
 */
package com.zalleto.shared.figure

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import androidx.compose.ui.util.lerp

/**
 * The exercise as two moving stick figures, side view and front view, each swinging between its two
 * poses once per [MotionFigure.cyclePeriod], drawn with its prop. [description] is read out by
 * screen readers in place of the drawing.
 */
@Composable
fun MotionFigureView(figure: MotionFigure, description: String, lang: String, modifier: Modifier = Modifier) {
    // Each half lasts cyclePeriod / 2, and Reverse plays it back, so one there-and-back takes
    // cyclePeriod. The default 1600 ms gives 800 ms each way.
    val phase = rememberInfiniteTransition(label = "figure").animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(tween(figure.cyclePeriod / 2, easing = FastOutSlowInEasing), RepeatMode.Reverse),
        label = "pose",
    )
    val body = MaterialTheme.colorScheme.primary
    val prop = MaterialTheme.colorScheme.outline
    // The description sits on the row holding both canvases, so screen readers get one description
    // for the pair.
    Row(modifier.semantics { contentDescription = description }, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
        // "EN" and "RU" match exactly; other codes get German captions.
        listOf(
            figure.side to when (lang) { "EN" -> "Side"; "RU" -> "Сбоку"; else -> "Seite" },
            figure.front to when (lang) { "EN" -> "Front"; "RU" -> "Спереди"; else -> "Vorne" },
        ).forEach { (view, caption) ->
            Column(Modifier.weight(1f), horizontalAlignment = Alignment.CenterHorizontally) {
                Canvas(Modifier.fillMaxWidth().aspectRatio(1f)) {
                    // The animated value is read inside the draw block, so each frame redraws the
                    // canvas rather than recomposing the row.
                    val t = phase.value
                    // The prop is drawn first so the figure lies over it.
                    drawProp(view.prop, view.front, prop)
                    // The eased t blends each coordinate. At 0 the figure is the from pose and at
                    // 1 the to pose; at 0.5 a point moving from x 50 to x 60 sits at 55.
                    drawPose(view.from.zip(view.to) { a, b -> FigurePoint(lerp(a.x, b.x, t), lerp(a.y, b.y, t)) }, body, view.front)
                }
                Text(caption, style = MaterialTheme.typography.labelSmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
        }
    }
}


/**
 * Maps figure space to pixels. On a 200 px canvas, point (50, 89.5) lands at (100, 179).
 */
private fun DrawScope.at(p: FigurePoint) = Offset(p.x / 100f * size.width, p.y / 100f * size.height)

/**
 * Stroke width is 3.5% of the canvas width, so bones thicken as the canvas grows.
 */
private fun DrawScope.bone(a: FigurePoint, b: FigurePoint, color: Color) =
    drawLine(color, at(a), at(b), strokeWidth = size.width * 0.035f, cap = StrokeCap.Round)

private fun DrawScope.drawPose(pose: FigurePose, color: Color, front: Boolean) {
    // In a side view the far limbs are drawn first and paler, so the near ones stay in front.
    val far = if (front) color else color.copy(alpha = 0.45f)
    with(pose) {
        bone(neck, shF, far); bone(shF, elF, far); bone(elF, haF, far)
        bone(pelvis, hiF, far); bone(hiF, knF, far); bone(knF, anF, far); bone(anF, toF, far)
        // The spine and near limbs come after the far ones so they cover them where they cross.
        // The head and eye are drawn last.
        bone(neck, pelvis, color)
        bone(neck, shN, color); bone(shN, elN, color); bone(elN, haN, color)
        bone(pelvis, hiN, color); bone(hiN, knN, color); bone(knN, anN, color); bone(anN, toN, color)
        // The head is an outline ring with a radius of 6% of the width. The eye is a filled dot
        // whose position in the pose shows which way the head faces.
        drawCircle(color, radius = size.width * 0.06f, center = at(head), style = Stroke(size.width * 0.03f))
        drawCircle(color, radius = size.width * 0.015f, center = at(eye))
    }
}

private fun DrawScope.drawProp(prop: FigureProp?, front: Boolean, color: Color) {
    // Every view gets this half-alpha floor line at y 89.5, just below the toes, whatever its
    // prop.
    bone(fp(8, 89.5), fp(92, 89.5), color.copy(alpha = 0.5f))
    when (prop) {
        // A faint disc at chest height, shifted slightly right in side views.
        FigureProp.BREATH -> drawCircle(color.copy(alpha = 0.25f), radius = size.width * 0.09f, center = at(fp(if (front) 50 else 52, 40)))
        FigureProp.CAB -> {
            bone(fp(28, 64), fp(44, 64), color); bone(fp(28, 64), fp(25, 30), color); bone(fp(36, 64), fp(36, 89), color)
            bone(fp(50, 63), fp(57, 47), color); bone(fp(54, 55), fp(70, 62), color)
        }
        FigureProp.CHAIR -> {
            bone(fp(30, 64), fp(46, 64), color); bone(fp(30, 64), fp(29, 38), color)
            bone(fp(31, 64), fp(31, 89), color); bone(fp(45, 64), fp(45, 89), color)
        }
        FigureProp.RAIL_FRONT -> {
            bone(fp(28, 44.5), fp(72, 44.5), color); bone(fp(30, 44.5), fp(30, 89), color); bone(fp(70, 44.5), fp(70, 89), color)
        }
        FigureProp.SEAT_FRONT -> {
            bone(fp(37, 62), fp(63, 62), color); bone(fp(37, 62), fp(37, 28), color); bone(fp(63, 62), fp(63, 28), color)
            bone(fp(40, 62), fp(40, 70), color); bone(fp(60, 62), fp(60, 70), color)
        }
        // A post at x 68 with a short crossbar at y 44, near where sideAtSupport's hands rest
        // (about 65, 44.5).
        FigureProp.SUPPORT -> { bone(fp(68, 44), fp(68, 89), color); bone(fp(64, 44), fp(72, 44), color) }
        // With no prop, only the floor line is drawn.
        null -> Unit
    }
}
