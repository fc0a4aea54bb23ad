package com.zalleto.app

import android.content.Context
import android.os.Looper
import androidx.compose.runtime.snapshots.Snapshot
import android.speech.tts.TextToSpeech
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.AndroidComposeUiTestEnvironment
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ApplicationProvider
import com.zalleto.stubs.ZalleToStubServer
import java.net.BindException
import java.net.URL
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import org.junit.Rule
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowTextToSpeech

/** The stand-in servers, started once per test JVM on the port the build points the app at (-Pstubs). */
object Stubs {
    val server: ZalleToStubServer? by lazy {
        val port = URL(BuildConfig.API_BASE_URL).port
        ZalleToStubServer(port).apply {
            trustInThisJvm()
            // A second Robolectric sandbox in the same JVM finds the first one's server running.
            try { start() } catch (e: BindException) { return@lazy null }
        }
    }
}

/**
 * The compose test runs the app's coroutines on an unconfined dispatcher, so after
 * `withContext(Dispatchers.IO)` the rest of a request (its state writes, and the recompositions they
 * wake) ran on the IO thread, racing the main thread's frames. The app's own dispatcher resumes on
 * the main thread; this points the test's frame-deferring interceptor (compose-ui-test 1.7) at
 * Dispatchers.Main.immediate, which does the same.
 */
@OptIn(ExperimentalTestApi::class)
private fun resumeOnMainThread(rule: AndroidComposeTestRule<*, *>) {
    fun Any.field(owner: Class<*>, name: String) = owner.getDeclaredField(name).apply { isAccessible = true }
    val environment = rule.field(AndroidComposeTestRule::class.java, "environment").get(rule)!!
    val clock = environment.field(AndroidComposeUiTestEnvironment::class.java, "frameClock").get(environment)!!
    val interceptor = clock.field(clock.javaClass, "frameDeferringInterceptor").get(clock)!!
    interceptor.field(interceptor.javaClass, "parentDispatcher").set(interceptor, Dispatchers.Main.immediate)
}

/** MainActivity under Robolectric with the stand-ins up, started in [startLanguage] (null: the app's default). */
abstract class AppTest(private val startLanguage: String? = "EN") {
    @get:Rule(order = 0)
    val setup = object : ExternalResource() {
        override fun before() {
            if (BuildConfig.API_BASE_URL.isNotBlank()) Stubs.server
            startLanguage?.let { prefs(LANGUAGE_PREFS).edit().putString("language", it).commit() }
            beforeStart()
        }
    }

    /** Runs before MainActivity starts. */
    open fun beforeStart() {}

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<MainActivity>().also(::resumeOnMainThread)

    fun prefs(name: String) = ApplicationProvider.getApplicationContext<Context>().getSharedPreferences(name, Context.MODE_PRIVATE)

    fun tab(label: String) = rule.onNode(hasText(label) and SemanticsMatcher.expectValue(SemanticsProperties.Role, Role.Tab)).performClick()

    /** Taps the control showing [text] (the first enabled one that takes clicks), scrolled into view, waiting until there is one. */
    fun tap(text: String) {
        val control = hasText(text) and hasClickAction() and isEnabled()
        rule.waitUntil(10_000) { settle(); rule.onAllNodes(control).fetchSemanticsNodes().isNotEmpty() }
        rule.onAllNodes(control)[0].performScrollTo().performClick()
        rule.waitForIdle()
    }

    fun type(label: String, text: String) = rule.onNode(hasText(label) and hasSetTextAction()).performScrollTo().performTextInput(text)

    fun shows(text: String) = rule.onAllNodes(hasText(text)).fetchSemanticsNodes().isNotEmpty()

    /**
     * Applies state written outside a composition (a result callback, an answer from another
     * thread). Compose sends these apply notifications from a dispatcher it starts once per process;
     * Robolectric's looper reset between tests can leave that one stalled.
     */
    fun settle() {
        Snapshot.sendApplyNotifications()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Waits for work off the main thread (the stand-in's answers) to show [text]. */
    fun awaitText(text: String) = rule.waitUntil(10_000) { settle(); shows(text) }

    /** The device's text-to-speech engine finishes starting, with voices for the app's languages. */
    fun speechReady() {
        listOf(Locale.US, Locale.GERMANY, Locale("ru", "RU")).forEach(ShadowTextToSpeech::addLanguageAvailability)
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).onInitListener.onInit(TextToSpeech.SUCCESS)
        settle()
    }

    fun spoken(): List<String> = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).spokenTextList
}
