package com.privonix.app

import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.util.Calendar
import java.util.TimeZone
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/** Issue 14: booking an appointment with an online lawyer. */
@RunWith(AndroidJUnit4::class)
class ScheduleAppointmentTest : ScreenTest<ScheduleAppointmentActivity>() {
    @Test fun signedInBooksTomorrowTenUtcAndItIsOnTheCalendar() {
        app.tokenManager.saveTokens(server.tokenFor("demo@example.com"), null)
        // Counted first because the user may already have appointments in the backend's data; the
        // test then expects exactly one more.
        val before = server.appointments("demo@example.com").size
        scenario = ActivityScenario.launch(ScheduleAppointmentActivity::class.java)
        waitForText("Ayse Demir", substring = true)
        compose.onNodeWithText("Family Law, Divorce").assertExists()
        waitForText("Credit balance: 0", substring = true)
        compose.onNodeWithText("Ayse Demir").performClick()
        compose.onNodeWithText("Confirm").performClick()
        waitForText("Your appointment has been created.", substring = true)

        // The expected slot is tomorrow's UTC calendar date at 10:00 UTC; %tF gives
        // year-month-day, so the value reads yyyy-MM-ddT10:00:00Z. Computing in UTC matters near
        // midnight, when the local date and the UTC date differ.
        val tomorrow = Calendar.getInstance(TimeZone.getTimeZone("UTC")).apply { add(Calendar.DAY_OF_MONTH, 1) }
        val expected = String.format("%tF", tomorrow) + "T10:00:00Z"
        val list = server.appointments("demo@example.com")
        assertEquals(before + 1, list.size)
        // Lawyer id and exact date must match in the same entry; the lawyer picked by name on
        // screen is expected to map to lw-tr-1.
        assertTrue(list.any { it["lawyer_id"] == "lw-tr-1" && it["appointment_date"] == expected })
    }

    @Test fun refusalShowsDetailAndCode() {
        app.tokenManager.saveTokens(server.tokenFor("demo@example.com"), null)
        scenario = ActivityScenario.launch(ScheduleAppointmentActivity::class.java)
        waitForText("Mehmet Kaya", substring = true)
        // The token is read again when booking: one the server does not know is refused with 401.
        app.tokenManager.saveTokens("at-unknown", null)
        compose.onNodeWithText("Mehmet Kaya").performClick()
        compose.onNodeWithText("Confirm").performClick()
        waitForText("Not authenticated", substring = true)
        compose.onNodeWithText("Error code: 401").assertExists()
        compose.onNodeWithText("Details:").assertExists()
    }

    @Test fun retryAfterAFailedLoadLoadsTheLawyers() {
        app.tokenManager.saveTokens(server.tokenFor("demo@example.com"), null)
        // With the backend unreachable, the first load fails and the retry button appears;
        // bringing the backend back before the click lets the retry succeed.
        server.setOffline(true)
        scenario = ActivityScenario.launch(ScheduleAppointmentActivity::class.java)
        waitForText(app.getString(R.string.common_retry))
        server.setOffline(false)
        compose.onNodeWithText(app.getString(R.string.common_retry)).performClick()
        waitForText("Ayse Demir", substring = true)
    }

    @Test fun signedOutOpensLoginRedirectingHome() {
        scenario = ActivityScenario.launch(ScheduleAppointmentActivity::class.java)
        // Lets the screen react to the missing token before the started intent is read.
        compose.waitForIdle()
        val next = shadowOf(app).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, next.component?.className)
        assertEquals("home", next.getStringExtra("redirect_after_login"))
    }
}
