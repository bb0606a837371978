/*
 * Shows the appointment-scheduling Compose screen full-size inside the app theme and background
 * color, and turns its two callbacks into navigation. Going back closes the activity, and a login
 * request opens LoginActivity and closes this one.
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

class ScheduleAppointmentActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            PrivonixTheme {
                Surface(modifier = Modifier.fillMaxSize(), color = background) {
                    // finish() after startActivity takes this screen off the back stack, so
                    // leaving login does not return here. The login Intent carries
                    // redirect_after_login set to "home".
                    ScheduleAppointmentScreen(
                        onBack = { finish() },
                        onLoginRequired = {
                            startActivity(
                                Intent(this, LoginActivity::class.java)
                                    .putExtra("redirect_after_login", "home")
                            )
                            finish()
                        }
                    )
                }
            }
        }
    }
}
