/*
 * Checks the app's entry path and the login screen. The launcher activity hands on to the agent
 * welcome screen in a fresh task. Registration stores tokens and then opens the screen named by
 * the redirect extra. A refused sign-in stores nothing and starts nothing. login() launches the
 * screen with redirect_after_login set to the value given, null included.
 */
package com.privonix.app

import android.content.Intent
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.privonix.app.data.api.RetrofitModule
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

/** Issue 4: the app starts at the agent welcome screen; sign-in and registration store the tokens. */
@RunWith(AndroidJUnit4::class)
class LoginTest : ScreenTest<LoginActivity>() {
    private fun login(redirect: String?) {
        scenario = ActivityScenario.launch(Intent(app, LoginActivity::class.java).putExtra("redirect_after_login", redirect))
    }

    @Test fun launcherOpensAgentWelcomeAsNewTask() {
        // setup() takes the launcher through create, start and resume, so by the next line the
        // welcome screen must already be queued as a started activity.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        val next = shadowOf(app).nextStartedActivity
        assertEquals(AgentWelcomeActivity::class.java.name, next.component?.className)
        // NEW_TASK together with CLEAR_TASK clears the task the welcome screen starts in, so Back
        // cannot return to the launcher activity.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, next.flags)
        main.destroy()
    }

    @Test fun registerStoresTokensOpensRedirectAndLaterRequestsCarryBearer() {
        login(LoginActivity.REDIRECT_CALENDAR)
        compose.onNodeWithText("Sign in to book an appointment").assertExists()
        // The first click brings up the Full name field that the next lines fill; the second
        // click, once the fields are filled, submits the form.
        compose.onNode(hasText("Register") and hasClickAction()).performClick()
        compose.onNodeWithText("Full name").performTextInput("Nora Vale")
        compose.onNodeWithText("Email").performTextInput("nora@example.com")
        compose.onNodeWithText("Password").performTextInput("secret1")
        compose.onNode(hasText("Register") and hasClickAction()).performClick()
        compose.waitUntil(10_000) { shadowOf(app).peekNextStartedActivity() != null }
        assertEquals(CalendarActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)

        val token = app.tokenManager.getAccessToken()
        runBlocking { RetrofitModule.userDashboardApi.getLawyersOnline() }
        assertEquals(true, server.requests().last().endsWith("Bearer $token"))
    }

    @Test fun wrongPasswordShowsServerDetailAndStoresNothing() {
        server.addUser("ann@example.com", "right-pass", "Ann Roe")
        login(null)
        compose.onNodeWithText("Email").performTextInput("ann@example.com")
        compose.onNodeWithText("Password").performTextInput("wrong-pass")
        compose.onNode(hasText("Sign in") and hasClickAction()).performClick()
        compose.waitUntil(10_000) {
            compose.onAllNodesWithText("Incorrect email or password").fetchSemanticsNodes().isNotEmpty()
        }
        // Both checks together mean a failed sign-in leaves the user signed out and on the same
        // screen.
        assertNull(app.tokenManager.accessToken)
        assertNull(shadowOf(app).nextStartedActivity)
    }
}
