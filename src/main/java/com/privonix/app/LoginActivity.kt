/*
 * Shows the sign-in screen and waits for it to report success. It then starts the next activity in
 * a fresh task and closes itself. The redirect extra is read once in onCreate and used twice: it
 * goes to LoginScreen and into the success callback, so both see the same value.
 */
package com.privonix.app

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Surface
import androidx.compose.ui.Modifier
import com.privonix.app.ui.theme.PrivonixTheme
import com.privonix.app.ui.theme.background

/**
 * Login Activity - Entry point for authentication (Sign In).
 * 
 * Redirects based on optional "redirect_after_login" extra:
 * - REDIRECT_CALENDAR: open CalendarActivity after login
 * - REDIRECT_HOME: open HomeActivity after login
 * - default (null or other): open AgentWelcomeActivity after login
 */
class LoginActivity : ComponentActivity() {

    companion object {
        const val EXTRA_REDIRECT_AFTER_LOGIN = "redirect_after_login"
        const val REDIRECT_CALENDAR = "calendar"
        const val REDIRECT_HOME = "home"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        // This is null when the extra is absent. Both null and any unrecognized value fall through
        // to the default destination.
        val redirectTo = intent.getStringExtra(EXTRA_REDIRECT_AFTER_LOGIN)

        setContent {
            PrivonixTheme {
                Surface(
                    modifier = Modifier.fillMaxSize(),
                    color = background
                ) {
                    LoginScreen(redirectAfterLogin = redirectTo) {
                        // For example, "home" opens HomeActivity, but "Home" matches neither
                        // constant and opens AgentWelcomeActivity.
                        val nextActivity = when (redirectTo) {
                            REDIRECT_CALENDAR -> Intent(this, CalendarActivity::class.java)
                            REDIRECT_HOME -> Intent(this, HomeActivity::class.java)
                            else -> Intent(this, AgentWelcomeActivity::class.java)
                        }
                        nextActivity.apply {
                            // Clearing the task means that pressing back from the destination does
                            // not return to login.
                            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        }
                        startActivity(nextActivity)
                        finish()
                    }
                }
            }
        }
    }
}
