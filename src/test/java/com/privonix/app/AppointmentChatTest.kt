/*
 * Exercises the lawyer chat screen: sending as a signed-in user, the guest countdown and its
 * expiry dialog, and a send the server refuses. chat launches the activity with extras added by a
 * lambda. send types into the only text field, taps the last clickable node that is not the field,
 * and waits for the field to clear. The compose rule runs on a StandardTestDispatcher, and
 * afterClose advances one frame so a closed screen's cancelled coroutines finish before the next
 * test. Appointments are seeded on the server, or created through its API, so message and id
 * checks run against records it holds.
 */
package com.privonix.app

import android.content.Intent
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.privonix.app.data.api.GuestAppointmentRequest
import com.privonix.app.data.api.RetrofitModule
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.test.StandardTestDispatcher
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Issue 16: the appointment chat with a lawyer. */
@RunWith(AndroidJUnit4::class)
// A standard test dispatcher resumes the screen's coroutines on the main thread, as in the app
// (the default one resumes them on the IO thread, where a Toast cannot be made).
@OptIn(ExperimentalTestApi::class)
class AppointmentChatTest : ScreenTest<AppointmentChatActivity>(createEmptyComposeRule(StandardTestDispatcher())) {
    // Runs the closed screen's cancelled coroutines, which would otherwise keep the next test busy.
    override fun afterClose() = compose.mainClock.advanceTimeByFrame()

    /**
     * The lambda runs with the Intent as its receiver, so callers write putExtra directly inside
     * the braces.
     */
    private fun chat(intent: Intent.() -> Unit) {
        scenario = ActivityScenario.launch(Intent(app, AppointmentChatActivity::class.java).apply(intent))
    }

    /** Types and sends text, then waits until the field is cleared, which follows a sent message. */
    private fun send(text: String) {
        compose.onNode(hasSetTextAction()).performTextInput(text)
        // The send button is taken to be the last clickable node other than the field; a new
        // clickable placed after it would receive this tap instead.
        compose.onAllNodes(hasClickAction() and !hasSetTextAction()).onLast().performClick()
        // Waits up to 10 s until no field still holds the sent text; a failed send keeps the text,
        // so such a send makes this wait time out.
        compose.waitUntil(10_000) { compose.onAllNodes(hasSetTextAction() and hasText(text)).fetchSemanticsNodes().isEmpty() }
    }

    @Test fun signedInSendsTwoMessagesInOrder() {
        val id = server.seedAppointment("demo@example.com", "lw-tr-2", "2030-01-01T10:00:00Z", "chat")
        app.tokenManager.saveTokens(server.tokenFor("demo@example.com"), null)
        chat { putExtra("appointment_id", id) }
        waitForText("Mehmet Kaya")
        send("Hello, I have a question")
        send("About my contract")
        // Both messages must have reached the server, in the order they were sent.
        assertEquals(listOf("Hello, I have a question", "About my contract"), server.messages(id))
        // The earlier message must be drawn higher, with a smaller top in root coordinates than
        // the later one.
        val shown = compose.onAllNodesWithText("Hello, I have a question").fetchSemanticsNodes().single().boundsInRoot.top
        assertTrue(shown < compose.onAllNodesWithText("About my contract").fetchSemanticsNodes().single().boundsInRoot.top)
    }

    @Test fun guestSeesTimeLeftThenExpiryDialogOpensLogin() {
        // The guest appointment is created through the app's own API, so its id and guest token
        // are ones the server accepts.
        val guest = runBlocking { RetrofitModule.userDashboardApi.createGuestAppointment(GuestAppointmentRequest("lw-tr-1", "chat")) }.body()!!
        chat {
            putExtra("appointment_id", guest.appointment_id)
            putExtra("is_guest", true)
            putExtra("guest_token", guest.guest_token)
            // With two seconds the countdown starts at 0:02 and expires within the next wait, so
            // the dialog appears without moving any clock by hand.
            putExtra("guest_expires_seconds", 2)
        }
        waitForText("Time remaining: 0:02")
        waitForText("Guest time is up")
        compose.onNodeWithText("Sign in").performClick()
        assertEquals(LoginActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
    }

    @Test fun refusedMessageSaysSendFailedAndKeepsTheText() {
        app.tokenManager.saveTokens(server.tokenFor("demo@example.com"), null)
        // No appointment exists for this id, so the message is refused; the typed text must stay
        // in the field after the error Toast.
        chat { putExtra("appointment_id", "apt-missing") }
        compose.onNode(hasSetTextAction()).performTextInput("Anyone there?")
        compose.onAllNodes(hasClickAction() and !hasSetTextAction()).onLast().performClick()
        compose.waitUntil(10_000) { ShadowToast.getTextOfLatestToast() == "The message could not be sent." }
        compose.onNode(hasSetTextAction() and hasText("Anyone there?")).assertExists()
    }
}
