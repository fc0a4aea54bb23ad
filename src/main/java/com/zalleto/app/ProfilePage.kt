/*
 * Shows the settings page and, through the server API, the account, person profiles and
 * workspaces. ProfilePage keeps every server-side state holder and hands the same ones to three
 * card objects, so a change made by one card shows in the others. Server calls go through
 * launchRequest, which clears the previous message and error, raises loading and turns an
 * exception into error text. profileRefresh reloads the user, workspaces, profiles and members in
 * that order. When a session token is stored, it runs once as the page opens.
 */
package com.zalleto.app

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.Composer
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.zalleto.app.data.ApiMember
import com.zalleto.app.data.ApiProfile
import com.zalleto.app.data.ApiUser
import com.zalleto.app.data.ApiWorkspace
import com.zalleto.app.data.SessionStore
import com.zalleto.app.data.ZalleToApi
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Runs one server action: [loading] is raised for the call and an exception's text lands in
 * [error]; setting [message] is left to [block].
 */
internal fun launchRequest(
    scope: CoroutineScope,
    lang: String,
    loading: MutableState<Boolean>,
    error: MutableState<String?>,
    message: MutableState<String?>,
    block: suspend () -> Unit,
) {
    // The coroutine belongs to the caller's scope; with rememberCoroutineScope it is cancelled
    // when the page leaves composition.
    scope.launch {
        loading.value = true
        // Results of the previous action are cleared before the new one runs, so only the latest
        // outcome shows.
        error.value = null
        message.value = null
        try {
            block()
        } catch (exception: Exception) {
            // The shared fallback text is used for an exception without a message.
            error.value = exception.message ?: tx(lang, "requestFailed")
        } finally {
            // In finally, so loading is lowered after success and failure alike.
            loading.value = false
        }
    }
}

/**
 * Reloads the user, the workspaces, the profiles and the members of the selected workspace. The
 * selection stays while the workspace is still listed; otherwise the first one is taken.
 */
internal suspend fun profileRefresh(
    api: ZalleToApi,
    token: String?,
    user: MutableState<ApiUser?>,
    workspaces: MutableState<List<ApiWorkspace>>,
    profiles: MutableState<List<ApiProfile>>,
    selectedWorkspace: MutableState<Int?>,
    members: MutableState<List<ApiMember>>,
) {
    // Without a token nothing is loaded and no state changes.
    val current = token ?: return
    // The calls run one after another; if one throws, the states set before it keep their new
    // values and the rest keep their old ones.
    user.value = api.me(current)
    val loaded = api.workspaces(current)
    workspaces.value = loaded
    // For example, selection 5 with loaded ids [3, 5] stays 5; with [3, 4] it becomes 3; with no
    // workspaces it becomes null.
    val selected = selectedWorkspace.value?.takeIf { id -> loaded.any { it.id == id } } ?: loaded.firstOrNull()?.id
    selectedWorkspace.value = selected
    profiles.value = api.profiles(current)
    // With no selected workspace, members is cleared without a server call.
    members.value = if (selected != null) api.members(current, selected) else emptyList()
}

