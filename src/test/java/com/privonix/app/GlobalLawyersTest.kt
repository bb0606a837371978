/*
 * Checks the lawyer directory, grouped by country with a search box, and the connect buttons on a
 * lawyer's profile for signed-in users, guests and a failing request. The scenario is typed as a
 * plain Activity because the tests launch either GlobalLawyersActivity or LawyerProfileActivity.
 * profile opens a profile with name and rating extras, taps one connect button, and polls until an
 * Intent follows. nextStarted takes one Intent from the queue without waiting.
 */
package com.privonix.app

import android.app.Activity
import android.content.Intent
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Issue 7: browse lawyers by country and connect from a lawyer's profile. */
@RunWith(AndroidJUnit4::class)
class GlobalLawyersTest : ScreenTest<Activity>() {
    /**
     * Returns and removes the next started Intent, or null if there is none; a second call gives
     * the Intent after it.
     */
    private fun nextStarted(): Intent? = shadowOf(app).nextStartedActivity

    private fun profile(lawyerId: String, callLabel: String): Intent {
        scenario = ActivityScenario.launch<Activity>(
            Intent(app, LawyerProfileActivity::class.java).putExtra("lawyer_id", lawyerId)
                .putExtra("lawyer_name", "Priya Sharma").putExtra("lawyer_rating", "4.7")
        )
        waitForText("Priya Sharma")
        compose.onNodeWithText(callLabel).performClick()
        var next: Intent? = null
        // Each poll removes what it finds, so the loop keeps the first Intent it sees and stops
        // there.
        waitFor { next = nextStarted(); next != null }
        return next!!
    }

    @Test fun listGroupsByCountrySearchNarrowsAndOpensProfile() {
        scenario = ActivityScenario.launch(Intent(app, GlobalLawyersActivity::class.java))
        // Sections are sorted by code: GB (İngiltere), IN (Hindistan), TR, US.
        waitForText("Hindistan")
        compose.onNodeWithText("İngiltere").assertExists()
        // The lower-case query must still match Priya Sharma; once the list is filtered, the GB
        // section must disappear.
        compose.onNode(hasSetTextAction()).performTextInput("priya")
        waitFor { compose.onAllNodesWithText("İngiltere").fetchSemanticsNodes().isEmpty() }
        compose.onNodeWithText("Priya Sharma").performClick()
        val next = nextStarted()!!
        assertEquals(LawyerProfileActivity::class.java.name, next.component?.className)
        assertEquals("lw-in-1", next.getStringExtra("lawyer_id"))
        // Specialty and rating are not typed by the user; they come from the list entry and must
        // be passed to the profile as extras.
        assertEquals("Property Law, Civil Litigation", next.getStringExtra("lawyer_spec"))
        assertEquals("4.7", next.getStringExtra("lawyer_rating"))
        // The query is replaced rather than added to, so nothing matches and the empty text must
        // show.
        compose.onNode(hasSetTextAction()).performTextReplacement("nobody-matches")
        waitForText("No lawyers found.")
    }

    @Test fun signedInChatOpensAppointmentChatAndVideoOpensMeeting() {
        app.tokenManager.saveTokens(server.tokenFor("demo@example.com"), null)
        val chat = profile("lw-in-1", "Chat")
        // The rating extra is shown with a star in front of it.
        compose.onNodeWithText("★ 4.7").assertExists()
        assertEquals(AppointmentChatActivity::class.java.name, chat.component?.className)
        // The chat's appointment must exist for the signed-in user and be booked with the chat
        // call type.
        val booked = server.appointments("demo@example.com").single { it["id"] == chat.getStringExtra("appointment_id") }
        assertEquals("chat", booked["call_type"])
        // The first profile is closed so that only one profile screen is live when Video is
        // tapped.
        scenario?.close()

        val video = profile("lw-in-1", "Video")
        assertEquals(MeetingActivity::class.java.name, video.component?.className)
        assertEquals("video", video.getStringExtra("call_type"))
        assertTrue(video.getStringExtra("channel_name")!!.isNotEmpty())
    }

    @Test fun guestChatOpensGuestChat() {
        // No token is saved here, so the profile must take the guest path and pass a non-empty
        // guest token.
        val chat = profile("lw-in-1", "Chat")
        assertEquals(AppointmentChatActivity::class.java.name, chat.component?.className)
        assertTrue(chat.getBooleanExtra("is_guest", false))
        assertTrue(chat.getStringExtra("guest_token")!!.isNotEmpty())
    }

    @Test fun failingRequestShowsCommonError() {
        app.tokenManager.saveTokens(server.tokenFor("demo@example.com"), null)
        scenario = ActivityScenario.launch<Activity>(
            Intent(app, LawyerProfileActivity::class.java).putExtra("lawyer_id", "no-such-lawyer").putExtra("lawyer_name", "X")
        )
        // The lawyer id does not exist, so booking fails, and the shared common error must appear
        // as a Toast.
        compose.onNodeWithText("Chat").performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == app.getString(R.string.common_error) }
    }
}
