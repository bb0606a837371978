package com.privonix.app

import android.content.Intent
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/** Issue 18: the profile, its editing, and logout. */
@RunWith(AndroidJUnit4::class)
class ProfileTest : ScreenTest<ProfileActivity>() {
    private fun assertLoginOpenedAsNewTask() {
        val next = shadowOf(app).nextStartedActivity
        assertEquals(LoginActivity::class.java.name, next.component?.className)
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, next.flags)
    }

    @Test fun showsEditsAndSavesProfileThenLogsOut() {
        server.addUser("pat@example.com", "pw123456", "Pat Lee")
        // "rt" is stored as a refresh token so that the logout check below proves it is cleared,
        // not merely never set.
        app.tokenManager.saveTokens(server.tokenFor("pat@example.com"), "rt")
        scenario = ActivityScenario.launch(ProfileActivity::class.java)
        waitForText("Pat Lee")
        waitForText("pat@example.com")
        // A newly added user's balance is expected to read 0 credits.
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
