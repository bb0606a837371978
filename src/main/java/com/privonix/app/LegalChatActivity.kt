/*
 * Hosts the legal chat screen full-screen in the app theme and turns its callbacks into
 * navigation: back closes it, reaching the guest limit switches to login, and the web option opens
 * an external page.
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

class LegalChatActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            PrivonixTheme {
                Surface(modifier = Modifier.fillMaxSize(), color = background) {
                    // Login starts before finish(), so the chat leaves the back stack and back
                    // from login skips it; the web option keeps the chat open underneath.
                    LegalChatScreen(
                        onBack = { finish() },
                        onGuestLimitExceeded = {
                            startActivity(Intent(this, LoginActivity::class.java))
                            finish()
                        },
                        onGuestLimitOpenWeb = {
                            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://www.webapp.example")))
                        }
                    )
                }
            }
        }
    }
}
