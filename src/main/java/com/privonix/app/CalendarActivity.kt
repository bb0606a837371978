/*
 * Shows the calendar screen as a full-window Compose surface and turns each of its navigation
 * callbacks into an activity launch or a finish. Back and Home only close this activity, Cases and
 * Profile open their screen and then close this one, and Schedule and Lawyers open theirs on top
 * of it.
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

class CalendarActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            PrivonixTheme {
                Surface(modifier = Modifier.fillMaxSize(), color = background) {
                    // Book opens login with a "redirect_after_login" extra of "calendar" and then
                    // closes this activity, and onCalendar does nothing because this screen is
                    // already showing.
                    CalendarScreen(
                        onBack = { finish() },
                        onScheduleAppointment = { startActivity(Intent(this, ScheduleAppointmentActivity::class.java)) },
                        onBook = { startActivity(Intent(this, LoginActivity::class.java).putExtra("redirect_after_login", "calendar")); finish() },
                        onHome = { finish() },
                        onCases = { startActivity(Intent(this, DocumentsActivity::class.java)); finish() },
                        onLawyers = { startActivity(Intent(this, LegalChatActivity::class.java)) },
                        onCalendar = { /* already here */ },
                        onProfile = { startActivity(Intent(this, ProfileActivity::class.java)); finish() }
                    )
                }
            }
        }
    }
}
