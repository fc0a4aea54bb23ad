/*
 * Tests the in-app update against a stub server that offers an APK file written before the
 * activity starts. beforeStart writes the file and hands it to the server, so the app finds an
 * update without any tap; offerNoMore withdraws it after each test so later tests in the JVM see
 * none. One test goes through the install-permission screen, the download and the handoff to the
 * installer; the other changes the file after the manifest is read and expects the hash check to
 * refuse it.
 */
package com.zalleto.app

import android.content.Intent
import android.provider.Settings
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import java.io.File
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class UpdateTest : AppTest() {
    private val apk = File("target/update-test/release-21.apk")
    /**
     * A fixed repeating byte pattern lets the downloaded copy be compared byte for byte, and its
     * reverse has the same length but different bytes.
     */
    private val bytes = ByteArray(50_000) { (it % 251).toByte() }

    override fun beforeStart() {
        apk.parentFile.mkdirs()
        apk.writeBytes(bytes)
        // This has to happen before MainActivity launches, or the app's first update check would
        // find nothing offered.
        Stubs.server!!.apk = apk
    }

    @After
    fun offerNoMore() {
        Stubs.server!!.apk = null
    }

    private val downloaded get() = File(rule.activity.cacheDir, "updates/3afit-21.apk")

    @Test
    fun aNewerVersionIsDownloadedVerifiedAndHandedToTheInstaller() {
        awaitText("Update available: 1.0.21")
        rule.onNodeWithText("Release 21").assertExists()
        // Without the permission to install packages, Install asks for it first.
        rule.onNodeWithText("Install").performClick()
        // nextStartedActivity takes the oldest intent from Robolectric's queue of started
        // activities, so each read gets a new one, or null when none was started.
        val settings = shadowOf(rule.activity.application).nextStartedActivity
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.action)
        assertEquals("package:com.zalleto.driver.direct", settings.dataString)

        shadowOf(rule.activity.packageManager).setCanRequestPackageInstalls(true)
        rule.onNodeWithText("Install").performClick()
        // Waits for the Install button to disappear, taken as the download and its check having
        // ended.
        rule.waitUntil(10_000) { settle(); !shows("Install") }
        val installer = shadowOf(rule.activity.application).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, installer.action)
        assertEquals("application/vnd.android.package-archive", installer.type)
        assertEquals("content://com.zalleto.driver.direct.fileprovider/updates/3afit-21.apk", installer.dataString)
        assertArrayEquals(bytes, downloaded.readBytes())
    }

    @Test
    fun anApkThatDoesNotMatchTheManifestsSha256IsRefused() {
        awaitText("Update available: 1.0.21")
        // The server's file changes after the manifest was read.
        apk.writeBytes(bytes.reversedArray())
        shadowOf(rule.activity.packageManager).setCanRequestPackageInstalls(true)
        rule.onNodeWithText("Install").performClick()
        awaitText("Downloaded APK SHA-256 does not match the release manifest.")
        assertNull(shadowOf(rule.activity.application).nextStartedActivity)
        // Nothing is handed to the installer and the rejected file is not left in the cache.
        assertFalse(downloaded.exists())
    }
}
