/*
 * Hosts the home Compose screen inside an Android activity and hands it a HomeViewModel plus one
 * navigation callback per destination. Control comes back here only through those callbacks, each
 * of which builds an explicit Intent and starts another activity without adding flags or calling
 * finish, so this screen stays on the back stack.
 */
package com.privonix.app

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.lifecycle.viewmodel.compose.viewModel
import com.privonix.app.ui.theme.Background
import com.privonix.app.ui.theme.CosmicMid
import com.privonix.app.ui.theme.PrivonixTheme
import com.privonix.app.ui.theme.Primary
import com.privonix.app.viewmodel.HomeViewModel

/**
 * Home screen on a gradient background; each navigation callback opens its feature activity.
 */
class HomeActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The theme wraps the whole tree, so the gradient colors and everything HomeScreen draws
        // come from the same theme.
        setContent {
            PrivonixTheme {
                // The full-screen Box paints a top-to-bottom gradient from Background through
                // CosmicMid to Primary at 15% alpha, and HomeScreen is drawn over it.
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(
                            Brush.verticalGradient(
                                listOf(
                                    Background,
                                    CosmicMid,
                                    Primary.copy(alpha = 0.15f)
                                )
                            )
                        )
                ) {
                    // viewModel() takes the instance from this activity's ViewModelStore, so
                    // recomposition and configuration changes reuse it instead of creating a new
                    // one.
                    val viewModel: HomeViewModel = viewModel()
                    // Only onSearch adds an extra, the boolean "from_home" set to true.
                    // onDashboard opens LegalSearchActivity and onAppointments opens
                    // CalendarActivity.
                    HomeScreen(
                        viewModel = viewModel,
                        onSearch = { startActivity(Intent(this@HomeActivity, AgentWelcomeActivity::class.java).putExtra("from_home", true)) },
                        onLawyers = { startActivity(Intent(this@HomeActivity, GlobalLawyersActivity::class.java)) },
                        onLegalGuide = { startActivity(Intent(this@HomeActivity, LegalGuideActivity::class.java)) },
                        onDocuments = { startActivity(Intent(this@HomeActivity, DocumentsActivity::class.java)) },
                        onAI = { startActivity(Intent(this@HomeActivity, LegalChatActivity::class.java)) },
                        onAgent = { startActivity(Intent(this@HomeActivity, AILawyerConnectActivity::class.java)) },
                        onSchedule = { startActivity(Intent(this@HomeActivity, ScheduleAppointmentActivity::class.java)) },
                        onAppointments = { startActivity(Intent(this@HomeActivity, CalendarActivity::class.java)) },
                        onProfile = { startActivity(Intent(this@HomeActivity, ProfileActivity::class.java)) },
                        onDashboard = { startActivity(Intent(this@HomeActivity, LegalSearchActivity::class.java)) }
                    )
                }
            }
        }
    }
}
