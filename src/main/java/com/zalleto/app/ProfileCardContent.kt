/*
 * Renders two Compose card bodies for the account screen, plus a suspend helper that creates a
 * person profile. ProfileCardContent switches on user. With no user it shows a sign-in or register
 * form whose button calls the API, saves the token and loads workspaces, profiles and members;
 * with a user it offers refresh and sign-out. PersonProfileCardContent lists the loaded profiles
 * and collects a new one, handing submission to submitProfile, which creates it and reloads the
 * page state. Both classes write into MutableState handles passed in by the caller, so every write
 * updates whatever else reads those states, and the loading flag disables the buttons while a
 * request runs.
 */
package com.zalleto.app

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.Spring
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.scaleIn
import androidx.compose.animation.scaleOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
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
 * Holds no state of its own: every field is a MutableState passed in, so the sign-in, refresh and
 * sign-out handlers write straight into state the caller also holds. lang selects the text tx
 * returns for each key.
 */
internal class ProfileCardContent(
    private val lang: String,
    private val scope: CoroutineScope,
    private val store: SessionStore,
    private val user: MutableState<ApiUser?>,
    private val registerMode: MutableState<Boolean>,
    private val displayName: MutableState<String>,
    private val email: MutableState<String>,
    private val password: MutableState<String>,
    private val loading: MutableState<Boolean>,
    private val api: ZalleToApi,
    private val token: MutableState<String?>,
    private val workspaces: MutableState<List<ApiWorkspace>>,
    private val profiles: MutableState<List<ApiProfile>>,
    private val selectedWorkspace: MutableState<Int?>,
    private val members: MutableState<List<ApiMember>>,
    private val message: MutableState<String?>,
    private val error: MutableState<String?>
) {
    /**
     * Declared as an extension on ColumnScope so it can be called from inside a column's content
     * lambda; the body still places its own padded Column with 9 dp spacing.
     */
    @Composable
    operator fun ColumnScope.invoke() {
            Column(
                modifier = Modifier.padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(9.dp),
                horizontalAlignment = Alignment.Start
            ) {
                // The branch depends on user alone: null shows the auth form and any non-null user
                // shows the signed-in view, so setting or clearing user.value is what switches the
                // card.
                if (user.value == null) {
                    Text(
                        text = tx(lang, if (registerMode.value) "createAccount" else "signIn"),
                        fontWeight = FontWeight.Bold,
                        style = MaterialTheme.typography.titleLarge
                    )
                    // The call sign field exists only in register mode; its text stays in
                    // displayName when the mode is toggled off, so it reappears on switching back.
                    if (registerMode.value) {
                        OutlinedTextField(
                            value = displayName.value,
                            onValueChange = { displayName.value = it },
                            modifier = Modifier.fillMaxWidth(),
                            label = { Text(tx(lang, "callSign")) },
                            singleLine = true)
                    }
                    OutlinedTextField(
                        value = email.value,
                        onValueChange = { email.value = it },
                        modifier = Modifier.fillMaxWidth(),
                        label = { Text(tx(lang, "email")) },
                        singleLine = true)
                    // PasswordVisualTransformation only masks what is drawn; password.value still
                    // holds the plain text until a successful sign-in or a sign-out clears it.
                    OutlinedTextField(
                        value = password.value,
                        onValueChange = { password.value = it },
                        modifier = Modifier.fillMaxWidth(),
                        visualTransformation = PasswordVisualTransformation(),
                        label = { Text(tx(lang, "password")) },
                        singleLine = true)
                    // Enabled only when idle, with non-blank email and password, plus a non-blank
                    // call sign in register mode; for example, register mode with an empty call
                    // sign keeps it disabled.
                    Button(
                        onClick = {
                            scope.launch {
                                // loading goes true before the request and back to false in
                                // finally, so the button stays disabled and shows the spinner for
                                // the whole call, whether it succeeds or throws.
                                loading.value = true
                                error.value = null
                                try {
                                    // registerMode is read when the coroutine runs, not when the
                                    // button was drawn. Email and display name are trimmed, while
                                    // the password is sent as typed. The result is used as a pair:
                                    // first is the token, second the user.
                                    val authResponse = if (registerMode.value) {
                                        api.register(
                                            email = email.value.trim(),
                                            password = password.value,
                                            displayName = displayName.value.trim()
                                        )
                                    } else {
                                        api.login(
                                            email = email.value.trim(),
                                            password = password.value
                                        )
                                    }
                                    // The token is stored and published before the workspaces
                                    // load, so if a later call throws, the user is already signed
                                    // in and only error shows the failure.
                                    store.save(authResponse.first)
                                    token.value = authResponse.first
                                    user.value = authResponse.second
                                    // The password is wiped only on success; after a failed
                                    // attempt it stays in the field for a retry.
                                    password.value = ""
                                    message.value = tx(lang, "signedIn")
                                    // The full workspace list is stored, then the first workspace,
                                    // if any, becomes the selection and its profiles and members
                                    // are fetched. With an empty list, selectedWorkspace, profiles
                                    // and members keep whatever values they held.
                                    api.workspaces(authResponse.first)
                                        .also { workspaces.value = it }
                                        .firstOrNull()
                                        ?.let { workspace ->
                                            selectedWorkspace.value = workspace.id
                                            profiles.value = api.profiles(authResponse.first)
                                            members.value = api.members(
                                                authResponse.first,
                                                workspace.id
                                            )
                                        }
                                } catch (exception: Exception) {
                                    // Any exception from register, login or the later loads ends
                                    // up here; its message is shown, or the authFailed text when
                                    // the message is null.
                                    error.value =
                                        exception.message ?: tx(lang, "authFailed")
                                } finally {
                                    loading.value = false
                                }
                            }
                        },
                        modifier = Modifier.fillMaxWidth(),
                        enabled = !loading.value && email.value.isNotBlank() && password.value.isNotBlank() && (!registerMode.value || displayName.value.isNotBlank())
                    ) {
                        // Swaps the label for an 18 dp spinner while loading. The incoming content
                        // fades in over 140 ms and springs up from 82% scale; the outgoing one
                        // fades and shrinks to 82% over 100 ms.
                        AnimatedContent(
                            targetState = loading.value,
                            transitionSpec = {
                                fadeIn(animationSpec = tween(140)) + scaleIn(
                                    initialScale = .82f,
                                    animationSpec = spring(
                                        stiffness = Spring.StiffnessMedium,
                                        dampingRatio = Spring.DampingRatioLowBouncy
                                    )
                                ) togetherWith fadeOut(animationSpec = tween(100)) + scaleOut(
                                    targetScale = .82f,
                                    animationSpec = tween(
                                        100,
                                        easing = FastOutSlowInEasing
                                    )
                                )
                            },
                            label = "auth-submit-label"
                        ) { isLoading ->
                            if (isLoading) CircularProgressIndicator(
                                modifier = Modifier.size(18.dp),
                                strokeWidth = 2.dp
                            ) else Text(text = if (registerMode.value) tx(lang, "register") else tx(lang, "signIn"))
                        }
                    }
                    // Flips between sign-in and register and clears any error left over from the
                    // other mode; the field contents are kept.
                    TextButton(onClick = {
                        registerMode.value = !registerMode.value
                        error.value = null
                    }) {
                        // The new label slides in from a third of its height below while the old
                        // one slides a third of its height upward, fading over 120 ms and 60 ms
                        // respectively.
                        AnimatedContent(
                            targetState = registerMode.value,
                            transitionSpec = {
                                (fadeIn(animationSpec = tween(120)) + slideInVertically { it / 3 }) togetherWith (fadeOut(
                                    animationSpec = tween(60)
                                ) + slideOutVertically { -it / 3 })
                            },
                            label = "auth-mode-label"
                        ) {
                            // true means register mode, so the prompt offers the way back to
                            // sign-in (haveAccount); false shows noAccount.
                            Text(
                                text = if (it) tx(lang, "haveAccount") else tx(
                                    lang,
                                    "noAccount"
                                )
                            )
                        }
                    }
                    Text(
                        text = tx(lang, "passwordPrivacy"),
                        color = muted,
                        style = MaterialTheme.typography.bodySmall
                    )
                } else {
                    // user.value is non-null in this branch because of the check above.
                    Text(
                        text = user.value!!.displayName,
                        fontWeight = FontWeight.Bold,
                        style = MaterialTheme.typography.titleLarge
                    )
                    Text(text = user.value!!.email, color = muted)
                    OutlinedButton(
                        onClick = {
                            scope.launch {
                                loading.value = true
                                error.value = null
                                // With no token the let block is skipped, so no request is made
                                // and no synced message appears, though loading still flips on and
                                // off.
                                try {
                                    // Reload the account and the selected workspace
                                    token.value?.let { currentToken ->
                                        user.value = api.me(currentToken)
                                        val loadedWorkspaces = api.workspaces(currentToken)
                                        workspaces.value = loadedWorkspaces
                                        // An existing selection is kept, and only when none is set
                                        // does the first loaded workspace's id take its place. If
                                        // both are null, profiles and members are left unchanged.
                                        val workspaceId = selectedWorkspace.value ?: loadedWorkspaces.firstOrNull()?.id
                                        selectedWorkspace.value = workspaceId
                                        if (workspaceId != null) {
                                            profiles.value = api.profiles(currentToken)
                                            members.value = api.members(currentToken, workspaceId)
                                        }
                                        message.value = tx(lang, "synced")
                                    }
                                } catch (exception: Exception) {
                                    // Same fallback as sign-in: the exception message, or else the
                                    // authFailed text.
                                    error.value =
                                        exception.message ?: tx(lang, "authFailed")
                                } finally {
                                    loading.value = false
                                }
                            }
                        },
                        modifier = Modifier.fillMaxWidth(),
                        enabled = !loading.value
                    ) {
                        Text(text = tx(lang, "refresh"))
                    }
                    // Sign-out clears the stored token, all loaded lists and the selected
                    // workspace, but the email field keeps its text.
                    TextButton(onClick = {
                        store.clear()
                        token.value = null
                        user.value = null
                        workspaces.value = emptyList()
                        selectedWorkspace.value = null
                        profiles.value = emptyList()
                        members.value = emptyList()
                        password.value = ""
                        message.value = tx(lang, "signedOut")
                    }) { Text(tx(lang, "signOut")) }
                }
            }
    }
}

