/*
 * Shows an empty themed surface, then immediately starts AgentWelcomeActivity as the root of a new
 * task and finishes. This activity only forwards to the welcome screen.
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
 * Privonix App - Main entry point.
 */
class MainActivity : ComponentActivity() {
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        
        setContent {
            PrivonixTheme {
                Surface(
                    modifier = Modifier.fillMaxSize(),
                    color = background
                ) {
                }
            }
        }

        // Redirect to AgentWelcomeActivity
        val intent = Intent(this@MainActivity, AgentWelcomeActivity::class.java).apply {
            // NEW_TASK with CLEAR_TASK removes every existing activity in the task, so pressing
            // back from the welcome screen does not come back here.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        }
        startActivity(intent)
        finish()
    }
}
