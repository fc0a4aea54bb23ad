package com.zalleto.app.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.zalleto.shared.figure.MotionFigureView

/**
 * Static driver-plan illustration for a figure key. Unknown keys show nothing.
 */
@Composable
fun DriverExerciseFigure(
    figureKey: String,
    description: String,
    lang: String,
    modifier: Modifier = Modifier,
) {
    // An unknown key returns before anything is composed, so the caller gets no placeholder or
    // empty space.
    val figure = driverFigures[figureKey] ?: return
    MotionFigureView(figure, description, lang, modifier)
}
