/*
 * Drives the legal chat as a guest: blank input, replies in order, the three-message limit with
 * its login dialog, and the retry offered under a fallback reply. send replaces the field's text
 * and taps the last clickable node. texts reads the text of every node in semantics order, which
 * the order check takes as top to bottom. server.setAgentFallback switches the kind of reply the
 * server gives between sends.
 */
package com.privonix.app

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/** Issue 11: the legal chat. */
@RunWith(AndroidJUnit4::class)
class LegalChatTest : ScreenTest<LegalChatActivity>() {
    @Before fun setUp() {
        scenario = ActivityScenario.launch(LegalChatActivity::class.java)
    }

    private fun send(text: String) {
        // The text is replaced rather than typed, so anything left in the field by an earlier send
        // does not join the new message.
        compose.onNode(hasSetTextAction()).performTextReplacement(text)
        // The send button is the last clickable node (back, retry buttons and the field come first).
        compose.onAllNodes(hasClickAction()).onLast().performClick()
    }

    /** The texts on screen, top to bottom. */
    private fun texts() = compose.onAllNodes(hasText("", substring = true)).fetchSemanticsNodes()
        .mapNotNull { n -> n.config.getOrNull(SemanticsProperties.Text)?.joinToString() }

    @Test fun guestGetsRepliesInOrderThenTheLimitDialogOpensLogin() {
        // Input that is only spaces must not be sent, so no reply may appear.
        send("   ")
        compose.waitForIdle()
        assertTrue(texts().none { it.startsWith("You asked") })

        send("What is a notice period?")
        waitForText("You asked: \"What is a notice period?\"", substring = true)
        send("How is severance paid?")
        waitForText("You asked: \"How is severance paid?\"", substring = true)
        val t = texts()
        // indexOfFirst returns -1 for a missing text, which the all >= 0 check catches. sorted
        // equals order only if each text appears after the one before it.
        val order = listOf("What is a notice period?", "You asked: \"What is a notice period?\"",
            "How is severance paid?", "You asked: \"How is severance paid?\"").map { s -> t.indexOfFirst { it.startsWith(s) } }
        assertEquals(order.sorted(), order)
        assertTrue(order.all { it >= 0 })

        send("Third question")
        waitForText("You asked: \"Third question\"", substring = true)
        send("Fourth question")
        // A guest's fourth message gets the limit dialog instead of a reply.
        waitForText("Guest limit of 3 messages reached", substring = true)
        compose.onNodeWithText("Giriş Yap").performClick()
        assertEquals(LoginActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
    }

    @Test fun fallbackReplyGetsRetryThatResendsTheText() {
        server.setAgentFallback(true)
        send("Tenancy deposit")
        waitForText("↻ Tekrar Dene", substring = true)
        // Fallback is turned off before Retry, so the resent text gets a normal reply.
        server.setAgentFallback(false)
        compose.onNodeWithText("↻ Tekrar Dene • Retry").performClick()
        // The resent text gets its own (non-fallback) reply below the first.
        compose.waitUntil(10_000) { texts().count { it.startsWith("You asked: \"Tenancy deposit\"") } == 2 }
    }
}
