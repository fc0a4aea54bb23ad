/*
 * Declares the two Health Connect read permissions the app asks for, and a stateless health page
 * built on callbacks. The page only shows the status text it is given and calls back on each
 * button. The permission request, its result and the status text belong to ZalleToApp, which
 * launches the request with this same set and compares the granted set against it. Each record
 * type added here therefore also raises the total in its partial-status count.
 */
package com.zalleto.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.health.connect.client.permission.HealthPermission
import androidx.health.connect.client.records.StepsRecord
import androidx.health.connect.client.records.WeightRecord

/** What the health pages read from Health Connect: steps and weight (declared in the manifest). */
val healthPermissions: Set<String> = setOf(
    HealthPermission.getReadPermission(StepsRecord::class),
    HealthPermission.getReadPermission(WeightRecord::class),
)

/** Health Connect status and its permission request, the wellness pages, the morning routine and a tip read aloud. */
@Composable
fun HealthPage(
    lang: String,
    connectStatus: String,
    onConnect: () -> Unit,
    pad: PaddingValues,
    onAnnounce: (String) -> Unit,
    onWeight: () -> Unit,
    onBreathing: () -> Unit,
    onFasting: () -> Unit,
    onMorningRoutine: () -> Unit,
) {
    PageColumn(pad) {
        Text(tx(lang, "health"), style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
        Card(Modifier.fillMaxWidth()) {
            Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                Text("Health Connect", fontWeight = FontWeight.Bold)
                // ZalleToApp keeps the status empty until a permission result arrives, so before
                // any request the page reads as not connected.
                Text(connectStatus.ifBlank { tx(lang, "healthNotConnected") }, color = muted)
                // Only calls onConnect; whether that starts the request is up to the caller.
                Button(onConnect, Modifier.fillMaxWidth()) { Text(tx(lang, "connectHealth")) }
            }
        }
        // These four buttons only navigate through their callbacks; none of them checks the Health
        // Connect status.
        OutlinedButton(onWeight, Modifier.fillMaxWidth()) { Text(tx(lang, "weightProfileTitle")) }
        OutlinedButton(onBreathing, Modifier.fillMaxWidth()) { Text(tx(lang, "breathingTitle")) }
        OutlinedButton(onFasting, Modifier.fillMaxWidth()) { Text(tx(lang, "fastingTitle")) }
        OutlinedButton(onMorningRoutine, Modifier.fillMaxWidth()) { Text(tx(lang, "morningRoutine")) }
        Card(Modifier.fillMaxWidth()) {
            Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                Text(tx(lang, "healthTip"))
                // Speaks the same text key that is shown above, so the spoken tip follows the
                // current language.
                TextButton({ onAnnounce(tx(lang, "healthTip")) }) { Text(tx(lang, "readAloud")) }
            }
        }
    }
}

/** The page in the form the router (ZalleToAppPageContent) calls it: run through [composer]; the flags are not read. */
@JvmName("HealthPageCompiled")
internal fun HealthPage(lang: String, connectStatus: String, onConnect: () -> Unit, pad: PaddingValues, onAnnounce: (String) -> Unit, onWeight: () -> Unit, onBreathing: () -> Unit, onFasting: () -> Unit, onMorningRoutine: () -> Unit, composer: Composer, changed: Int) =
    (@Composable { HealthPage(lang, connectStatus, onConnect, pad, onAnnounce, onWeight, onBreathing, onFasting, onMorningRoutine) } as (Composer, Int) -> Unit)(composer, 1)
