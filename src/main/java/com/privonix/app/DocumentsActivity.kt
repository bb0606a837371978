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
                    // Login (asked for when there is no token), calendar and profile finish this
                    // screen after launching the next one, so Back will not return here, while the
                    // centre tab's chat keeps it on the stack. Home and Back only finish, returning
                    // to the screen beneath. Upload and the documents tab do nothing.
                    DocumentsScreen(
                        onBack      = { finish() },
                        onUpload    = { },
                        onLoginRequired = { startActivity(Intent(this, LoginActivity::class.java)).also { finish() } },
                        onHome      = { finish() },
                        onDocuments = { },
                        onCenter    = { startActivity(Intent(this, LegalChatActivity::class.java)) },
                        onCalendar  = { startActivity(Intent(this, CalendarActivity::class.java)).also { finish() } },
                        onProfile   = { startActivity(Intent(this, ProfileActivity::class.java)).also { finish() } },
                    )
                }
            }
        }
    }
}
