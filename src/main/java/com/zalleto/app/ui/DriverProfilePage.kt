/*
 * Renders a scrollable profile page with three cards: a language picker, a coach picker with a
 * preview button, and an app info card. The page holds no state of its own. Which language and
 * coach rows are highlighted comes only from `lang` and `coachId`, and taps are only reported
 * through the callbacks. The caller must therefore recompose with new values before a tap shows up
 * as a new selection. Every visible string picks an English or Russian text for "EN" or "RU", and
 * any other `lang` value falls back to German.
 */
package com.zalleto.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Language
import androidx.compose.material.icons.filled.LocalShipping
import androidx.compose.material.icons.filled.RecordVoiceOver
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import com.zalleto.shared.coach.CoachPersonas

/**
 * Stateless page composable. `lang` is compared with the codes "DE", "EN" and "RU"; any other
 * value shows German text and leaves no language row marked. A `coachId` that matches no persona
 * id leaves no coach row marked. `pad` is applied inside the background, so the navy colour also
 * fills the inset area.
 */
@Composable
fun DriverProfilePage(
    lang: String,
    pad: PaddingValues,
    versionName: String,
    coachId: String,
    onCoachChange: (String) -> Unit,
    onPreviewCoach: () -> Unit,
    onLanguageChange: (String) -> Unit,
) {
    // Palette shared by the cards below; the row highlight, info card and button colours are
    // written inline further down instead.
    val navy = Color(0xFF071A31)
    val panel = Color(0xFF102943)
    val white = Color(0xFFF3F7FC)
    val muted = Color(0xFFB7C9DC)
    val cyan = Color(0xFF55C9F2)
    val green = Color(0xFF6CD69E)
    // Each pair is the code passed to `onLanguageChange` and compared with `lang`, plus a label
    // written in that language itself, so labels stay the same whatever `lang` is.
    val languages = listOf("DE" to "Deutsch", "EN" to "English", "RU" to "Русский")

    // Modifier order matters here. `background` comes before `padding(pad)` so the colour reaches
    // under the insets. `verticalScroll` sits between the two paddings, so the inset stays fixed
    // while the 16/12 dp padding scrolls with the content.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(navy)
            .padding(pad)
            .verticalScroll(rememberScrollState())
            .padding(horizontal = 16.dp, vertical = 12.dp),
        verticalArrangement = Arrangement.spacedBy(13.dp),
    ) {
        // Same localisation pattern as every string on the page: EN and RU have their own text,
        // everything else gets German, for example `lang` = "FR" shows "Profil".
        Text(
            when (lang) { "EN" -> "Profile"; "RU" -> "Профиль"; else -> "Profil" },
            color = white,
            style = MaterialTheme.typography.headlineMedium,
            fontWeight = FontWeight.Black,
        )

        // Language card: a header, a hint line, then one selectable row per entry of `languages`.
        Card(shape = RoundedCornerShape(22.dp), colors = CardDefaults.cardColors(containerColor = panel)) {
            Column(Modifier.fillMaxWidth().padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    Icon(Icons.Default.Language, null, tint = cyan)
                    Text(
                        when (lang) { "EN" -> "Language"; "RU" -> "Язык"; else -> "Sprache" },
                        color = white,
                        style = MaterialTheme.typography.titleLarge,
                        fontWeight = FontWeight.Bold,
                    )
                }
                // This if/else chain behaves like the `when` blocks elsewhere, with German as the
                // final fallback.
                Text(
                    if (lang == "EN") "Applies to all texts and to the spoken instructions."
                    else if (lang == "RU") "Действует для всех текстов и голосовых инструкций."
                    else "Gilt für alle Texte und für die gesprochenen Anweisungen.",
                    color = muted,
                    style = MaterialTheme.typography.bodySmall,
                )
                // `selected` is worked out per row, so at most one row is marked, since the codes
                // are distinct, and none is marked when `lang` is outside the list.
                languages.forEach { (code, label) ->
                    val selected = code == lang
                    // `clip` comes before `background` and `clickable`, so both the highlight and
                    // the touch ripple follow the rounded shape. `heightIn(min = 54.dp)` comes
                    // before the inner padding, so the 54 dp minimum includes that padding. A tap
                    // only reports the code; the highlight moves only once the caller passes it
                    // back as `lang`.
                    Row(
                        Modifier
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(14.dp))
                            .background(if (selected) Color(0xFF174A70) else Color(0xFF0D2742))
                            .clickable { onLanguageChange(code) }
                            .heightIn(min = 54.dp)
                            .padding(horizontal = 14.dp, vertical = 10.dp),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(12.dp),
                    ) {
                        Text(code, color = if (selected) white else muted, fontWeight = FontWeight.Black)
                        // `weight(1f)` lets the label take the leftover width, which pushes the
                        // check icon to the row's end.
                        Text(
                            label,
                            color = white,
                            modifier = Modifier.weight(1f),
                            style = MaterialTheme.typography.titleMedium,
                            fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal,
                        )
                        // The check icon is only composed for the selected row; other rows simply
                        // end after the label.
                        if (selected) Icon(Icons.Default.CheckCircle, null, tint = green)
                    }
                }
            }
        }

        // Coach card, built the same way as the language card, with a preview button and a note
        // added after the rows.
        Card(shape = RoundedCornerShape(22.dp), colors = CardDefaults.cardColors(containerColor = panel)) {
            Column(Modifier.fillMaxWidth().padding(16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    Icon(Icons.Default.RecordVoiceOver, null, tint = cyan)
                    Text(
                        when (lang) { "EN" -> "Coach"; "RU" -> "Тренер"; else -> "Trainer" },
                        color = white,
                        style = MaterialTheme.typography.titleLarge,
                        fontWeight = FontWeight.Bold,
                    )
                }
                Text(
                    if (lang == "EN") "The coach reads the instructions and cheers you on in every routine."
                    else if (lang == "RU") "Тренер читает инструкции и подбадривает в каждом комплексе."
                    else "Der Trainer liest die Anweisungen vor und feuert in jeder Routine an.",
                    color = muted,
                    style = MaterialTheme.typography.bodySmall,
                )
                // Rows follow the order of `CoachPersonas.all`. Selection compares `persona.id`
                // with `coachId`, and a tap sends that same id to `onCoachChange`.
                CoachPersonas.all.forEach { persona ->
                    val selected = persona.id == coachId
                    Row(
                        Modifier
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(14.dp))
                            .background(if (selected) Color(0xFF174A70) else Color(0xFF0D2742))
                            .clickable { onCoachChange(persona.id) }
                            .heightIn(min = 54.dp)
                            .padding(horizontal = 14.dp, vertical = 10.dp),
                        verticalAlignment = Alignment.CenterVertically,
                        horizontalArrangement = Arrangement.spacedBy(12.dp),
                    ) {
                        // Only the exact string "FEMALE" gives ♀; any other `gender` value,
                        // including a different letter case, shows ♂.
                        Text(
                            if (persona.gender == "FEMALE") "♀" else "♂",
                            color = if (selected) white else muted,
                            style = MaterialTheme.typography.titleLarge,
                        )
                        // The weighted column holds the name and style lines and pushes the check
                        // icon to the right, as in the language rows.
                        Column(Modifier.weight(1f), verticalArrangement = Arrangement.Top) {
                            // The persona supplies its display name for the current `lang`; the
                            // bold weight marks the selected coach.
                            Text(persona.name(lang), color = white, style = MaterialTheme.typography.titleMedium, fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal)
                            Text(persona.style(lang), color = muted, style = MaterialTheme.typography.bodySmall)
                        }
                        if (selected) Icon(Icons.Default.CheckCircle, null, tint = green)
                    }
                }
                // `onPreviewCoach` gets no coach id, so the caller has to use whatever coach it
                // currently holds, which is the one it passed in as `coachId`.
                Button(
                    onClick = onPreviewCoach,
                    modifier = Modifier.fillMaxWidth(),
                    colors = ButtonDefaults.buttonColors(containerColor = Color(0xFFFF9A18), contentColor = Color(0xFF081A2E)),
                ) {
                    Text(
                        when (lang) { "EN" -> "Preview coach"; "RU" -> "Прослушать тренера"; else -> "Trainer anhören" },
                        fontWeight = FontWeight.Bold,
                    )
                }
                // Explains that personas differ only in speed, pitch and wording on top of the
                // platform's text-to-speech voice.
                Text(
                    if (lang == "EN") "The voice itself comes from Android text-to-speech; each coach has their own speed, pitch and wording."
                    else if (lang == "RU") "Сам голос даёт синтез речи Android; у каждого тренера свой темп, высота и фразы."
                    else "Die Stimme selbst kommt von der Android-Sprachausgabe; jeder Trainer hat eigenes Tempo, eigene Tonhöhe und eigene Sprüche.",
                    color = muted,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
        }

        // Info card; it uses the unselected row colour rather than `panel`, so it looks set apart
        // from the two settings cards.
        Card(shape = RoundedCornerShape(18.dp), colors = CardDefaults.cardColors(containerColor = Color(0xFF0D2742))) {
            Row(Modifier.fillMaxWidth().padding(14.dp), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(10.dp)) {
                Icon(Icons.Default.LocalShipping, null, tint = cyan)
                Column(verticalArrangement = Arrangement.Top) {
                    Text("3ADriver", color = white, fontWeight = FontWeight.Bold)
                    // `versionName` is inserted exactly as given after the word "Version".
                    Text("Version $versionName", color = muted, style = MaterialTheme.typography.bodySmall)
                    // The storage note is localised with the same EN/RU/German fallback as the
                    // rest of the page.
                    Text(
                        if (lang == "EN") "Completed routines are saved only on this device."
                        else if (lang == "RU") "Выполненные комплексы сохраняются только на этом устройстве."
                        else "Abgeschlossene Routinen werden nur auf diesem Gerät gespeichert.",
                        color = muted,
                        style = MaterialTheme.typography.bodySmall,
                    )
                }
            }
        }
    }

}

/** The page in the form the router (ZalleToAppPageContent) calls it: run through [composer]; the flags are not read. */
@JvmName("DriverProfilePageCompiled")
internal fun DriverProfilePage(lang: String, pad: PaddingValues, versionName: String, coachId: String, onCoachChange: (String) -> Unit, onPreviewCoach: () -> Unit, onLanguageChange: (String) -> Unit, composer: Composer, changed: Int) =
    (@Composable { DriverProfilePage(lang, pad, versionName, coachId, onCoachChange, onPreviewCoach, onLanguageChange) } as (Composer, Int) -> Unit)(composer, 1)
