package com.privonix.app

import android.app.Activity
import android.os.Looper
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.robolectric.Shadows.shadowOf
import standin.StandInServer

/**
 * The stand-in backend (stubs/) for tests: started once per JVM on a free 127.0.0.1 port, and the
 * app pointed at it through the "privonix.backend" system property. RetrofitModule reads its base
 * URLs once, so call TestBackend.start() first in each test class's @Before, before anything
 * touches RetrofitModule (or starts an activity).
 */
object TestBackend {
    val server: StandInServer by lazy {
        StandInServer.start(0).also { System.setProperty("privonix.backend", it.baseUrl()) }
    }

    fun start(): StandInServer = server
}

/**
 * What the screen tests share: the compose rule, the stand-in backend reset and signed out before each
 * test, and the screen under test ([scenario], launched by the test) closed after it.
 */
abstract class ScreenTest<A : Activity>(@get:Rule val compose: ComposeTestRule = createEmptyComposeRule()) {
    protected val server = TestBackend.start()
    protected val app: PrivonixApp get() = ApplicationProvider.getApplicationContext()
    protected var scenario: ActivityScenario<A>? = null

    @Before fun resetBackendAndSignOut() {
        server.reset()
        app.tokenManager.clearTokens()
    }

    @After fun closeScreen() {
        scenario?.close()
        afterClose()
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** Runs after the screen is closed, before the main looper is idled. */
    protected open fun afterClose() {}

    /** Waits up to 10 s for [condition]; results come back on the main looper, which only runs when idled. */
    protected fun waitFor(condition: () -> Boolean) =
        compose.waitUntil(10_000) { shadowOf(Looper.getMainLooper()).idle(); condition() }

    protected fun waitForText(text: String, substring: Boolean = false) =
        waitFor { compose.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }
}
