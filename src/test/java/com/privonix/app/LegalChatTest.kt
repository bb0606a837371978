package com.privonix.app

import android.os.Looper
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/** Issue 11: the legal chat. */
@RunWith(AndroidJUnit4::class)
class LegalChatTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val server = TestBackend.start()
    private val app get() = ApplicationProvider.getApplicationContext<PrivonixApp>()
    private var scenario: ActivityScenario<LegalChatActivity>? = null

    @Before fun setUp() {
        server.reset()
        app.tokenManager.clearTokens()
        scenario = ActivityScenario.launch(LegalChatActivity::class.java)
    }

    @After fun tearDown() {
        scenario?.close()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun waitForText(text: String) = compose.waitUntil(10_000) {
        compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
    }

    private fun send(text: String) {
        compose.onNode(hasSetTextAction()).performTextReplacement(text)
        // The send button is the last clickable node (back, retry buttons and the field come first).
        compose.onAllNodes(hasClickAction()).onLast().performClick()
    }

    /** The texts on screen, top to bottom. */
    private fun texts() = compose.onAllNodes(hasText("", substring = true)).fetchSemanticsNodes()
        .mapNotNull { n -> n.config.getOrNull(SemanticsProperties.Text)?.joinToString() }

    @Test fun guestGetsRepliesInOrderThenTheLimitDialogOpensLogin() {
        send("   ")
        compose.waitForIdle()
        assertTrue(texts().none { it.startsWith("You asked") })

        send("What is a notice period?")
        waitForText("You asked: \"What is a notice period?\"")
        send("How is severance paid?")
        waitForText("You asked: \"How is severance paid?\"")
        val t = texts()
        val order = listOf("What is a notice period?", "You asked: \"What is a notice period?\"",
            "How is severance paid?", "You asked: \"How is severance paid?\"").map { s -> t.indexOfFirst { it.startsWith(s) } }
        assertEquals(order.sorted(), order)
        assertTrue(order.all { it >= 0 })

        send("Third question")
        waitForText("You asked: \"Third question\"")
        send("Fourth question")
        waitForText("Guest limit of 3 messages reached")
        compose.onNodeWithText("Giriş Yap").performClick()
        assertEquals(LoginActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
    }

    @Test fun fallbackReplyGetsRetryThatResendsTheText() {
        server.setAgentFallback(true)
        send("Tenancy deposit")
        waitForText("↻ Tekrar Dene")
        server.setAgentFallback(false)
        compose.onNodeWithText("↻ Tekrar Dene • Retry").performClick()
        // The resent text gets its own (non-fallback) reply below the first.
        compose.waitUntil(10_000) { texts().count { it.startsWith("You asked: \"Tenancy deposit\"") } == 2 }
    }
}
