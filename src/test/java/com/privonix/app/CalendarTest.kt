/*
 * Checks the calendar's month view, its appointment details, moving to the next month, and its
 * signed-out and error states. The first test creates a user and seeds two appointments on the 1st
 * of the current UTC month. It opens one appointment into a video meeting, moves to the next month
 * and taps booking. The other two tests launch with no token or with a token the server does not
 * know. Every step asserts on the text shown or on the next started Intent.
 */
package com.privonix.app

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.util.Calendar
import java.util.TimeZone
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/** Issue 15: the appointments calendar. */
@RunWith(AndroidJUnit4::class)
class CalendarTest : ScreenTest<CalendarActivity>() {
    @Test fun monthShowsBothAppointmentsDetailStartsMeetingAndNextMonthIsEmpty() {
        server.addUser("cal@example.com", "pw123456", "Cal User")
        // Two appointments on the 1st of the current UTC month, so both fall in the shown period.
        val month = String.format("%tY-%<tm", Calendar.getInstance(TimeZone.getTimeZone("UTC")))
        // month is built with %tY-%<tm, the year and two-digit month of a single UTC Calendar,
        // with %< reusing the same argument; this start time therefore reads YYYY-MM-01T09:00:00Z.
        val video = server.seedAppointment("cal@example.com", "lw-tr-1", "$month-01T09:00:00Z", "video")
        server.seedAppointment("cal@example.com", "lw-in-1", "$month-01T11:00:00Z", "voice")
        app.tokenManager.saveTokens(server.tokenFor("cal@example.com"), null)

        scenario = ActivityScenario.launch(CalendarActivity::class.java)
        waitForText("Ayse Demir")
        compose.onNodeWithText("Priya Sharma").assertExists()

        compose.onNodeWithText("Ayse Demir").performClick()
        compose.onNodeWithText("Appointment details").assertExists()
        // With the details open, the lawyer's name must appear exactly twice; the call type video
        // is checked the same way.
        compose.onAllNodesWithText("Ayse Demir").assertCountEquals(2)
        compose.onAllNodesWithText("video").assertCountEquals(2)
        compose.onNodeWithText("Start video call").performClick()
        compose.waitUntil(10_000) { shadowOf(app).peekNextStartedActivity() != null }
        val meeting = shadowOf(app).nextStartedActivity
        assertEquals(MeetingActivity::class.java.name, meeting.component?.className)
        // The meeting channel is the appointment id prefixed with appointment-, so it must match
        // the id that seedAppointment returned.
        assertEquals("appointment-$video", meeting.getStringExtra("channel_name"))
        assertEquals("video", meeting.getStringExtra("call_type"))

        compose.onNodeWithText("Next").performClick()
        // The following month has no seeded appointments, so its empty text and booking button
        // show.
        waitForText("No appointments in this period.")
        compose.onNodeWithText("Book an appointment").performClick()
        assertEquals(ScheduleAppointmentActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
    }

    @Test fun signedOutShowsSessionExpiredAndLoginRedirectsToCalendar() {
        scenario = ActivityScenario.launch(CalendarActivity::class.java)
        compose.onNodeWithText("Your session has expired. Please sign in again.").assertExists()
        compose.onNodeWithText("Sign in to book an appointment").performClick()
        val next = shadowOf(app).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, next.component?.className)
        // The login screen is told to come back to the calendar after signing in.
        assertEquals("calendar", next.getStringExtra("redirect_after_login"))
    }

    @Test fun refusedLoadShowsErrorCodeWithRetry() {
        // A token the server does not know is rejected with status 401, which the screen must show
        // as an error code together with Retry.
        app.tokenManager.saveTokens("at-unknown", null)
        scenario = ActivityScenario.launch(CalendarActivity::class.java)
        waitForText("Error code: 401")
        compose.onNodeWithText("Retry").assertExists()
    }
}
