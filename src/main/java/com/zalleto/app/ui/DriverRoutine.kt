/*
 * Bundles a routine's German, English and Russian titles and subtitles with its steps, selecting
 * text by language code.
 */
package com.zalleto.app.ui

data class DriverRoutine(
    val id: String,
    val titleDe: String,
    val titleEn: String,
    val titleRu: String,
    val subtitleDe: String,
    val subtitleEn: String,
    val subtitleRu: String,
    val steps: List<DriverStep>,
    val inCab: Boolean = false
) {
    fun title(lang: String) = if (lang == "EN") titleEn else if (lang == "RU") titleRu else titleDe
    fun subtitle(lang: String) = if (lang == "EN") subtitleEn else if (lang == "RU") subtitleRu else subtitleDe
    /**
     * Recomputed on each read; an empty step list gives 0.
     */
    val totalSeconds: Int get() = steps.sumOf { it.seconds }
}
