/*
 * Renders the home-page card for the current plan day: a localized heading, the day title and
 * description, the band label, a completion status line, and two equal-width buttons that hand
 * control back through the workout and tai callbacks. All text goes through tx keyed by lang. The
 * status comes from the two completion lists, indexed by todayDay. The card keeps no state of its
 * own, so it shows whatever lists it was built with.
 */
package com.zalleto.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.RadioButtonChecked
import androidx.compose.material3.Button
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/**
 * Every argument is a private val fixed at construction, so showing updated completion data needs
 * a new instance.
 */
class HomePageCardContent(
    private val lang: String,
    private val todayDay: Int,
    private val band: String,
    private val completedParts: List<Pair<Boolean, Boolean>>,
    private val completedDays: List<Boolean>,
    private val workout: () -> Unit,
    private val tai: () -> Unit
) {
    @Composable
    fun ColumnScope.Content() {
        Column(Modifier.padding(18.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
            Text(tx(lang, "today"), color = muted)
            // The title key is built from the day number, for example day 3 looks up "planDay_3".
            Text(tx(lang, "planDay_$todayDay"), fontWeight = FontWeight.Bold, style = MaterialTheme.typography.titleLarge)
            Text(planDayDescription(lang, todayDay), color = muted, style = MaterialTheme.typography.bodySmall)
            Text(band, color = green, style = MaterialTheme.typography.labelMedium)

            // Strength / tai part completion for today; out-of-range days count as not done
            val pair = completedParts.getOrElse(todayDay) { false to false }
            // Whole-day completion is read from its own list rather than derived from the pair
            // above, so the two can disagree.
            val done = completedDays.getOrElse(todayDay) { false }

            // The status has three cases: a fully done day wins over the part markers, otherwise
            // any single finished part shows a partial marker, and with nothing done no status row
            // is drawn.
            if (done) {
                Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                    Icon(
                        imageVector = Icons.Default.CheckCircle,
                        contentDescription = null,
                        modifier = Modifier.size(18.dp),
                        tint = green
                    )
                    Spacer(Modifier.width(6.dp))
                    Text(tx(lang, "dayTrainingDone"), color = green, fontWeight = FontWeight.Bold)
                }
            } else if (pair.first || pair.second) {
                Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                    Icon(
                        imageVector = Icons.Default.RadioButtonChecked,
                        contentDescription = null,
                        modifier = Modifier.size(18.dp),
                        tint = blue
                    )
                    Spacer(Modifier.width(6.dp))
                    // When both parts are true but the day is not marked done, only the strength
                    // message shows, e.g. pair (true, true) yields "strengthPartDone".
                    Text(
                        tx(lang, if (pair.first) "strengthPartDone" else "taiPartDone"),
                        color = blue,
                        style = MaterialTheme.typography.bodySmall
                    )
                }
            }

            Spacer(Modifier.height(14.dp))
            // weight(1f) on both buttons splits the row width evenly after the 10.dp gap.
            Row(horizontalArrangement = Arrangement.spacedBy(10.dp), verticalAlignment = Alignment.Top) {
                Button(onClick = workout, modifier = Modifier.weight(1f)) { StrengthButtonLabel(lang) }
                OutlinedButton(onClick = tai, modifier = Modifier.weight(1f)) { TaiButtonLabel(lang) }
            }
        }
    }
}
