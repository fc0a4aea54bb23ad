/*
 * Runs a guided breathing exercise from a fixed set of patterns. While the button has it running,
 * a coroutine walks the pattern's kept phases second by second. It writes the current phase index
 * and the seconds left into Compose state. Each recomposition turns that state into a circle size
 * and a label. The button flips running, which restarts the keyed effect, and puts the phase back
 * to the first one.
 */
package com.zalleto.shared.breathing

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.delay

enum class BreathPhase { IN, HOLD_IN, OUT, HOLD_OUT }

/** A breathing rhythm: the length of each phase in seconds, 0 for a phase it leaves out. */
data class BreathPattern(val id: String, val inhale: Int, val holdIn: Int, val exhale: Int, val holdOut: Int) {
    /**
     * Zero-length phases are dropped, so resonance (5, 0, 5, 0) gives only IN 5 and OUT 5. The
     * index the screen uses counts only the kept phases.
     */
    val phases: List<Pair<BreathPhase, Int>>
        get() = listOf(BreathPhase.IN to inhale, BreathPhase.HOLD_IN to holdIn, BreathPhase.OUT to exhale, BreathPhase.HOLD_OUT to holdOut)
            .filter { it.second > 0 }
}

object BreathPatterns {
    val all: List<BreathPattern> = listOf(
        BreathPattern("resonance", 5, 0, 5, 0),
        BreathPattern("box", 4, 4, 4, 4),
        BreathPattern("belly", 4, 0, 6, 0),
        BreathPattern("pursed_lip", 2, 0, 4, 0),
        BreathPattern("four_seven_eight", 4, 7, 8, 0),
    )
}

/**
 * Both holds share one label. "EN" and "RU" match exactly; any other code gets German.
 */
private fun phaseName(phase: BreathPhase, lang: String): String = when (phase) {
    BreathPhase.IN -> when (lang) { "EN" -> "Breathe in"; "RU" -> "Вдох"; else -> "Einatmen" }
    BreathPhase.HOLD_IN, BreathPhase.HOLD_OUT -> when (lang) { "EN" -> "Hold"; "RU" -> "Задержка"; else -> "Halten" }
    BreathPhase.OUT -> when (lang) { "EN" -> "Breathe out"; "RU" -> "Выдох"; else -> "Ausatmen" }
}

/**
 * Runs the pattern on its real timing once started: the phase is named with its seconds left, and
 * the circle grows over the in-breath and shrinks over the out-breath. Stopping resets it.
 */
@Composable
fun GuidedBreathing(lang: String, pattern: BreathPattern) {
    // All three values are keyed on the pattern, so picking another pattern resets them and stops
    // the run.
    var running by remember(pattern) { mutableStateOf(false) }
    var phaseIndex by remember(pattern) { mutableIntStateOf(0) }
    var secondsLeft by remember(pattern) { mutableIntStateOf(0) }
    val phases = pattern.phases
    // The effect is keyed on running and pattern. Toggling running cancels the old coroutine, even
    // in the middle of a delay, and starts a new one. The outer loop repeats the whole cycle until
    // stopped.
    LaunchedEffect(running, pattern) {
        while (running) {
            for ((index, phase) in phases.withIndex()) {
                phaseIndex = index
                for (second in phase.second downTo 1) {
                    secondsLeft = second
                    delay(1_000)
                }
            }
        }
    }
    // While stopped, phaseIndex is 0, so the first kept phase is read.
    val (phase, length) = phases[phaseIndex]
    // Second by second the circle grows through the in-breath and shrinks through the out-breath.
    val progress = if (running) (length - secondsLeft + 1f) / length else 0f
    // Progress counts the current second as done. With length 4, secondsLeft 4 gives 0.25 and
    // secondsLeft 1 gives 1.0. Inhaling scales from 0.45 up to 1.0 and exhaling from 1.0 down to
    // 0.45. A hold keeps the end size of the phase before it. For example, inhale with secondsLeft
    // 2 of 4 gives progress 0.75 and scale 0.8625.
    val scale = when {
        !running -> 0.45f
        phase == BreathPhase.IN -> 0.45f + 0.55f * progress
        phase == BreathPhase.OUT -> 1f - 0.55f * progress
        else -> if (phase == BreathPhase.HOLD_IN) 1f else 0.45f
    }
    Column(Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally, verticalArrangement = Arrangement.spacedBy(8.dp)) {
        // The fixed outer box keeps the layout still while the inner circle changes size.
        Box(Modifier.size(120.dp), contentAlignment = Alignment.Center) {
            Box(Modifier.size(120.dp * scale).clip(CircleShape).background(MaterialTheme.colorScheme.primary.copy(alpha = 0.35f)))
        }
        // When stopped, the label lists the kept phase lengths, e.g. "4 – 4 – 4 – 4 s" for box.
        Text(
            if (running) "${phaseName(phase, lang)} · $secondsLeft" else phases.joinToString(" – ") { it.second.toString() } + " s",
            fontWeight = FontWeight.Bold,
        )
        // Resetting phaseIndex on both start and stop makes the stopped view and the next run
        // begin with the first kept phase.
        Button(onClick = {
            running = !running
            phaseIndex = 0
        }) {
            Text(
                if (running) when (lang) { "EN" -> "Stop"; "RU" -> "Стоп"; else -> "Stopp" }
                else when (lang) { "EN" -> "Start"; "RU" -> "Старт"; else -> "Start" }
            )
        }
    }
}
