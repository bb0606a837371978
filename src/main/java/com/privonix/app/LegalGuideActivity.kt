/*
 * Shows the legal guide screen in the app theme and picks where a lawyer request leads. The
 * country code is derived once from the device locale and captured by the consult callback. That
 * callback asks the backend on an IO thread whether any lawyer is online for that country. It then
 * starts the AI lawyer connect activity, passing the code, or the appointment scheduling activity.
 * Back just finishes the activity.
 */
package com.privonix.app

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Surface
import androidx.compose.ui.Modifier
import androidx.lifecycle.lifecycleScope
import com.privonix.app.data.api.RetrofitModule
import com.privonix.app.ui.theme.PrivonixTheme
import com.privonix.app.ui.theme.background
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Legal guide hub activity.
 * Offers to connect the user to an AI legal consultation.
 */
class LegalGuideActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Takes the region of the first configured locale: en_US gives "US", while a locale with
        // no region, such as plain "en", gives an empty string and falls back to "TR".
        val countryCode = resources.configuration.locales[0]
            .country.orEmpty()
            .take(2)
            .uppercase()
            .ifBlank { "TR" }

        setContent {
            PrivonixTheme {
                Surface(
                    modifier = Modifier.fillMaxSize(),
                    color    = background
                ) {
                    LegalGuideScreen(
                        onBack = { finish() },
                        onConsultLawyer = {
                            // 1) If lawyers are available -> open AI lawyer connect.
                            // 2) Else, fallback -> schedule appointment.
                            lifecycleScope.launch {
                                // The coroutine runs on the main thread through lifecycleScope, so
                                // only the request moves to IO; only IOException is caught here.
                                val hasAvailableLawyers = withContext(Dispatchers.IO) {
                                    // A limit of 1 is enough, since only whether at least one
                                    // lawyer is online matters.
                                    try { RetrofitModule.userDashboardApi.getLawyersOnline(
                                        countryCode = countryCode,
                                        limit       = 1
                                    ) } catch (e: IOException) { null }
                                }.let { resp ->
                                    resp != null && resp.isSuccessful && !resp.body().isNullOrEmpty()
                                }

                                // A network failure (offline, timeout), a non-2xx response, or a
                                // null or empty body counts as no lawyers and leads to scheduling.
                                if (hasAvailableLawyers) {
                                    startActivity(
                                        Intent(this@LegalGuideActivity, AILawyerConnectActivity::class.java)
                                            .putExtra("country_code", countryCode)
                                    )
                                } else {
                                    startActivity(Intent(this@LegalGuideActivity, ScheduleAppointmentActivity::class.java))
                                }
                            }
                        }
                    )
                }
            }
        }
    }
}
