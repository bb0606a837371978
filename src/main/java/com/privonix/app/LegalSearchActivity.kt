/*
 * Hosts the legal search screen inside the app theme, on a full-size surface in the theme
 * background color. The screen's back action ends this activity.
 */
package com.privonix.app

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Surface
import androidx.compose.ui.Modifier
import com.privonix.app.ui.theme.PrivonixTheme
import com.privonix.app.ui.theme.background

class LegalSearchActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            PrivonixTheme {
                Surface(
                    modifier = Modifier.fillMaxSize(),
                    color = background
                ) {
                    // Calling finish() closes this activity, so whatever sits below it in the back
                    // stack is shown again. There is no fixed destination.
                    LegalSearchScreen(
                        onBack = { finish() }
                    )
                }
            }
        }
    }
}
