package com.zalleto.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.zalleto.app.data.ApiMember
import com.zalleto.app.data.ApiProfile
import com.zalleto.app.data.ApiUser
import com.zalleto.app.data.ApiWorkspace
import com.zalleto.app.data.ZalleToApi
import kotlinx.coroutines.CoroutineScope

/**
 * Implements the ColumnScope composable function type, so an instance can be passed where card
 * content is expected.
 */
private class ProfileCardContent(
    private val scope: CoroutineScope,
    private val lang: String,
    private val profiles: MutableState<List<ApiProfile>>,
    private val profileName: MutableState<String>,
    private val birthYear: MutableState<String>,
    private val profileMinor: MutableState<Boolean>,
    private val profileSex: MutableState<String>,
    private val loading: MutableState<Boolean>,
    private val api: ZalleToApi,
    private val token: MutableState<String?>,
    private val user: MutableState<ApiUser?>,
    private val workspaces: MutableState<List<ApiWorkspace>>,
    private val selectedWorkspace: MutableState<Int?>,
    private val members: MutableState<List<ApiMember>>,
    private val message: MutableState<String?>,
    private val error: MutableState<String?>,
) : @Composable ColumnScope.() -> Unit {
    @Composable
    override fun invoke(cardScope: ColumnScope) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // Each line reads name · year (or the "yearNotSet" text when birthYear is null) · sex
            // label, with the minor label added only for minor profiles.
            profiles.value.forEach { profile ->
                Text(
                    profile.displayName +
                        " · " +
                        (profile.birthYear?.toString() ?: tx(lang, "yearNotSet")) +
                        " · " +
                        enumLabel(lang, profile.sexReference) +
                        if (profile.isMinor) " · " + tx(lang, "minorLabel") else ""
                )
            }
            OutlinedTextField(
                value = profileName.value,
                onValueChange = { profileName.value = it },
                modifier = Modifier.fillMaxWidth(),
                label = { lang.profileNameLabel() },
                singleLine = true
            )
            // Only digits are kept and the value is capped at four characters, so "19a85x" becomes
            // "1985" and pasting "20241" gives "2024". An empty or partial year is still possible.
            OutlinedTextField(
                value = birthYear.value,
                onValueChange = { birthYear.value = it.filter(Char::isDigit).take(4) },
                modifier = Modifier.fillMaxWidth(),
                label = { lang.profileBirthYearLabel() },
                singleLine = true
            )
            Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically) {
                Checkbox(
                    checked = profileMinor.value,
                    onCheckedChange = { profileMinor.value = it }
                )
                Text(tx(lang, "minorProfile"))
            }
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
                // These strings are stored in profileSex as-is and compared exactly. If profileSex
                // holds any other value, no chip shows as selected.
                listOf("NOT_SPECIFIED", "FEMALE", "MALE").forEach { sex ->
                    FilterChip(
                        selected = profileSex.value == sex,
                        onClick = { profileSex.value = sex },
                        label = { lang.sexChipLabel(sex) }
                    )
                }
            }
            // Submitting needs a non-blank name and no request in flight (loading false). A minor
            // profile also needs a full four-digit birth year, while a non-minor one may leave the
            // year empty.
            Button(
                onClick = {
                    scope.launchRequest(lang, loading, error, message) {
                        // The state holders themselves are passed, not their current values, so
                        // submitProfile gets the MutableState objects rather than snapshots.
                        submitProfile(
                            api,
                            lang,
                            token,
                            profileName,
                            birthYear,
                            profileSex,
                            profileMinor,
                            user,
                            workspaces,
                            profiles,
                            selectedWorkspace,
                            members,
                            message
                        )
                    }
                },
                modifier = Modifier.fillMaxWidth(),
                enabled = !loading.value
                    && profileName.value.isNotBlank()
                    && (!profileMinor.value || birthYear.value.length == 4)
            ) {
                lang.profileSubmitLabel()
            }
            Text(
                tx(lang, "profilePrivacy"),
                color = muted,
                style = MaterialTheme.typography.bodySmall
            )
        }
    }
}
