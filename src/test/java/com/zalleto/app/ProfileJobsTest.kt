/*
 * Exercises the Profile tab against the stub server: language and age, registering, signing out
 * and in, workspaces with invites, and person profiles. Answers to account and workspace requests
 * arrive off the main thread, so those steps wait with awaitText instead of asserting at once.
 * Sign-in state is checked through the token kept in the "session" preferences. Each test
 * registers a different e-mail against the one server Stubs starts per JVM.
 */
package com.zalleto.app

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ProfileJobsTest : AppTest() {
    /**
     * A getter, so every read sees the current token; null means signed out.
     */
    private val session get() = prefs("session").getString("token", null)

    /**
     * The field is cleared first because performTextInput adds to the text already there.
     */
    private fun retype(label: String, text: String) {
        rule.onNode(hasText(label) and hasSetTextAction()).performTextClearance()
        type(label, text)
    }

    private fun register(name: String, email: String) {
        // The form may be showing sign-in, so this switches to registering only when that link is
        // present.
        if (shows("No account yet? Register")) tap("No account yet? Register")
        retype("Call sign", name)
        retype("Email", email)
        retype("Password", "longpassword")
        tap("Register")
        awaitText("Signed in.")
    }

    @Test
    fun profileSavesLanguageAndAgeAndPreviewsTheVoice() {
        speechReady()
        tab("Profile")
        tap("Deutsch")
        // After the Deutsch tap the labels are German, so the age field is found by its German
        // label.
        type("Alter", "52")
        tap("Stimme anhören")
        // Language and age are checked in storage, not only on screen.
        assertEquals("DE", prefs(LANGUAGE_PREFS).getString("language", ""))
        assertEquals(52, prefs(PROFILE_PREFS).getInt("age", 0))
        assertEquals("Hallo, ich bin deine Trainerin.", spoken().last())
    }

    @Test
    fun anAccountRegistersSignsOutAndSignsInAgainstTheServer() {
        tab("Profile")
        register("Ada", "ada.account@example.org")
        rule.onNodeWithText("ada.account@example.org").assertExists()
        assertNotNull(session)
        tap("Sign out")
        assertNull(session)
        tap("Have an account? Sign in")
        type("Password", "wrong-password")
        tap("Sign in")
        awaitText("Invalid email or password")
        retype("Password", "longpassword")
        tap("Sign in")
        awaitText("Signed in.")
        assertNotNull(session)
    }

    @Test
    fun aWorkspaceIsCreatedAndASecondAccountJoinsByInvite() {
        tab("Profile")
        register("Ada", "ada.crew@example.org")
        type("Workspace name", "Crew")
        tap("Create workspace")
        awaitText("Workspace created.")
        rule.onNodeWithText("Ada · Owner · Summary").assertExists()
        type("Invitee's email", "ben.crew@example.org")
        tap("Invite")
        awaitText("One-time invite token")
        // Finds the one text node made of exactly 32 lowercase hex characters; single fails if
        // there are none or several.
        val token = rule.onAllNodes(SemanticsMatcher("an invite token") { node ->
            node.config.getOrElse(SemanticsProperties.Text) { emptyList() }.any { it.text.matches(Regex("[0-9a-f]{32}")) }
        }).fetchSemanticsNodes().single().config[SemanticsProperties.Text].single().text

        tap("Sign out")
        register("Ben", "ben.crew@example.org")
        // Ben's account has no workspace on the server yet, so the list starts empty for him.
        rule.onNodeWithText("No workspaces on the server yet.").assertExists()
        // Ada's workspace is no longer selected, so a refresh asks only for Ben's own.
        tap("Refresh")
        awaitText("Synced.")
        type("Invite token", token)
        tap("Join workspace")
        awaitText("Ben · Member · Summary")
        rule.onNodeWithText("Family · Member · Summary").assertExists()
        rule.onNodeWithText("Ada · Owner · Summary").assertExists()
    }

    @Test
    fun aPersonProfileIsCreatedAndListed() {
        tab("Profile")
        register("Ada", "ada.family@example.org")
        type("Name", "Mia")
        // The first toggle marks the person as a minor, as the listed row later shows.
        rule.onAllNodes(isToggleable())[0].performScrollTo().performClick()
        // A minor needs the full birth year before the profile can be sent.
        type("Birth year", "201")
        rule.onNode(hasText("Create profile") and hasClickAction()).assertIsNotEnabled()
        // Typing appends, so "201" plus "5" gives the full year 2015.
        type("Birth year", "5")
        rule.onNode(hasText("Create profile") and hasClickAction()).assertIsEnabled()
        tap("Create profile")
        awaitText("Profile created.")
        rule.onNodeWithText("Mia · 2015 · Not specified · minor").assertExists()
        // Checks the server's own record as well, through the stub's list of profiles for that
        // account.
        assertEquals(listOf("Mia"), Stubs.server!!.profileNames("ada.family@example.org"))
    }
}
