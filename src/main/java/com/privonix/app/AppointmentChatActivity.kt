/*
 * Reads an appointment id and optional guest-session values from the launching intent and passes
 * them to the Compose chat screen inside the app theme. Each of the screen's three callbacks ends
 * this activity. Back only finishes. Exit first opens the login activity, and the web callback
 * first opens an external view.
 */
package com.privonix.app

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Surface
import androidx.compose.ui.Modifier
import com.privonix.app.ui.theme.PrivonixTheme
import com.privonix.app.ui.theme.background

/**
 * Shows the chat of one appointment, chosen by its id.
 */
class AppointmentChatActivity : ComponentActivity() {

    /**
     * These are the intent extra keys. Callers that start this activity must put their values
     * under these same names for onCreate to find them.
     */
    companion object {
        const val EXTRA_APPOINTMENT_ID = "appointment_id"
        const val EXTRA_IS_GUEST = "is_guest"
        const val EXTRA_GUEST_TOKEN = "guest_token"
        const val EXTRA_GUEST_EXPIRES_SECONDS = "guest_expires_seconds"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing id becomes an empty string rather than null, so the screen always receives a
        // non-null id.
        val appointmentId = intent.getStringExtra(EXTRA_APPOINTMENT_ID).orEmpty()
        val isGuest = intent.getBooleanExtra(EXTRA_IS_GUEST, false)
        // This stays nullable, so if the token extra is absent, null is passed on to the screen.
        val guestToken = intent.getStringExtra(EXTRA_GUEST_TOKEN)
        // If the extra is absent, the guest duration falls back to 300 seconds.
        val guestExpiresSeconds = intent.getIntExtra(EXTRA_GUEST_EXPIRES_SECONDS, 300)

        setContent {
            PrivonixTheme {
                Surface(
                    modifier = Modifier.fillMaxSize(),
                    color = background
                ) {
                    AppointmentChatScreen(
                        appointmentId = appointmentId,
                        isGuest = isGuest,
                        guestToken = guestToken,
                        guestExpiresSeconds = guestExpiresSeconds,
                        onBackClick = { finish() },
                        onChatExit = {
                            // Opens the login screen and closes this one
                            startActivity(Intent(this@AppointmentChatActivity, LoginActivity::class.java))
                            finish()
                        },
                        onOpenWeb = {
                            startActivity(
                                Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse("https://www.lawfirm-portal.example")
                                )
                            )
                            finish()
                        }
                    )
                }
            }
        }
    }
}
