/*
 * Drives the lawyer-connect screen through its three steps under Robolectric and checks where each
 * path ends. open launches the activity with a country code extra and keeps the live Activity.
 * choose walks through lawyer, call type and Start. connect then polls the shadow application
 * until an outgoing Intent appears and returns it. The tests vary the saved token (one from
 * server.tokenFor, none, or one the server refuses) and the lawyer and call type chosen. They
 * assert on the started Intent's class and extras, the server's booked appointments, a Toast, or
 * an empty-state text.
 */
package com.privonix.app

import android.app.Activity
import android.content.Intent
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.util.logging.Handler
import java.util.logging.LogRecord
import java.util.logging.Logger
import okhttp3.OkHttpClient
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Issue 9: connecting to a lawyer step by step. */
@RunWith(AndroidJUnit4::class)
class AILawyerConnectTest : ScreenTest<AILawyerConnectActivity>() {
    /**
     * Filled inside onActivity so a test can later poll isFinishing on the real screen; it is null
     * until open has run.
     */
    private var activity: Activity? = null

    private fun open(country: String) {
        scenario = ActivityScenario.launch<AILawyerConnectActivity>(
            Intent(app, AILawyerConnectActivity::class.java).putExtra(AILawyerConnectActivity.EXTRA_COUNTRY_CODE, country)
        ).also { s -> s.onActivity { activity = it } }
        // Checking step 1 right after launch makes a screen that opened in another state fail
        // here, before any step is chosen.
        compose.onNodeWithText("Step 1 of 3").assertExists()
    }

    /** Steps 1-3: lawyer, call type, start. */
    private fun choose(lawyer: String, type: String) {
        open("TR")
        waitForText(lawyer)
        compose.onNodeWithText(lawyer).performClick()
        compose.onNodeWithText("Step 2 of 3").assertExists()
        compose.onNodeWithText(type).performScrollTo().performClick()
        compose.onNodeWithText("Step 3 of 3").assertExists()
        compose.onNodeWithText("Start").performScrollTo().performClick()
    }

    /** [choose], then returns the activity started. */
    private fun connect(lawyer: String, type: String): Intent {
        choose(lawyer, type)
        var next: Intent? = null
        // nextStartedActivity removes the Intent it returns, so the lambda stores each result and
        // stops at the first non-null one; waitFor keeps retrying until then.
        waitFor { next = shadowOf(app).nextStartedActivity; next != null }
        return next!!
    }

    @Test fun signedInChatOpensChatAndFinishes() {
        app.tokenManager.saveTokens(server.tokenFor("demo@example.com"), null)
        val chat = connect("Ayse Demir", "Chat")
        assertEquals(AppointmentChatActivity::class.java.name, chat.component?.className)
        // The booked appointment is found by the id handed to the chat screen, so single throws if
        // that appointment was never saved for the user.
        assertEquals("lw-tr-1", server.appointments("demo@example.com").single { it["id"] == chat.getStringExtra("appointment_id") }["lawyer_id"])
        waitFor { activity!!.isFinishing }
    }

    @Test fun guestVideoOpensMeetingWithGuestToken() {
        val logged = StringBuffer()
        val okHttpLog = Logger.getLogger(OkHttpClient::class.java.name)
        val handler = object : Handler() {
            override fun publish(record: LogRecord) { logged.append(record.message).append('\n') }
            override fun flush() {}
            override fun close() {}
        }
        okHttpLog.addHandler(handler)
        // The handler is removed in finally, so a failing connect does not leave it attached to
        // the shared OkHttp logger for later tests.
        val meeting = try { connect("Mehmet Kaya", "Video call") } finally { okHttpLog.removeHandler(handler) }
        // The call's token is not written to the log.
        assertFalse(meeting.getStringExtra("token")!! in logged)
        assertEquals(MeetingActivity::class.java.name, meeting.component?.className)
        assertTrue(meeting.getBooleanExtra("is_guest", false))
        // The guest lifetime must reach the meeting as 300 seconds; the default 0 would mean the
        // extra was never set.
        assertEquals(300, meeting.getIntExtra("guest_expires_seconds", 0))
        assertTrue(meeting.getStringExtra("token")!!.isNotEmpty())
    }

    @Test fun aServerErrorShowsItsDetailAndEndsConnecting() {
        // A token the server refuses makes the booking fail; its detail text must appear as a
        // Toast, and the connecting label must then disappear so the screen is not left waiting.
        app.tokenManager.saveTokens("at-expired", null)
        choose("Ayse Demir", "Chat")
        waitFor { ShadowToast.getTextOfLatestToast() == "Not authenticated" }
        waitFor { compose.onAllNodesWithText(app.getString(R.string.connect_connecting)).fetchSemanticsNodes().isEmpty() }
    }

    @Test fun countryWithoutOnlineLawyersSaysSo() {
        // DE is a country with no online lawyers here, so the empty message must show instead of a
        // lawyer list.
        open("DE")
        waitForText(app.getString(R.string.ai_connect_no_lawyers))
    }
}
