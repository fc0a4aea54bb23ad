/*
 * Lists the communities the caller passes and, below them, shows a form whose name and description
 * live in saveable state. The button hands onCreate a Community with both texts trimmed, then
 * empties the form. The page keeps no list of its own, so a new community appears only once the
 * caller passes it back in. The second function runs the same page through a given Composer.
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
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.zalleto.app.domain.Community

/** The communities, and a form that creates one; a blank name can't be sent. */
@Composable
fun CommunityPage(lang: String, communities: List<Community>, onCreate: (Community) -> Unit, pad: PaddingValues) {
    // Saveable state, so a half-typed name survives the activity being recreated; it is reset to
    // empty after each create.
    var name by rememberSaveable { mutableStateOf("") }
    var description by rememberSaveable { mutableStateOf("") }
    PageColumn(pad) {
        Text(tx(lang, "community"), style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
        // With no communities only this hint shows; the form below still appears.
        if (communities.isEmpty()) Text(tx(lang, "noCommunities"), color = muted)
        communities.forEach { community ->
            Card(Modifier.fillMaxWidth()) {
                Column(Modifier.padding(14.dp)) {
                    Text(community.name, fontWeight = FontWeight.SemiBold)
                    // A description that was blank, or only spaces and so trimmed to empty, gets
                    // no second line.
                    if (community.description.isNotBlank()) Text(community.description, color = muted, style = MaterialTheme.typography.bodySmall)
                }
            }
        }
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // The name is kept to one line; the description field below may wrap over several.
            OutlinedTextField(name, { name = it }, Modifier.fillMaxWidth(), label = { Text(tx(lang, "communityName")) }, singleLine = true)
            OutlinedTextField(description, { description = it }, Modifier.fillMaxWidth(), label = { Text(tx(lang, "communityDescription")) })
            // Enabled checks the untrimmed name for non-blank, so "   " can't be sent, while " Run
            // " is stored as "Run"; nothing here checks for a name that already exists.
            Button(
                onClick = {
                    onCreate(Community(name.trim(), description.trim()))
                    name = ""
                    description = ""
                },
                modifier = Modifier.fillMaxWidth(),
                enabled = name.isNotBlank(),
            ) { Text(tx(lang, "createCommunity")) }
        }
    }
}

/** The page in the form the router (ZalleToAppPageContent) calls it: run through [composer]; the flags are not read. */
@JvmName("CommunityPageCompiled")
internal fun CommunityPage(lang: String, communities: List<Community>, onCreate: (Community) -> Unit, pad: PaddingValues, composer: Composer, changed: Int) =
    (@Composable { CommunityPage(lang, communities, onCreate, pad) } as (Composer, Int) -> Unit)(composer, 1)
