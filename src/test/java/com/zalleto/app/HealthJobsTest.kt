/*
 * Drives the Health and Community tabs through AppTest's helpers and checks the screen afterward.
 * The permission test reads the request Robolectric recorded for the activity, answers it by hand
 * on the UI thread and settles before reading the status. The reading test marks speech ready
 * first so Read aloud has an engine, and the community test follows the create button as the name
 * field changes.
 */
package com.zalleto.app

import android.content.pm.PackageManager
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class HealthJobsTest : AppTest() {
    @Test
    fun connectRequestsTheHealthPermissionsAndTheAnswerSetsTheStatus() {
        tab("Health")
        rule.onNodeWithText("Not connected.").assertExists()
        tap("Connect Health Connect")
        // Robolectric's shadow activity keeps the last permission request, including the request
        // code the result callback must carry back.
        val request = shadowOf(rule.activity).lastRequestedPermission
        assertEquals(healthPermissions, request.requestedPermissions.toSet())
        // Only the step-reading permission is granted and all others denied, so exactly one is
        // granted, which the status is expected to show as 1/2.
        val answers = request.requestedPermissions.map {
            if (it == "android.permission.health.READ_STEPS") PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        }
        // The answer is written outside composition, so settle applies it before the text is
        // checked.
        rule.runOnUiThread { rule.activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, answers.toIntArray()) }
        settle()
        rule.onNodeWithText("Partly connected: 1/2").assertExists()
    }

    @Test
    fun eachWellnessPageOpensAndAnExerciseIsReadAloud() {
        speechReady()
        tab("Health")
        tap("Weight")
        rule.onNodeWithText(tx("EN", "weightGuide1")).assertExists()
        rule.onNodeWithContentDescription("Back").performClick()
        tap("Breathing exercises")
        tap("Read aloud")
        assertTrue(spoken().last().startsWith("Belly breathing. Rest a hand on your belly."))
        rule.onNodeWithContentDescription("Back").performClick()
        tap("Fasting")
        rule.onNodeWithText(tx("EN", "fastingGuide1")).assertExists()
    }

    @Test
    fun aCommunityIsCreatedAndListedButNotWithABlankName() {
        tab("Community")
        val create = rule.onNode(hasText("Create community") and hasClickAction())
        create.assertIsNotEnabled()
        // A name of only spaces keeps the button disabled, so the rule is on blank text, not just
        // empty text.
        type("Community name", "  ")
        create.assertIsNotEnabled()
        type("Community name", "Night shift")
        create.assertIsEnabled()
        create.performClick()
        rule.onNodeWithText("Night shift").assertExists()
        assertFalse(shows("No communities yet."))
    }
}