/**
 * Language, age and voice settings, the wellness pages, then the server account; signed in, also
 * the person profiles and the workspaces. A stored session token opens the page signed in.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun ProfilePage(
    lang: String,
    onLanguage: (String) -> Unit,
    age: Int,
    onAge: (Int) -> Unit,
    context: Context,
    pad: PaddingValues,
    voiceProfile: String,
    voiceStatus: String,
    voiceNames: List<String>,
    systemVoiceName: String,
    onSystemVoice: (String) -> Unit,
    onVoiceProfile: (String) -> Unit,
    onVoicePreview: () -> Unit,
    onWeight: () -> Unit,
    onBreathing: () -> Unit,
    onFasting: () -> Unit,
) {
    val scope = rememberCoroutineScope()
    // Created once per composition, with the base URL from BuildConfig.
    val api = remember { ZalleToApi(BuildConfig.API_BASE_URL) }
    // Recreated only when the context changes.
    val store = remember(context) { SessionStore(context) }
    // The stored token is read once; after that only this state changes it.
    val token = remember { mutableStateOf(store.token) }
    val user = remember { mutableStateOf<ApiUser?>(null) }
    val loading = remember { mutableStateOf(false) }
    val message = remember { mutableStateOf<String?>(null) }
    val error = remember { mutableStateOf<String?>(null) }
    val workspaces = remember { mutableStateOf(emptyList<ApiWorkspace>()) }
    val profiles = remember { mutableStateOf(emptyList<ApiProfile>()) }
    val selectedWorkspace = remember { mutableStateOf<Int?>(null) }
    val members = remember { mutableStateOf(emptyList<ApiMember>()) }
    // The cards' own input states are remembered here, so their contents survive recomposition.
    // The shared states are passed as the same objects to every card.
    val accountCard = ProfileCardContent(
        lang, scope, store, user,
        remember { mutableStateOf(false) }, remember { mutableStateOf("") }, remember { mutableStateOf("") }, remember { mutableStateOf("") },
        loading, api, token, workspaces, profiles, selectedWorkspace, members, message, error,
    )
    val personCard = PersonProfileCardContent(
        scope, lang, profiles,
        remember { mutableStateOf("") }, remember { mutableStateOf("") }, remember { mutableStateOf(false) }, remember { mutableStateOf("NOT_SPECIFIED") },
        loading, api, token, user, workspaces, selectedWorkspace, members, message, error,
    )
    val workspaceCard = WorkspaceCardContent(
        scope, lang, remember { mutableStateOf("") }, remember { mutableStateOf("FAMILY") },
        loading, api, token, user, workspaces, profiles, selectedWorkspace, members, message, error,
        remember { mutableStateOf("") }, remember { mutableStateOf("MEMBER") }, remember { mutableStateOf("") }, remember { mutableStateOf("") },
    )
    // Keyed on Unit, so it runs once each time the page enters composition and loads only when a
    // token exists but no user.
    LaunchedEffect(Unit) {
        if (token.value != null && user.value == null) {
            launchRequest(scope, lang, loading, error, message) {
                profileRefresh(api, token.value, user, workspaces, profiles, selectedWorkspace, members)
            }
        }
    }
    // Reset whenever age changes; an age of 0 or less shows an empty field.
    var ageText by remember(age) { mutableStateOf(if (age > 0) age.toString() else "") }

    Column(
        Modifier.fillMaxSize().padding(pad).verticalScroll(rememberScrollState()).padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
    ) {
        Text(tx(lang, "profile"), style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
        Text(tx(lang, "language"), fontWeight = FontWeight.Bold)
        FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            // The codes match those that pick handles, with German for any other code.
            listOf("DE" to "Deutsch", "EN" to "English", "RU" to "Русский").forEach { (code, label) ->
                FilterChip(selected = lang == code, onClick = { onLanguage(code) }, label = { Text(label) })
            }
        }
        // For example, typing "12a34" keeps "123". An empty field reports no age, so onAge keeps
        // the last number.
        OutlinedTextField(
            value = ageText,
            onValueChange = { text ->
                ageText = text.filter(Char::isDigit).take(3)
                ageText.toIntOrNull()?.let(onAge)
            },
            modifier = Modifier.fillMaxWidth(),
            label = { Text(tx(lang, "age")) },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number),
            singleLine = true,
        )
        Text(tx(lang, "coachVoice"), fontWeight = FontWeight.Bold)
        FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            coachVoiceProfiles.forEach { persona ->
                FilterChip(
                    selected = voiceProfile == persona.id,
                    onClick = { onVoiceProfile(persona.id) },
                    label = { Text(persona.name(lang) + " · " + persona.style(lang)) },
                )
            }
        }
        Text(tx(lang, "systemVoice"), fontWeight = FontWeight.Bold)
        // The leading empty name is the default-voice chip; choosing it passes an empty name to
        // onSystemVoice.
        FlowRow(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            (listOf("") + voiceNames).forEach { name ->
                FilterChip(
                    selected = systemVoiceName == name,
                    onClick = { onSystemVoice(name) },
                    label = { Text(name.ifEmpty { tx(lang, "systemVoiceDefault") }) },
                )
            }
        }
        // A blank status takes no space.
        if (voiceStatus.isNotBlank()) Text(voiceStatus, color = muted, style = MaterialTheme.typography.bodySmall)
        OutlinedButton(onVoicePreview, Modifier.fillMaxWidth()) { Text(tx(lang, "voicePreview")) }
        OutlinedButton(onWeight, Modifier.fillMaxWidth()) { Text(tx(lang, "weightProfileTitle")) }
        OutlinedButton(onBreathing, Modifier.fillMaxWidth()) { Text(tx(lang, "breathingTitle")) }
        OutlinedButton(onFasting, Modifier.fillMaxWidth()) { Text(tx(lang, "fastingTitle")) }

        // Set by the card actions, since launchRequest only clears it.
        message.value?.let { Text(it, color = green) }
        error.value?.let { Text(it, color = MaterialTheme.colorScheme.error) }
        // The account card always shows, so a user can sign in.
        Card(Modifier.fillMaxWidth()) { with(accountCard) { invoke() } }
        // Person profiles and workspaces appear only once profileRefresh has loaded a user.
        if (user.value != null) {
            Text(tx(lang, "personProfiles"), fontWeight = FontWeight.Bold)
            Card(Modifier.fillMaxWidth()) { personCard(this) }
            Text(tx(lang, "workspaces"), fontWeight = FontWeight.Bold)
            Card(Modifier.fillMaxWidth()) { with(workspaceCard) { Content() } }
        }
    }
}

/** The page in the form the router (ZalleToAppPageContent) calls it: run through [composer]; the flags are not read. */
@JvmName("ProfilePageCompiled")
internal fun ProfilePage(lang: String, onLanguage: (String) -> Unit, age: Int, onAge: (Int) -> Unit, context: Context, pad: PaddingValues, voiceProfile: String, voiceStatus: String, voiceNames: List<String>, systemVoiceName: String, onSystemVoice: (String) -> Unit, onVoiceProfile: (String) -> Unit, onVoicePreview: () -> Unit, onWeight: () -> Unit, onBreathing: () -> Unit, onFasting: () -> Unit, composer: Composer, changed: Int, changed1: Int) =
    (@Composable { ProfilePage(lang, onLanguage, age, onAge, context, pad, voiceProfile, voiceStatus, voiceNames, systemVoiceName, onSystemVoice, onVoiceProfile, onVoicePreview, onWeight, onBreathing, onFasting) } as (Composer, Int) -> Unit)(composer, 1)
