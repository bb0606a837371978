/*
 * Shows the global lawyers list full-screen in the app theme, finishing on back and opening
 * LawyerProfileActivity for a chosen lawyer with its details passed as intent extras.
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

class GlobalLawyersActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            PrivonixTheme {
                Surface(modifier = Modifier.fillMaxSize(), color = background) {
                    GlobalLawyersScreen(
                        onBack = { finish() },
                        onLawyerProfile = { lawyer ->
                            val intent = Intent(this, LawyerProfileActivity::class.java).apply {
                                // Any reader of this intent must look up these same key names.
                                putExtra("lawyer_id", lawyer.id)
                                putExtra("lawyer_name", lawyer.full_name)
                                // With no specializations the extra is null; otherwise the list is
                                // flattened, so [Family, Tax] becomes "Family, Tax".
                                putExtra("lawyer_spec", lawyer.specializations?.joinToString(", "))
                                // Rating is sent as text, or null when absent, not as a number.
                                putExtra("lawyer_rating", lawyer.rating?.toString())
                            }
                            startActivity(intent)
                        }
                    )
                }
            }
        }
    }
}
