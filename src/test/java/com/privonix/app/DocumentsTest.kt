/*
 * Checks the documents list for a signed-in user, the tabs that leave it, the error state with
 * Retry, and the jump to login when no token is saved. assertStarted takes the next started Intent
 * from the shadow application and compares its class name with the expected activity.
 */
package com.privonix.app

import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/** Issue 13: the documents list. */
@RunWith(AndroidJUnit4::class)
class DocumentsTest : ScreenTest<DocumentsActivity>() {
    /**
     * nextStartedActivity removes what it returns, so each call checks a new launch; when nothing
     * was started, the null class name fails the assertion.
     */
    private fun assertStarted(cls: Class<*>) =
        assertEquals(cls.name, shadowOf(app).nextStartedActivity.component?.className)

    @Test fun listShowsNamesDatesStatusesAndTabsOpenTheirScreens() {
        app.tokenManager.saveTokens(server.tokenFor("demo@example.com"), null)
        scenario = ActivityScenario.launch(DocumentsActivity::class.java)
        waitForText("Rental_Agreement.pdf")
        compose.onNodeWithText("2 Mar 2025").assertExists()
        compose.onNodeWithText("Reviewed").assertExists()
        compose.onNodeWithText("Employment_Contract_Draft.docx").assertExists()
        compose.onNodeWithText("Pending review").assertExists()
        compose.onNodeWithText("Court_Notice.pdf").assertExists()
        compose.onNodeWithText("Needs attention").assertExists()

        compose.onNodeWithText("Calendar").performClick()
        assertStarted(CalendarActivity::class.java)
        // A fresh screen is launched after the Calendar tab, so the Profile tab is checked on its
        // own.
        scenario!!.close()
        scenario = ActivityScenario.launch(DocumentsActivity::class.java)
        compose.onNodeWithText("Profile").performClick()
        assertStarted(ProfileActivity::class.java)
    }

    @Test fun errorShowsRetryWhichReloadsAndSignedOutOpensLogin() {
        app.tokenManager.saveTokens("not-a-token", null)
        scenario = ActivityScenario.launch(DocumentsActivity::class.java)
        waitForText("Retry")
        compose.onNodeWithText("Something went wrong. Please try again.").assertExists()
        // A valid token is saved before Retry is tapped, so the list only loads if Retry loads
        // again with the current token.
        app.tokenManager.saveTokens(server.tokenFor("demo@example.com"), null)
        compose.onNodeWithText("Retry").performClick()
        waitForText("Court_Notice.pdf")

        scenario!!.close()
        app.tokenManager.clearTokens()
        scenario = ActivityScenario.launch(DocumentsActivity::class.java)
        // With the tokens cleared, the screen starts LoginActivity by itself; waitForIdle lets
        // that launch happen before it is checked.
        compose.waitForIdle()
        assertStarted(LoginActivity::class.java)
    }
}
