/*
 * Runs ZalleToApi against a new stub server for each test, trusted in this JVM and stopped
 * afterward. The API calls suspend, so each one is wrapped in runBlocking, and assertThrows
 * catches what the blocked call throws.
 */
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
        // No port is given here, unlike in Stubs, and the client is then pointed at whatever port
        // the server reports.
        server = ZalleToStubServer().apply { start(); trustInThisJvm() }
        api = ZalleToApi("https://localhost:${server.port}/")
    }

    @After
    fun stop() = server.stop()

    @Test
    fun errorsCarryTheServersDetail() {
        runBlocking { api.register("cleo@example.org", "longpassword", "Cleo") }
        val wrong = assertThrows(ApiException::class.java) { runBlocking { api.login("cleo@example.org", "wrong-password") } }
        assertEquals(401, wrong.code)
        assertEquals("Invalid email or password", wrong.message)
        // A token the server never issued is refused as well, with the server's detail as the
        // message.
        assertEquals("Not authenticated", assertThrows(ApiException::class.java) { runBlocking { api.workspaces("made-up") } }.message)
        val blank = assertThrows(IOException::class.java) { runBlocking { ZalleToApi(" ").me("token") } }
        // With a blank base URL the failure is an IOException whose message names the setting to
        // fill in.
        assertTrue(blank.message!!.contains("zalletoApiBaseUrl"))
    }
}
