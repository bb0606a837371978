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

class DocumentsActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            PrivonixTheme {
                Surface(modifier = Modifier.fillMaxSize(), color = background) {
                    // Logout, calendar and profile finish this screen after launching the next
                    // one, so Back will not return here, while chat keeps it on the stack. Home
                    // and Back only finish, returning to the screen beneath. Logo and history do
                    // nothing.
                    DocumentsScreen(
                        onBack      = { finish() },
                        onLogoClick = { },
                        onLogout    = { startActivity(Intent(this, LoginActivity::class.java)).also { finish() } },
                        onHomeClick = { finish() },
                        onHistoryClick = { },
                        onChatClick = { startActivity(Intent(this, LegalChatActivity::class.java)) },
                        onCalendarClick = { startActivity(Intent(this, CalendarActivity::class.java)).also { finish() } },
                        onProfileClick  = { startActivity(Intent(this, ProfileActivity::class.java)).also { finish() } },
                    )
                }
            }
        }
    }
}
