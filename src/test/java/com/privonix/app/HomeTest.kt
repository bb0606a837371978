/*
 * Checks the Home screen: the rotating intro of online lawyers by country, and that each tile, the
 * profile icon and the search field start their screens. setUp launches Home before every test.
 * shows looks for text as a substring across all nodes. started lets the main looper finish its
 * work, then takes the next started Intent.
 */
package com.privonix.app

import android.content.Intent
import android.os.Looper
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/** Home: online lawyers by country from the stand-in, and every entry opening its screen. */
@RunWith(AndroidJUnit4::class)
class HomeTest : ScreenTest<HomeActivity>() {
    @Before fun setUp() {
        scenario = ActivityScenario.launch(HomeActivity::class.java)
    }

    /**
     * Substring matching lets a name or label be found inside a longer line, such as a country
     * heading that includes its count.
     */
    private fun shows(text: String) = compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()

    @Test fun showsOnlineLawyersOfTwoCountries() {
        val count = app.getString(R.string.home_online_count)
        // The intro starts at Türkiye: two online (Elif Sahin is offline).
        waitFor { shows("Türkiye • ${String.format(count, 2)}") }
        assertTrue(shows("Ayse Demir") && shows("Mehmet Kaya") && !shows("Elif Sahin"))
        // Every 5.5 s the next country: the fourth is the United Kingdom, with one.
        compose.mainClock.advanceTimeBy(3 * 5_500L + 500)
        // Advancing 3 × 5,500 + 500 = 17,000 ms lands after the fourth country has been reached
        // and before the next step.
        waitFor { shows("İngiltere • ${String.format(count, 1)}") }
        // Ayse Demir must be gone, which shows that only the current country's lawyers are listed.
        assertTrue(shows("Oliver Hughes") && !shows("Ayse Demir"))
    }

    @Test fun everyEntryOpensItsScreen() {
        val entries = listOf(
            R.string.home_talk_to_agent to AILawyerConnectActivity::class.java,
            R.string.home_documents to DocumentsActivity::class.java,
            R.string.home_law_firms to GlobalLawyersActivity::class.java,
            R.string.home_legal_chat to LegalChatActivity::class.java,
            R.string.home_calendar to CalendarActivity::class.java,
            R.string.home_legal_guide to LegalGuideActivity::class.java,
            R.string.home_randevu_olustur to ScheduleAppointmentActivity::class.java,
            R.string.search_title to LegalSearchActivity::class.java,
            R.string.home_global_lawyers to GlobalLawyersActivity::class.java,
        )
        // Each label is scrolled into view before the click, since the lower entries can be off
        // screen; two labels lead to GlobalLawyersActivity.
        for ((label, target) in entries) {
            compose.onNodeWithText(app.getString(label)).performScrollTo().performClick()
            // The label is passed as the failure message, so a wrong entry names itself in the
            // report.
            assertEquals(app.getString(label), target.name, started()?.component?.className)
        }
        compose.onNodeWithContentDescription(app.getString(R.string.profile_title)).performScrollTo().performClick()
        assertEquals(ProfileActivity::class.java.name, started()?.component?.className)
        // Search opens the voice agent marked as opened from Home.
        compose.onNodeWithText(app.getString(R.string.home_search_placeholder)).performScrollTo().performClick()
        val agent = started()!!
        assertEquals(AgentWelcomeActivity::class.java.name, agent.component?.className)
        assertTrue(agent.getBooleanExtra(AgentWelcomeActivity.EXTRA_FROM_HOME, false))
    }

    private fun started(): Intent? {
        // Running the main looper first lets the posted click handlers start their activity before
        // the Intent is read.
        shadowOf(Looper.getMainLooper()).idle()
        return shadowOf(app).nextStartedActivity
    }
}
