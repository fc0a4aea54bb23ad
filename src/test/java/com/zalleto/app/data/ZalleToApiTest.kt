package com.zalleto.app.data

import com.zalleto.stubs.ZalleToStubServer
import java.io.IOException
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * Under Robolectric like the app's other tests: its TLS provider (Conscrypt) is in place before the
 * stand-in makes its TLS context.
 */
@RunWith(RobolectricTestRunner::class)
class ZalleToApiTest {
    private lateinit var server: ZalleToStubServer
    private lateinit var api: ZalleToApi

    @Before
    fun start() {
        server = ZalleToStubServer().apply { start(); trustInThisJvm() }
        api = ZalleToApi("https://localhost:${server.port}/")
    }

    @After
    fun stop() = server.stop()

    @Test
    fun accountWorkspaceInviteJoinAndProfileRoundTrip() = runBlocking {
        val (ownerToken, owner) = api.register(" ada@example.org ", "longpassword", "Ada")
        assertEquals("ada@example.org", owner.email)
        val (signedIn, sameOwner) = api.login("ada@example.org", "longpassword")
        assertEquals(owner, sameOwner)
        assertEquals(owner, api.me(signedIn))

        val workspace = api.createWorkspace(ownerToken, "Crew", "FRIENDS")
        assertEquals(listOf(workspace), api.workspaces(ownerToken))
        assertEquals("OWNER", workspace.role)
        val invite = api.invite(ownerToken, workspace.id, "ben@example.org", "COACH")
        assertEquals("ben@example.org", invite.invitedEmail)

        val (guestToken, _) = api.register("ben@example.org", "anotherpass", "Ben")
        val joined = api.join(guestToken, invite.plaintextInviteToken)
        assertEquals(workspace.id to "COACH", joined.id to joined.role)
        assertEquals(listOf("Ada" to "OWNER", "Ben" to "COACH"), api.members(ownerToken, workspace.id).map { it.displayName to it.role })
        // The invite token is taken once.
        val again = assertThrows(ApiException::class.java) { runBlocking { api.join(guestToken, invite.plaintextInviteToken) } }
        assertEquals(404, again.code)
        // Only owners and admins invite.
        assertEquals(403, assertThrows(ApiException::class.java) { runBlocking { api.invite(guestToken, workspace.id, "x@example.org", "MEMBER") } }.code)

        val profile = api.createProfile(ownerToken, "Mia", 2015, "FEMALE", true)
        val adult = api.createProfile(ownerToken, "Oma", null, "NOT_SPECIFIED", false)
        assertEquals(listOf(profile, adult), api.profiles(ownerToken))
        assertEquals(null, adult.birthYear)
        assertEquals(emptyList<ApiProfile>(), api.profiles(guestToken))
    }

    @Test
    fun errorsCarryTheServersDetail() {
        runBlocking { api.register("cleo@example.org", "longpassword", "Cleo") }
        val wrong = assertThrows(ApiException::class.java) { runBlocking { api.login("cleo@example.org", "wrong-password") } }
        assertEquals(401, wrong.code)
        assertEquals("Invalid email or password", wrong.message)
        assertEquals("Not authenticated", assertThrows(ApiException::class.java) { runBlocking { api.workspaces("made-up") } }.message)
        val blank = assertThrows(IOException::class.java) { runBlocking { ZalleToApi(" ").me("token") } }
        assertTrue(blank.message!!.contains("zalletoApiBaseUrl"))
    }
}
