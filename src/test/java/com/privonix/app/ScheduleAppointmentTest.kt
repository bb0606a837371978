package com.privonix.app

import android.os.Looper
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.util.Calendar
import java.util.TimeZone
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/** Issue 14: booking an appointment with an online lawyer. */
@RunWith(AndroidJUnit4::class)
class ScheduleAppointmentTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val server = TestBackend.start()
    private val app get() = ApplicationProvider.getApplicationContext<PrivonixApp>()
    private var scenario: ActivityScenario<ScheduleAppointmentActivity>? = null

    @Before fun setUp() {
        server.reset()
        app.tokenManager.clearTokens()
    }

    @After fun tearDown() {
        scenario?.close()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun waitForText(text: String) = compose.waitUntil(10_000) {
        compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()
    }

    @Test fun signedInBooksTomorrowTenUtcAndItIsOnTheCalendar() {
        app.tokenManager.saveTokens(server.tokenFor("demo@example.com"), null)
        val before = server.appointments("demo@example.com").size
        scenario = ActivityScenario.launch(ScheduleAppointmentActivity::class.java)
        waitForText("Ayse Demir")
        compose.onNodeWithText("Family Law, Divorce").assertExists()
        waitForText("Credit balance: 0")
        compose.onNodeWithText("Ayse Demir").performClick()
        compose.onNodeWithText("Confirm").performClick()
        waitForText("Your appointment has been created.")

        val tomorrow = Calendar.getInstance(TimeZone.getTimeZone("UTC")).apply { add(Calendar.DAY_OF_MONTH, 1) }
        val expected = String.format("%tF", tomorrow) + "T10:00:00Z"
        val list = server.appointments("demo@example.com")
        assertEquals(before + 1, list.size)
        assertTrue(list.any { it["lawyer_id"] == "lw-tr-1" && it["appointment_date"] == expected })
    }

    @Test fun refusalShowsDetailAndCode() {
        app.tokenManager.saveTokens(server.tokenFor("demo@example.com"), null)
        scenario = ActivityScenario.launch(ScheduleAppointmentActivity::class.java)
        waitForText("Mehmet Kaya")
        // The token is read again when booking: one the server does not know is refused with 401.
        app.tokenManager.saveTokens("at-unknown", null)
        compose.onNodeWithText("Mehmet Kaya").performClick()
        compose.onNodeWithText("Confirm").performClick()
        waitForText("Not authenticated")
        compose.onNodeWithText("Error code: 401").assertExists()
        compose.onNodeWithText("Details:").assertExists()
    }

    @Test fun signedOutOpensLoginRedirectingHome() {
        scenario = ActivityScenario.launch(ScheduleAppointmentActivity::class.java)
        compose.waitForIdle()
        val next = shadowOf(app).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, next.component?.className)
        assertEquals("home", next.getStringExtra("redirect_after_login"))
    }
}