/**
 * Card content for the person profiles: the card's content lambda calls invoke with its
 * ColumnScope, as for the account card.
 */
internal class PersonProfileCardContent(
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
) {
    /**
     * Draws the profile list followed by the creation form in one Column with 8 dp spacing.
     */
    @Composable
    operator fun invoke(cardScope: ColumnScope) {
        Column(Modifier.padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            // Each profile becomes one line of parts joined by " · ": the name, the birth year or
            // the yearNotSet text when it is null, the sex label, and the minor label only for
            // minors. For example, an adult born in 1990 shows name · 1990 · sex label.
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
            // Keeps only digits, and at most four of them: typing 19a84x5 stores 1984.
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
                // The three sex codes are fixed strings. A chip is selected when its code equals
                // profileSex, and enumLabel gives each code its shown label.
                listOf("NOT_SPECIFIED", "FEMALE", "MALE").forEach { sex ->
                    FilterChip(
                        selected = profileSex.value == sex,
                        onClick = { profileSex.value = sex },
                        label = { lang.sexChipLabel(sex) }
                    )
                }
            }
            // Enabled only when idle with a non-blank name; a minor also needs exactly four
            // birth-year digits, so 198 keeps it disabled for a minor but not for an adult. The
            // submit block is handed to launchRequest together with loading, error and message.
            Button(
                onClick = {
                    launchRequest(scope, lang, loading, error, message) {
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

/**
 * Creates the profile (an empty birth year is sent as null), clears the form and reloads what the
 * page shows.
 */
internal suspend fun submitProfile(
    api: ZalleToApi,
    lang: String,
    token: MutableState<String?>,
    profileName: MutableState<String>,
    birthYear: MutableState<String>,
    profileSex: MutableState<String>,
    profileMinor: MutableState<Boolean>,
    user: MutableState<ApiUser?>,
    workspaces: MutableState<List<ApiWorkspace>>,
    profiles: MutableState<List<ApiProfile>>,
    selectedWorkspace: MutableState<Int?>,
    members: MutableState<List<ApiMember>>,
    message: MutableState<String?>,
) {
    // The name is trimmed and the birth year parsed with toIntOrNull, so an empty field sends null
    // and 1984 sends 1984. token.value must be non-null here, or !! throws before any request is
    // made.
    api.createProfile(token.value!!, profileName.value.trim(), birthYear.value.toIntOrNull(), profileSex.value, profileMinor.value)
    // Only the name, birth year and minor flag are reset, so profileSex keeps its choice for the
    // next profile. The reset runs after createProfile returns, so a failed create leaves the form
    // filled.
    profileName.value = ""
    birthYear.value = ""
    profileMinor.value = false
    // The refresh runs after the form reset and before the success message, so message is set only
    // when both the create and the refresh return.
    profileRefresh(api, token.value, user, workspaces, profiles, selectedWorkspace, members)
    message.value = tx(lang, "profileCreated")
}

/**
 * Each of these small composables emits a Text for the language string it extends, so the label
 * slots can call lang.profileNameLabel() and the like.
 */
@Composable
private fun String.profileNameLabel() = Text(tx(this, "profileName"))

@Composable
private fun String.profileBirthYearLabel() = Text(tx(this, "birthYear"))

/**
 * Shows enumLabel's text for the given sex code in the chip's label slot.
 */
@Composable
private fun String.sexChipLabel(sex: String) = Text(enumLabel(this, sex))

@Composable
private fun String.profileSubmitLabel() = Text(tx(this, "createProfile"))
