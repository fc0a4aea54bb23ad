/*
 * Renders a workspace panel for creating, choosing, inviting to and joining workspaces, all driven
 * by MutableState holders that the caller owns and shares with the rest of the profile page. Each
 * action runs its server calls inside launchRequest, which receives the loading, error and message
 * states, and every button is disabled while loading is true. After creating or joining,
 * profileRefresh is called with the user, workspace, profile, selection and member states. Picking
 * a workspace sets selectedWorkspace, which is what reveals the member list and the invite
 * controls.
 */
package com.zalleto.app

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.Button
import androidx.compose.material3.Divider
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.zalleto.app.data.ApiMember
import com.zalleto.app.data.ApiProfile
import com.zalleto.app.data.ApiUser
import com.zalleto.app.data.ApiWorkspace
import com.zalleto.app.data.ZalleToApi
import kotlinx.coroutines.CoroutineScope

/**
 * Holds no state of its own: every field is read and written by reference, so edits here change
 * the caller's values and theirs appear on the next recomposition.
 */
class WorkspaceCardContent(
    private val scope: CoroutineScope,
    private val lang: String,
    private val workspaceName: MutableState<String>,
    private val workspaceKind: MutableState<String>,
    private val loading: MutableState<Boolean>,
    private val api: ZalleToApi,
    private val token: MutableState<String?>,
    private val user: MutableState<ApiUser?>,
    private val workspaces: MutableState<List<ApiWorkspace>>,
    private val profiles: MutableState<List<ApiProfile>>,
    private val selectedWorkspace: MutableState<Int?>,
    private val members: MutableState<List<ApiMember>>,
    private val message: MutableState<String?>,
    private val error: MutableState<String?>,
    private val inviteEmail: MutableState<String>,
    private val inviteRole: MutableState<String>,
    private val inviteToken: MutableState<String>,
    private val joinToken: MutableState<String>,
) {
        /**
         * Must be called from a ColumnScope; the padded inner Column lays out the whole panel top
         * to bottom.
         */
        @Composable
        fun ColumnScope.Content() {
                Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp), horizontalAlignment = Alignment.Start) {
            OutlinedTextField(workspaceName.value, { workspaceName.value = it }, modifier = Modifier.fillMaxWidth(), singleLine = true, label = { Text(tx(lang, "workspaceName")) })
            Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
                // Exactly one kind chip is highlighted, the one equal to workspaceKind; tapping a
                // chip replaces the value rather than toggling it.
                listOf("FAMILY", "FRIENDS", "COMPANY", "CLASS", "SPORTS_CLUB", "CUSTOM").forEach { kind ->
                    FilterChip(selected = workspaceKind.value == kind, onClick = { workspaceKind.value = kind }, label = { Text(enumLabel(lang, kind)) })
                }
            }
            // Enabled only when the trimmed name has at least two characters, so " a " (trimmed
            // "a", length 1) keeps it disabled while "ab" enables it.
            Button({
                launchRequest(scope, lang, loading, error, message) {
                    api.createWorkspace(token.value!!, workspaceName.value, workspaceKind.value)
                    // The create call's return value is not used; the new workspace reaches the
                    // list only through the states passed to profileRefresh.
                    profileRefresh(api, token.value, user, workspaces, profiles, selectedWorkspace, members)
                    message.value = tx(lang, "workspaceSelected")
                }
            }, modifier = Modifier.fillMaxWidth(), enabled = !loading.value && workspaceName.value.trim().length >= 2) { Text(tx(lang, "createWorkspace")) }
            // With an empty list the hint is shown and the loop below draws no rows.
            if (workspaces.value.isEmpty()) Text(tx(lang, "noServerSpaces"), color = muted)
            workspaces.value.forEach { workspace ->
                Row(Modifier.fillMaxWidth().clickable {
                    // Selection is set before the request starts, so the checkmark and member
                    // section appear at once; the member list is replaced only after api.members
                    // returns, and only while this workspace is still the selected one.
                    selectedWorkspace.value = workspace.id
                    launchRequest(scope, lang, loading, error, message) {
                        api.members(token.value!!, workspace.id).let { if (selectedWorkspace.value == workspace.id) members.value = it }
                    }
                }.padding(vertical = 5.dp), verticalAlignment = Alignment.CenterVertically) {
                    Column(Modifier.weight(1f)) {
                        Text(workspace.name, fontWeight = FontWeight.SemiBold)
                        // Kind, role and sharing level are shown as labels joined by middle dots.
                        Text("${enumLabel(lang, workspace.kind)} · ${enumLabel(lang, workspace.role)} · ${enumLabel(lang, workspace.sharingLevel)}", color = muted, style = MaterialTheme.typography.bodySmall)
                    }
                    if (selectedWorkspace.value == workspace.id) Icon(Icons.Default.CheckCircle, contentDescription = null, tint = green)
                }
            }
            // Member list and invite controls exist only while a workspace is selected.
            if (selectedWorkspace.value != null) {
                Text(tx(lang, "members"), fontWeight = FontWeight.Bold)
                members.value.forEach { member ->
                    Text("${member.displayName} · ${enumLabel(lang, member.role)} · ${enumLabel(lang, member.sharingLevel)}", color = muted, style = MaterialTheme.typography.bodySmall)
                }
                OutlinedTextField(inviteEmail.value, { inviteEmail.value = it }, modifier = Modifier.fillMaxWidth(), singleLine = true, label = { Text(tx(lang, "inviteEmail")) })
                Row(horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
                    // OWNER is not offered as an invite role.
                    listOf("MEMBER", "COACH", "MODERATOR", "ADMIN", "GUARDIAN").forEach { role ->
                        FilterChip(inviteRole.value == role, { inviteRole.value = role }, { Text(enumLabel(lang, role)) })
                    }
                }
                // Enabled only if the email contains "@" and the selected id matches a listed
                // workspace whose role is OWNER or ADMIN; "a@b" passes the email test, and any
                // role other than those two disables the button.
                Button({
                    launchRequest(scope, lang, loading, error, message) {
                        val result = api.invite(token.value!!, selectedWorkspace.value!!, inviteEmail.value, inviteRole.value)
                        // The plaintext token is kept in shared state and stays on screen until
                        // the next successful invite overwrites it.
                        inviteToken.value = result.plaintextInviteToken
                        message.value = tx(lang, "invite")
                    }
                }, modifier = Modifier.fillMaxWidth(), enabled = !loading.value && inviteEmail.value.contains("@") && workspaces.value.any { it.id == selectedWorkspace.value && (it.role == "OWNER" || it.role == "ADMIN") }) { Text(tx(lang, "invite")) }
                // The token block is hidden while the stored token is blank.
                if (inviteToken.value.isNotBlank()) {
                    Text(tx(lang, "oneTimeInviteToken"), fontWeight = FontWeight.Bold)
                    Text(inviteToken.value, style = MaterialTheme.typography.bodySmall)
                    Text(tx(lang, "inviteTokenPrivacy"), color = muted, style = MaterialTheme.typography.bodySmall)
                }
            }
            Divider(color = muted.copy(alpha = 0.25f))
            // Unlike the other text fields, this one is not single-line.
            OutlinedTextField(joinToken.value, { joinToken.value = it }, modifier = Modifier.fillMaxWidth(), label = { Text(tx(lang, "joinToken")) })
            OutlinedButton({
                launchRequest(scope, lang, loading, error, message) {
                    // The join call's returned workspace supplies the id that is selected after
                    // the refresh.
                    val workspace = api.join(token.value!!, joinToken.value)
                    profileRefresh(api, token.value, user, workspaces, profiles, selectedWorkspace, members)
                    // Assigned after profileRefresh so the joined workspace becomes the selection,
                    // whatever value the refresh leaves in selectedWorkspace.
                    selectedWorkspace.value = workspace.id
                    message.value = tx(lang, "joinWorkspace")
                }
            }, modifier = Modifier.fillMaxWidth(), enabled = !loading.value && joinToken.value.isNotBlank()) { Text(tx(lang, "joinWorkspace")) }
            // Static note, shown regardless of selection or loading state.
            Text(tx(lang, "defaultVisibility"), color = muted, style = MaterialTheme.typography.bodySmall)
        }
    }
}
