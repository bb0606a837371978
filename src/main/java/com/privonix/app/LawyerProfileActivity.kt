/*
 * Reads a lawyer's details from the launching intent, shows them in a Compose profile screen, and
 * turns the screen's voice, chat and video buttons into a live session. startMeetingFlow picks a
 * path by whether a stored access token exists: signed-in users create an appointment starting
 * now, while guests get an appointment plus a guest token from a separate endpoint. Both paths
 * then request to join, and either open the chat screen or fetch meeting credentials and open
 * MeetingActivity. Network calls run on the IO dispatcher inside lifecycleScope. Unsuccessful
 * responses and thrown exceptions show a short toast, while a missing response body ends the flow
 * silently.
 */
package com.privonix.app

import android.content.Intent
import android.os.Bundle
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Surface
import androidx.compose.ui.Modifier
import androidx.lifecycle.lifecycleScope
import com.privonix.app.data.api.AppointmentRequest
import com.privonix.app.data.api.GuestAppointmentRequest
import com.privonix.app.data.api.RetrofitModule
import com.privonix.app.ui.theme.PrivonixTheme
import com.privonix.app.ui.theme.background
import java.util.Calendar
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * A lawyer's details: information, rating, and a voice call, chat or video call.
 */
class LawyerProfileActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Missing extras become empty strings, so the screen still renders with blanks. The rating
        // becomes null when it is absent or not a number, so "4.5" gives 4.5 and "n/a" gives null.
        val lawyerId = intent.getStringExtra("lawyer_id") ?: ""
        val lawyerName = intent.getStringExtra("lawyer_name") ?: ""
        val lawyerSpec = intent.getStringExtra("lawyer_spec") ?: ""
        val lawyerRating = intent.getStringExtra("lawyer_rating")?.toDoubleOrNull()

        setContent {
            PrivonixTheme(darkTheme = false, dynamicColor = false) {
                Surface(modifier = Modifier.fillMaxSize(), color = background) {
                    LawyerProfileScreen(
                        lawyerId = lawyerId,
                        lawyerName = lawyerName,
                        lawyerSpec = lawyerSpec,
                        lawyerRating = lawyerRating,
                        onBack = { finish() },
                        onStartVoice = { startMeetingFlow("voice") },
                        onStartChat = { startMeetingFlow("chat") },
                        onStartVideo = { startMeetingFlow("video") },
                        onBackToHome = { finish() },
                        onScheduleAppointment = { startActivity(Intent(this@LawyerProfileActivity, ScheduleAppointmentActivity::class.java)) }
                    )
                }
            }
        }
    }

    /**
     * callType comes from the screen as "voice", "chat" or "video" and is sent to the server
     * unchanged. Only "chat" branches differently, and every other value follows the
     * meeting-credentials path.
     */
    fun startMeetingFlow(callType: String) {
        val app = applicationContext as PrivonixApp
        val token = app.tokenManager.getAccessToken()
        // The id is read again from the intent rather than reusing the value captured in onCreate.
        // Here a missing id returns without any action or toast, whereas onCreate substituted an
        // empty string.
        val lawyerId = intent.getStringExtra("lawyer_id") ?: return
        // A null or blank token sends the user down the guest path, which authenticates with a
        // server-issued guest token instead.
        if (token.isNullOrBlank()) {
            startGuestMeetingFlow(callType, lawyerId)
            return
        }
        val now = Calendar.getInstance()
        // %tF gives yyyy-MM-dd and Locale.US keeps the digits ASCII. For 2:05:09 PM the time part
        // becomes "14:05:09", joined to the date with a "T" and no zone offset.
        val scheduledDate = "%tF".format(Locale.US, now)
        val scheduledTime = "%tH:%tM:%tS".format(Locale.US, now, now, now)
        val scheduledAtParam = "${scheduledDate}T${scheduledTime}"
        // The coroutine is tied to the activity lifecycle, so it is cancelled if the activity is
        // destroyed. Each call hops to IO and resumes on the main thread for toasts and
        // navigation.
        lifecycleScope.launch {
            try {
                val createRes = withContext(Dispatchers.IO) {
                    RetrofitModule.userDashboardApi.createAppointment(
                        "Bearer $token",
                        AppointmentRequest(lawyerId, scheduledAtParam, 60, callType)
                    )
                }
                if (!createRes.isSuccessful) {
                    Toast.makeText(this@LawyerProfileActivity, getString(R.string.common_error), Toast.LENGTH_SHORT).show()
                    return@launch
                }
                // A null body or null id ends the flow here without a toast.
                val appointmentId = createRes.body()?.id ?: return@launch
                // The join response is not read, so the flow continues to the next step whatever
                // this call returns.
                withContext(Dispatchers.IO) {
                    RetrofitModule.userDashboardApi.requestJoin("Bearer $token", appointmentId)
                }
                // Chat needs no meeting credentials. The profile is finished so that leaving the
                // chat does not return here, while the voice and video paths keep this screen on
                // the back stack.
                if (callType == "chat") {
                    startActivity(Intent(this@LawyerProfileActivity, AppointmentChatActivity::class.java).putExtra("appointment_id", appointmentId))
                    finish()
                    return@launch
                }
                val tokenRes = withContext(Dispatchers.IO) {
                    RetrofitModule.userDashboardApi.getMeetingToken("Bearer $token", appointmentId)
                }
                if (!tokenRes.isSuccessful) {
                    Toast.makeText(this@LawyerProfileActivity, getString(R.string.common_error), Toast.LENGTH_SHORT).show()
                    return@launch
                }
                val mt = tokenRes.body() ?: return@launch
                // Null fields are defaulted so the check below can reject an incomplete reply. An
                // empty token and a uid of 0 are still passed through.
                val appId = mt.app_id ?: ""
                val agToken = mt.token ?: ""
                val channel = mt.channel_name ?: ""
                val uid = mt.uid ?: 0L
                // Both the app id and the channel name must be non-empty to open a meeting;
                // otherwise the generic error toast is shown.
                if (appId.isNotEmpty() && channel.isNotEmpty()) {
                    startActivity(
                        Intent(this@LawyerProfileActivity, MeetingActivity::class.java).apply {
                            putExtra("app_id", appId)
                            putExtra("token", agToken)
                            putExtra("channel_name", channel)
                            putExtra("uid", uid)
                            putExtra("call_type", callType)
                            putExtra("appointment_id", appointmentId)
                        }
                    )
                } else {
                    Toast.makeText(this@LawyerProfileActivity, getString(R.string.common_error), Toast.LENGTH_SHORT).show()
                }
            } catch (e: Exception) {
                // Exceptions from Retrofit, such as network failures, land here. Their raw message
                // is shown if present, and the generic error string is used otherwise.
                Toast.makeText(this@LawyerProfileActivity, e.message ?: getString(R.string.common_error), Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * This path mirrors startMeetingFlow, but it creates the appointment without a bearer and uses
     * the returned guest token as the bearer for both join and meeting-token calls.
     */
    private fun startGuestMeetingFlow(callType: String, lawyerId: String) {
        lifecycleScope.launch {
            try {
                val guestRes = withContext(Dispatchers.IO) {
                    RetrofitModule.userDashboardApi.createGuestAppointment(
                        GuestAppointmentRequest(lawyerId, callType)
                    )
                }
                if (!guestRes.isSuccessful) {
                    Toast.makeText(this@LawyerProfileActivity, getString(R.string.common_error), Toast.LENGTH_SHORT).show()
                    return@launch
                }
                val guest = guestRes.body() ?: return@launch
                val appointmentId = guest.appointment_id
                val guestToken = guest.guest_token
                // The expiry is floored at 60 seconds, so a server value of 30 becomes 60 and 600
                // stays 600. It is forwarded to the next screen.
                val expiresSeconds = guest.expires_in_seconds.coerceAtLeast(60)
                withContext(Dispatchers.IO) {
                    RetrofitModule.userDashboardApi.requestJoin("Bearer $guestToken", appointmentId)
                }
                if (callType == "chat") {
                    startActivity(
                        Intent(this@LawyerProfileActivity, AppointmentChatActivity::class.java).apply {
                            putExtra("appointment_id", appointmentId)
                            // These guest extras let the chat screen authenticate with the guest
                            // token and know how long it lasts.
                            putExtra("is_guest", true)
                            putExtra("guest_token", guestToken)
                            putExtra("guest_expires_seconds", expiresSeconds)
                        }
                    )
                    finish()
                    return@launch
                }
                val tokenRes = withContext(Dispatchers.IO) {
                    RetrofitModule.userDashboardApi.getMeetingToken("Bearer $guestToken", appointmentId)
                }
                if (!tokenRes.isSuccessful) {
                    Toast.makeText(this@LawyerProfileActivity, getString(R.string.common_error), Toast.LENGTH_SHORT).show()
                    return@launch
                }
                val mt = tokenRes.body() ?: return@launch
                val appId = mt.app_id ?: ""
                val agToken = mt.token ?: ""
                val channel = mt.channel_name ?: ""
                val uid = mt.uid ?: 0L
                if (appId.isNotEmpty() && channel.isNotEmpty()) {
                    startActivity(
                        Intent(this@LawyerProfileActivity, MeetingActivity::class.java).apply {
                            putExtra("app_id", appId)
                            putExtra("token", agToken)
                            putExtra("channel_name", channel)
                            putExtra("uid", uid)
                            putExtra("call_type", callType)
                            putExtra("appointment_id", appointmentId)
                            // The meeting screen receives the guest flag and expiry, but not the
                            // guest token itself, only the meeting token fetched above.
                            putExtra("is_guest", true)
                            putExtra("guest_expires_seconds", expiresSeconds)
                        }
                    )
                } else {
                    Toast.makeText(this@LawyerProfileActivity, getString(R.string.common_error), Toast.LENGTH_SHORT).show()
                }
            } catch (e: Exception) {
                Toast.makeText(this@LawyerProfileActivity, e.message ?: getString(R.string.common_error), Toast.LENGTH_SHORT).show()
            }
        }
    }
}
