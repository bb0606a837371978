package com.privonix.app

import android.content.Intent
import android.os.Looper
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/** Issue 18: the profile, its editing, and logout. */
@RunWith(AndroidJUnit4::class)
class ProfileTest {
    @get:Rule val compose = createEmptyComposeRule()
    private val server = TestBackend.start()
    private val app get() = ApplicationProvider.getApplicationContext<PrivonixApp>()
    private var scenario: ActivityScenario<ProfileActivity>? = null

    @Before fun setUp() {
        server.reset()
        app.tokenManager.clearTokens()
    }

    @After fun tearDown() {
        scenario?.close()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun waitForText(text: String) = compose.waitUntil(10_000) {
        compose.onAllNodesWithText(text).fetchSemanticsNodes().isNotEmpty()
    }

    private fun assertLoginOpenedAsNewTask() {
        val next = shadowOf(app).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, next.component?.className)
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, next.flags)
    }

    @Test fun showsEditsAndSavesProfileThenLogsOut() {
        server.addUser("pat@example.com", "pw123456", "Pat Lee")
        app.tokenManager.saveTokens(server.tokenFor("pat@example.com"), "rt")
        scenario = ActivityScenario.launch(ProfileActivity::class.java)
        waitForText("Pat Lee")
        waitForText("pat@example.com")
        waitForText("0 credits")

        compose.onNodeWithText("Edit").performScrollTo().performClick()
        compose.onNodeWithText("Phone").performTextReplacement("+90 555 0100")
        compose.onNodeWithText("Save").performScrollTo().performClick()
        waitForText("Profile updated.")

        // A reload shows the saved phone.
        scenario!!.close()
        scenario = ActivityScenario.launch(ProfileActivity::class.java)
        waitForText("+90 555 0100")

        compose.onNodeWithText("Log out").performScrollTo().performClick()
        assertNull(app.tokenManager.accessToken)
        assertNull(app.tokenManager.getRefreshToken())
        assertLoginOpenedAsNewTask()
    }

    @Test fun signedOutShowsSessionExpiredAndSignIn() {
        scenario = ActivityScenario.launch(ProfileActivity::class.java)
        compose.onNodeWithText("Your session has expired. Please sign in again.").assertExists()
        compose.onNodeWithText("Sign in").performClick()
        assertLoginOpenedAsNewTask()
    }
}
