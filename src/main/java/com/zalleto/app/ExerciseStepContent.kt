/*
 * Lays out an exercise's four steps, with one large card for the active step and small preview
 * cards for the other three, switching arrangement on the width that BoxWithConstraints reports.
 * ExerciseStepContent picks the layout and feeds both card composables from the same captions,
 * steps and photoKey inputs. The active card looks its photo up in movePhotos and builds a
 * localized step label from lang, while each preview shows only the step's number and caption.
 * Both branches read captions at indices 0 to 3, so captions needs at least four entries.
 */
package com.zalleto.app

import androidx.compose.foundation.Image
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

// Wide layouts show the other steps beside the active one; narrow layouts stack them below in a scrolling row.
@Composable
internal fun BoxWithConstraintsScope.ExerciseStepContent(
    photoKey: String,
    safeStep: Int,
    captions: List<String>,
    steps: List<String>,
        lang: String
) {
        // The 620dp threshold is compared against the constraint's maximum width, so the layout
        // depends on the space the parent gives this box rather than on the screen size.
        if (maxWidth >= 620.dp) {
            Row(
                Modifier
                        .fillMaxWidth()
                        .height(360.dp),
                horizontalArrangement = Arrangement.spacedBy(12.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // With weights 0.92 and 3.15, the preview column takes about 0.92/4.07, roughly
                // 23%, of the width left after the 12dp gap, and the active card takes the rest.
                Column(
                    Modifier
                            .weight(0.92f)
                            .fillMaxHeight(),
                    verticalArrangement = Arrangement.spacedBy(8.dp),
                    horizontalAlignment = Alignment.Start
                ) {
                    // Step numbers are one-based while indices are zero-based, so safeStep 1
                    // yields previews numbered 1, 3 and 4, each taking an equal share of the 360dp
                    // height.
                    repeat(4) { index ->
                        if (index != safeStep) {
                            ExerciseStepPreview(
                                modifier = Modifier
                                .weight(1f)
                                .fillMaxWidth(),
                                number = index + 1,
                                caption = captions[index],
                                selected = false
                            )
                        }
                    }
                }
                // The instruction falls back to the last step when safeStep is outside steps, and
                // to an empty string when steps is empty, so a shorter steps list does not fail
                // here the way captions would.
                ExerciseActiveStepCard(
                    modifier = Modifier
                            .weight(3.15f)
                            .fillMaxHeight(),
                    photoKey = photoKey,
                    number = safeStep + 1,
                    caption = captions[safeStep],
                    instruction = if (safeStep in steps.indices) steps[safeStep] else steps.lastOrNull().orEmpty(),
                        lang = lang
                )
            }
        } else {
            Column(
                Modifier,
                verticalArrangement = Arrangement.spacedBy(8.dp),
                horizontalAlignment = Alignment.Start
            ) {
                // In the narrow layout the active card spans the full width at a fixed 245dp
                // height, and the previews follow below it.
                ExerciseActiveStepCard(
                    modifier = Modifier
                            .fillMaxWidth()
                            .height(245.dp),
                    photoKey = photoKey,
                    number = safeStep + 1,
                    caption = captions[safeStep],
                    instruction = if (safeStep in steps.indices) steps[safeStep] else steps.lastOrNull().orEmpty(),
                        lang = lang
                )
                // Three previews at 170dp with two 7dp gaps need 524dp, which can exceed a narrow
                // width, so the row scrolls horizontally rather than shrinking the cards.
                Row(
                    Modifier
                            .fillMaxWidth()
                            .horizontalScroll(rememberScrollState()),
                    horizontalArrangement = Arrangement.spacedBy(7.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    repeat(4) { index ->
                        if (index != safeStep) {
                            ExerciseStepPreview(
                                modifier = Modifier
                                .width(170.dp)
                                .height(82.dp),
                                number = index + 1,
                                caption = captions[index],
                                selected = false
                            )
                        }
                    }
                }
            }
        }
}

/** One of the other steps: its number and caption; [selected] tints it. */
@Composable
internal fun ExerciseStepPreview(modifier: Modifier, number: Int, caption: String, selected: Boolean) {
    // The callers in this file always pass selected as false, so previews shown here get the
    // surfaceVariant background.
    Card(
        modifier,
        colors = CardDefaults.cardColors(
            containerColor = if (selected) MaterialTheme.colorScheme.primaryContainer else MaterialTheme.colorScheme.surfaceVariant
        )
    ) {
        Column(Modifier.padding(10.dp), verticalArrangement = Arrangement.spacedBy(2.dp)) {
            Text("$number", fontWeight = FontWeight.Bold, color = MaterialTheme.colorScheme.primary)
            // Captions are limited to two lines with an ellipsis so that long text cannot grow
            // past the fixed preview heights.
            Text(caption, style = MaterialTheme.typography.bodySmall, maxLines = 2, overflow = TextOverflow.Ellipsis)
        }
    }
}

/** The step being done: the move's photo (a plain placeholder per move), its number, caption and instruction. */
@Composable
internal fun ExerciseActiveStepCard(modifier: Modifier, photoKey: String, number: Int, caption: String, instruction: String, lang: String) {
    Card(modifier) {
        Row(Modifier.fillMaxSize().padding(12.dp), horizontalArrangement = Arrangement.spacedBy(12.dp), verticalAlignment = Alignment.CenterVertically) {
            // When photoKey has no entry in movePhotos, no image is drawn and the text column
            // alone fills the row, because it is then the only weighted child.
            movePhotos[photoKey]?.let { photo ->
                Image(painterResource(photo), contentDescription = caption, modifier = Modifier.weight(0.8f).fillMaxHeight())
            }
            Column(Modifier.weight(1.2f), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                // Only the exact codes "EN" and "RU" get English or Russian labels, and any other
                // value, including lowercase codes, falls through to German, for example "Schritt
                // 2 · " followed by the caption.
                Text(
                    when (lang) { "EN" -> "Step $number"; "RU" -> "Шаг $number"; else -> "Schritt $number" } + " · " + caption,
                    fontWeight = FontWeight.Bold,
                    color = MaterialTheme.colorScheme.primary
                )
                Text(instruction)
            }
        }
    }
}
