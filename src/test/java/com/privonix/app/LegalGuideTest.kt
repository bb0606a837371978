package com.privonix.app

import android.content.Intent
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/** The legal guide: the search narrows the categories; consult goes by whether a lawyer is online in the device's country (US here). */
@RunWith(AndroidJUnit4::class)
class LegalGuideTest : ScreenTest<LegalGuideActivity>() {
    @Before fun setUp() {
        scenario = ActivityScenario.launch(LegalGuideActivity::class.java)
    }

    @Test fun searchNarrowsTheCategoriesAndACardOpensItsPoints() {
        compose.onNodeWithText("İş Hukuku").assertIsDisplayed()
        compose.onNodeWithText(app.getString(R.string.legal_guide_search_placeholder)).performTextInput("tahliye")
        compose.onNodeWithText("İş Hukuku").assertDoesNotExist()
        compose.onNodeWithText("Kira Hukuku").performClick()
        compose.onNodeWithText("Tahliye süreçleri ve yasal süreler").performScrollTo().assertIsDisplayed()
    }

    @Test fun consultOpensConnectWhenALawyerIsOnline_elseScheduling() {
        val consult = compose.onNodeWithText(app.getString(R.string.legal_guide_consult_lawyer))
        consult.performClick()
        val connect = started()
        assertEquals(AILawyerConnectActivity::class.java.name, connect.component?.className)
        assertEquals("US", connect.getStringExtra("country_code"))
        // The test expects that once lw-us-1 is set offline, no US lawyer is online, so the same
        // button now leads to scheduling.
        server.setLawyerOnline("lw-us-1", false)
        consult.performClick()
        assertEquals(ScheduleAppointmentActivity::class.java.name, started().component?.className)
        // Offline, it falls back to scheduling too.
        server.setOffline(true)
        consult.performClick()
        assertEquals(ScheduleAppointmentActivity::class.java.name, started().component?.className)
    }

    private fun started(): Intent {
        // Peeks without removing the intent, then takes it, so each call consumes exactly one
        // started activity and the next click's result is not mixed up with this one.
        waitFor { shadowOf(app).peekNextStartedActivity() != null }
        return shadowOf(app).nextStartedActivity
    }
}
