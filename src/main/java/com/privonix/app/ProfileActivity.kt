/*
 * Shows the profile screen in the app theme and turns each of its navigation callbacks into an
 * activity start, a finish, or both. Logout clears the stored tokens before it opens login in a
 * fresh task, so no earlier screen stays on the back stack. Lawyers and chat taps only finish,
 * which returns to the screen beneath this one. Legal chat opens on top and keeps this screen
 * beneath it, while documents and calendar replace it.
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

class ProfileActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            PrivonixTheme {
                Surface(modifier = Modifier.fillMaxSize(), color = background) {
                    // The profile tap does nothing, since this screen is already showing.
                    ProfileScreen(
                        onLawyersClick = { finish() },
                        onLogout = {
                            (application as PrivonixApp).tokenManager.clearTokens()
                            val login = Intent(this, LoginActivity::class.java)
                            login.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                            startActivity(login)
                            finish()
                        },
                        onChatClick = { finish() },
                        onDocumentsClick = {
                            startActivity(Intent(this, DocumentsActivity::class.java))
                            finish()
                        },
                        onLegalChatClick = { startActivity(Intent(this, LegalChatActivity::class.java)) },
                        onCalendarClick = {
                            startActivity(Intent(this, CalendarActivity::class.java))
                            finish()
                        },
                        onProfileClick = { }
                    )
                }
            }
        }
    }
}
