package com.privonix.app

import android.content.Intent
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Issue 8: online lawyers of a country and direct connect. */
@RunWith(AndroidJUnit4::class)
class OnlineLawyersTest : ScreenTest<OnlineLawyersActivity>() {
    /** Opens the Turkish list and connects to the lawyer at [index] with [type] (dialog label). */
    private fun connect(index: Int, type: String) {
        // The code is given in lower case here and in upper case in lawyerWhoWentOfflineDeclines;
        // both are expected to load the same list.
        scenario = ActivityScenario.launch(
            Intent(app, OnlineLawyersActivity::class.java).putExtra(OnlineLawyersActivity.EXTRA_COUNTRY_CODE, "tr")
        )
        waitForText("Mehmet Kaya")
        compose.onAllNodesWithText("Connect")[index].performClick()
        compose.onNodeWithText(type).performClick()
    }

    private fun nextStarted(): Intent {
        var next: Intent? = null
        // nextStartedActivity removes the intent it returns, so the intent is kept in next as soon
        // as it is non-null instead of being read a second time.
        waitFor { next = shadowOf(app).nextStartedActivity; next != null }
        return next!!
    }

    @Test fun listHasOnlyTheCountrysOnlineLawyersAndGuestChatOpens() {
        connect(0, "Chat") // signed out: guest chat
        compose.onNodeWithText("Ayse Demir").assertExists()
        // As the test's name says, only the country's online lawyers may appear; these names are
        // expected to be filtered out.
        compose.onNodeWithText("Elif Sahin").assertDoesNotExist()
        compose.onNodeWithText("Priya Sharma").assertDoesNotExist()
        val chat = nextStarted()
        assertEquals(AppointmentChatActivity::class.java.name, chat.component?.className)
        assertTrue(chat.getBooleanExtra("is_guest", false))
        assertTrue(chat.getStringExtra("guest_token")!!.isNotEmpty())
    }

    @Test fun signedInChatOpensChatAndVideoOpensMeeting() {
        app.tokenManager.saveTokens(server.tokenFor("demo@example.com"), null)
        // A device locale with digits of its own: the time booked still goes out in ASCII digits.
        val deviceLocale = Locale.getDefault()
        Locale.setDefault(Locale.forLanguageTag("ar-EG"))
        // The finally restores the JVM-wide default even if connecting or waiting fails, since
        // later tests run in the same JVM.
        val chat = try { connect(0, "Chat"); nextStarted() } finally { Locale.setDefault(deviceLocale) }
        assertEquals(AppointmentChatActivity::class.java.name, chat.component?.className)
        val booked = server.appointments("demo@example.com").single { it["id"] == chat.getStringExtra("appointment_id") }
        assertEquals("lw-tr-1", booked["lawyer_id"])
        // Four-digit year, then two-digit month, day, hour, minute and second, with no zone suffix
        // or fraction; any non-ASCII digit fails the match.
        assertTrue((booked["appointment_date"] as String).matches(Regex("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d")))
        waitFor { compose.onAllNodesWithText("Connecting…").fetchSemanticsNodes().isEmpty() }

        compose.onAllNodesWithText("Connect")[1].performClick()
        compose.onNodeWithText("Video call").performClick()
        val meeting = nextStarted()
        assertEquals(MeetingActivity::class.java.name, meeting.component?.className)
        assertEquals("video", meeting.getStringExtra("call_type"))
        assertEquals(false, meeting.getBooleanExtra("is_guest", true))
    }

    @Test fun lawyerWhoWentOfflineDeclines() {
        app.tokenManager.saveTokens(server.tokenFor("demo@example.com"), null)
        scenario = ActivityScenario.launch(
            Intent(app, OnlineLawyersActivity::class.java).putExtra(OnlineLawyersActivity.EXTRA_COUNTRY_CODE, "TR")
        )
        waitForText("Mehmet Kaya")
        // The lawyer goes offline after the list has loaded, so the row and its Connect button are
        // still shown; the refusal has to come from the server's answer at connect time.
        server.setLawyerOnline("lw-tr-2", false)
        compose.onAllNodesWithText("Connect")[1].performClick()
        compose.onNodeWithText("Chat").performClick()
        waitFor { ShadowToast.getTextOfLatestToast() == app.getString(R.string.connect_declined) }
        assertEquals(null, shadowOf(app).nextStartedActivity)
    }
}
