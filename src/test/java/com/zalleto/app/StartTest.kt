/*
 * Opens the app in English and visits each bottom-bar tab in turn, ending on Home, checking every
 * page by a text only it shows.
 */
package com.zalleto.app

import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.onNodeWithText
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest : AppTest() {
    @Test
    fun startsOnDriverHomeAndTheBottomBarReachesEveryTopPage() {
        // The start page is the driver home, checked before any tab is tapped.
        rule.onNodeWithText("Driver mobility").assertIsDisplayed()
        tab("Plan"); rule.onNodeWithText("Days done: 0/7").assertIsDisplayed()
        tab("Health"); rule.onNodeWithText("Connect Health Connect").assertIsDisplayed()
        tab("Community"); rule.onNodeWithText("No communities yet.").assertIsDisplayed()
        tab("Profile"); rule.onNodeWithText("Coach voice").assertIsDisplayed()
        tab("Driver"); rule.onNodeWithText("Preview coach").assertExists()
        tab("Home"); rule.onNodeWithText("Driver mobility").assertIsDisplayed()
    }
}
