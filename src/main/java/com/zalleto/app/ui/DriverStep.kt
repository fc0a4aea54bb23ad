/*
 * Holds one routine step's three-language title, instruction and optional safety note with its
 * duration in seconds.
 */
package com.zalleto.app.ui

data class DriverStep(
    val titleDe: String,
    val titleEn: String,
    val titleRu: String,
    val seconds: Int,
    val instructionDe: String,
    val instructionEn: String,
    val instructionRu: String,
    val safetyDe: String = "",
    val safetyEn: String = "",
    val safetyRu: String = "",
    val figure: String = ""
) {
    /**
     * Only exact "EN" or "RU" select those texts; any other code, lowercase included, returns
     * German.
     */
    fun title(lang: String) = if (lang == "EN") titleEn else if (lang == "RU") titleRu else titleDe
    fun instruction(lang: String) = if (lang == "EN") instructionEn else if (lang == "RU") instructionRu else instructionDe
    fun safety(lang: String) = if (lang == "EN") safetyEn else if (lang == "RU") safetyRu else safetyDe
}
