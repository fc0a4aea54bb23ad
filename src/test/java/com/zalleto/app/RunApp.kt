/*
 * Starts in the app's default language by passing null, so no language is stored before launch.
 * For each tap text it prefers the first node with that text that takes clicks, else the first
 * node with the text at all, scrolls when it can, clicks and lets a second of test-clock time
 * pass. Native graphics mode makes the drawn screenshot carry rendered pixels.
 */
package com.zalleto.app

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import java.io.File
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * The start command: runs the app as MainActivity under Robolectric, taps the texts given in
 * -Dtaps (separated by "|") one after another, prints every text on the screen and what was
 * spoken, and draws the screen to target/screen.png.
 *
 *     mvn -Pstubs test -Dtest=RunApp -Dtaps="Plan|Krafttraining"
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class RunApp : AppTest(startLanguage = null) {
    @Test
    fun run() {
        speechReady()
        // A missing property gives an empty string and blank pieces are dropped, so with no taps
        // the start screen is printed.
        System.getProperty("taps").orEmpty().split("|").filter { it.isNotBlank() }.forEach { text ->
            println("TAP: $text")
            val clickable = rule.onAllNodes(hasText(text) and hasClickAction()).fetchSemanticsNodes()
            val node = if (clickable.isNotEmpty()) rule.onAllNodes(hasText(text) and hasClickAction())[0] else rule.onAllNodes(hasText(text))[0]
            // performScrollTo throws for a node outside any scrollable container; that failure is
            // ignored and the click still happens.
            runCatching { node.performScrollTo() }
            node.performClick()
            // Moving the test clock on lets animations and delayed work from the tap finish before
            // the next tap.
            rule.mainClock.advanceTimeBy(1_000)
            rule.waitForIdle()
        }
        val view = rule.activity.window.decorView
        val image = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        // The bitmap has the decor view's size, so the whole window is drawn into it.
        view.draw(Canvas(image))
        File("target/screen.png").outputStream().use { image.compress(Bitmap.CompressFormat.PNG, 100, it) }
        fun walk(node: SemanticsNode) {
            if (node.config.contains(SemanticsProperties.Text)) println("TEXT: " + node.config[SemanticsProperties.Text].joinToString())
            if (node.config.contains(SemanticsProperties.EditableText)) println("FIELD: " + node.config[SemanticsProperties.EditableText])
            node.children.forEach(::walk)
        }
        // The unmerged tree prints each text on its own node instead of folded into a parent's
        // merged text.
        walk(rule.onRoot(useUnmergedTree = true).fetchSemanticsNode())
        spoken().forEach { println("SPOKEN: $it") }
    }
}
