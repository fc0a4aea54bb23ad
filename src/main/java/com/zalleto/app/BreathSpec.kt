package com.zalleto.app

/**
 * Text fields for one breathing exercise, including its safety note.
 */
private data class BreathSpec(
    val name: String,
    val description: String,
    val steps: String,
    val safety: String
)
