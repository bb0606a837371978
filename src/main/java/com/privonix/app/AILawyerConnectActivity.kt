/*
 * Hosts the lawyer-connect screen and turns a connect request into a chat screen or a meeting
 * screen through a chain of network calls. onCreate hands runConnectFlow to the screen as its
 * callback, and runConnectFlow picks runAuthFlow or runGuestFlow from the stored access token. The
 * authenticated path creates an appointment and requests to join. For non-chat calls it then polls
 * the request status and fetches a meeting token. The guest path creates a guest appointment and
 * uses the returned guest token for the join and for the meeting token. Both paths end in
 * AppointmentChatActivity or launchMeeting, and most failure paths call onDone so the screen can
 * reset.
 */
package com.privonix.app

import android.content.Intent
import android.os.Bundle
import android.util.Log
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
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class AILawyerConnectActivity : ComponentActivity() {

    companion object {
        /**
         * Intent extra key read in onCreate and passed unchanged to the screen.
         */
        const val EXTRA_COUNTRY_CODE = "country_code"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // getStringExtra returns null when the extra is absent, so the screen can receive a null
        // country code.
        val countryCode = intent.getStringExtra(EXTRA_COUNTRY_CODE)
        setContent {
            PrivonixTheme {
                Surface(
                    modifier = Modifier.fillMaxSize(),
                    color = background
                ) {
                    // The screen supplies the lawyer id, the call type and an onDone callback;
                    // every flow below uses that same callback to hand control back to the screen.
                    AILawyerConnectScreen(
                        countryCode = countryCode,
                        onBack = { finish() },
                        onConnectLawyer = { lawyerId, callType, onDone ->
                            runConnectFlow(lawyerId, callType, onDone)
                        }
                    )
                }
            }
        }
    }

    /**
     * A blank or missing access token selects the guest flow. Any exception from either flow ends
     * up in the catch, which shows a toast and calls onDone so the screen can reset. Since the
     * flow runs in lifecycleScope, it is cancelled when this activity is destroyed, and then it
     * stops with no toast.
     */
    fun runConnectFlow(lawyerId: String, callType: String, onDone: () -> Unit) {
        Log.d("ChatFlow", "runConnectFlow lawyerId=$lawyerId callType=$callType")
        val app = applicationContext as PrivonixApp
        val tokenManager = app.tokenManager
        // The token is read once, before the coroutine starts, only to choose the flow;
        // runAuthFlow reads it again itself.
        val accessToken = tokenManager.accessToken
        lifecycleScope.launch {
            try {
                if (accessToken.isNullOrBlank()) {
                    // Guest (no login): create guest appointment + token and open chat or call.
                    runGuestFlow(lawyerId, callType, onDone)
                } else {
                    // Authenticated: appointment -> request-join -> poll -> open chat or call.
                    runAuthFlow(lawyerId, callType, onDone)
                }
            } catch (e: Exception) {
                // In kotlinx.coroutines, CancellationException is a subclass of Exception, so
                // without this rethrow a cancelled flow would be reported like a network error.
                if (e is CancellationException) throw e
                Log.e("ChatFlow", "runConnectFlow failed", e)
                runOnUiThread {
                    // The flows throw exceptions whose message is the server's detail text when
                    // one could be parsed, so that text is what the user sees; a message-less
                    // exception falls back to common_error.
                    val msg = e.message ?: getString(R.string.common_error)
                    Toast.makeText(this@AILawyerConnectActivity, msg, Toast.LENGTH_LONG).show()
                    onDone()
                }
            }
        }
    }

    private suspend fun runAuthFlow(lawyerId: String, callType: String, onDone: () -> Unit) {
        val app = applicationContext as PrivonixApp
        // If the token was cleared after runConnectFlow checked it, this returns quietly with no
        // toast and no onDone.
        val accessToken = app.tokenManager.accessToken ?: return
        val auth = "Bearer $accessToken"
        // 1) Create appointment scheduled at the current local time
        val now = Calendar.getInstance()
        // %tF formats the calendar as yyyy-MM-dd, and Locale.US keeps the digits ASCII whatever
        // the device locale is.
        val date = "%tF".format(Locale.US, now)
        // Each %t conversion consumes one argument, so the same Calendar is passed three times to
        // get HH:mm:ss on a 24-hour clock.
        val time = "%tH:%tM:%tS".format(Locale.US, now, now, now)
        // The result is local wall-clock time with no zone offset, in the form
        // yyyy-MM-ddTHH:mm:ss.
        val scheduledTime = "${date}T$time"
        // withContext runs the request on the IO dispatcher, then resumes on the launching
        // dispatcher with the Retrofit Response.
        val createRes = withContext(Dispatchers.IO) {
            RetrofitModule.userDashboardApi.createAppointment(
                bearer = auth,
                body = AppointmentRequest(
                    lawyer_id = lawyerId,
                    appointment_date = scheduledTime,
                    duration_minutes = 15,
                    call_type = callType
                )
            )
        }
        if (!createRes.isSuccessful) {
            val errBody = createRes.errorBody()?.string()
            // Only the first 200 characters of the error body are logged.
            Log.e("ChatFlow", "createAppointment failed code=${createRes.code()} body=${errBody?.take(200)}")
            val detail = parseDetailFromErrorBody(errBody)
            // The thrown message reaches the toast in runConnectFlow's catch, which also calls
            // onDone.
            throw Exception(detail ?: getString(R.string.common_error))
        }
        val appointment = createRes.body()
        // A missing body and a missing id both produce a null here and end in the same generic
        // error.
        val appointmentId = appointment?.id?.toString()
        if (appointmentId == null) {
            Log.e("ChatFlow", "createAppointment body id is null")
            throw Exception(getString(R.string.common_error))
        }
        // 2) Request join
        val joinRes = withContext(Dispatchers.IO) {
            RetrofitModule.userDashboardApi.requestJoin(bearer = auth, appointmentId = appointmentId)
        }
        // A failed join is only logged; the chat branch and the polling below still run.
        if (!joinRes.isSuccessful) {
            Log.w("ChatFlow", "requestJoin failed code=${joinRes.code()} (continuing to open chat)")
        }
        // Chat opens right after the join request, with no waiting for the lawyer to accept and no
        // meeting token.
        if (callType == "chat") {
            Log.i("ChatFlow", "Opening chat appointmentId=$appointmentId")
            val chatIntent = Intent(this, AppointmentChatActivity::class.java)
                .putExtra("appointment_id", appointmentId)
            // finish runs only if startActivity succeeded; if the launch throws, this activity
            // stays and onDone resets the screen.
            runOnUiThread {
                try {
                    startActivity(chatIntent)
                    finish()
                } catch (e: Exception) {
                    Log.e("ChatFlow", "startActivity failed", e)
                    onDone()
                }
            }
            return
        }
        // 3) Poll the request status until accepted, declined or timed out
        var accepted = false
        // This gives a 90-second window. The first status check runs at once, and every further
        // check waits 2 seconds, so there are at most about 45 checks, fewer when requests are
        // slow.
        val deadline = System.currentTimeMillis() + 90_000
        while (System.currentTimeMillis() < deadline) {
            val statusRes = withContext(Dispatchers.IO) {
                RetrofitModule.userDashboardApi.getRequestStatus(bearer = auth, appointmentId = appointmentId)
            }
            // Unsuccessful status responses are not errors here; the loop just waits and asks
            // again.
            if (statusRes.isSuccessful) {
                // The body is read as a map. A missing status, or one that is not a String,
                // becomes "none" and keeps the loop going.
                val status = statusRes.body()?.get("status") as? String ?: "none"
                when (status) {
                    "accepted" -> {
                        accepted = true
                        break
                    }
                    "declined" -> {
                        runOnUiThread {
                            Toast.makeText(
                                this@AILawyerConnectActivity,
                                getString(R.string.connect_declined),
                                Toast.LENGTH_SHORT
                            ).show()
                            onDone()
                        }
                        // Returning here skips the timeout handling after the loop, so a decline
                        // produces only the declined toast.
                        return
                    }
                    else -> { /* pending or none: keep polling */ }
                }
            }
            delay(2000)
        }
        // accepted is still false only when the loop ran out of time without seeing "accepted".
        if (!accepted) {
            runOnUiThread {
                Toast.makeText(
                    this@AILawyerConnectActivity,
                    getString(R.string.connect_timeout),
                    Toast.LENGTH_SHORT
                ).show()
                onDone()
            }
            return
        }
        // 4) Get meeting token
        val tokenRes = withContext(Dispatchers.IO) {
            RetrofitModule.userDashboardApi.getMeetingToken(bearer = auth, appointmentId = appointmentId)
        }
        // Unlike createAppointment, this failure shows its own toast and returns instead of
        // throwing, so runConnectFlow's catch is not involved.
        if (!tokenRes.isSuccessful) {
            val errBody = tokenRes.errorBody()?.string()
            Log.e("ChatFlow", "getMeetingToken failed code=${tokenRes.code()} body=${errBody?.take(200)}")
            runOnUiThread {
                val detail = parseDetailFromErrorBody(errBody) ?: getString(R.string.common_error)
                Toast.makeText(
                    this@AILawyerConnectActivity,
                    detail,
                    Toast.LENGTH_LONG
                ).show()
                onDone()
            }
            return
        }
        val meetingToken = tokenRes.body()
        // An empty successful body resets the screen with no message.
        if (meetingToken == null) { runOnUiThread { onDone() }; return }
        // As in the guest flow, onDone runs first, so the screen resets even if launchMeeting
        // starts nothing. Missing fields fall back to empty strings or uid 0. launchMeeting then
        // opens nothing if appId or channelName is empty.
        runOnUiThread { onDone() }
        val appId = meetingToken.app_id ?: ""
        val token = meetingToken.token ?: ""
        val channelName = meetingToken.channel_name ?: ""
        val uid = meetingToken.uid ?: 0L
        launchMeeting(appId, token, channelName, uid, callType, appointmentId, isGuest = false, guestExpiresSeconds = 0)
    }

    private suspend fun runGuestFlow(lawyerId: String, callType: String, onDone: () -> Unit) {
        val guestRes = withContext(Dispatchers.IO) {
            RetrofitModule.userDashboardApi.createGuestAppointment(
                body = GuestAppointmentRequest(lawyer_id = lawyerId, call_type = callType)
            )
        }
        // A failure here calls onDone and then throws, so runConnectFlow's catch also shows the
        // parsed detail or common_error as a toast.
        if (!guestRes.isSuccessful) {
            val errBody = guestRes.errorBody()?.string()
            Log.e("ChatFlow", "createGuestAppointment failed code=${guestRes.code()} body=${errBody?.take(200)}")
            runOnUiThread { onDone() }
            val msg = parseDetailFromErrorBody(errBody) ?: getString(R.string.common_error)
            throw Exception(msg)
        }
        val guest = guestRes.body()
        if (guest == null) {
            Log.e("ChatFlow", "createGuestAppointment body is null")
            runOnUiThread { onDone() }
            throw Exception(getString(R.string.common_error))
        }
        val appointmentId = guest.appointment_id
        val guestToken = guest.guest_token
        // The server's expiry is raised to at least 60 seconds: 30 becomes 60, and 300 stays 300.
        val guestExpiresSeconds = guest.expires_in_seconds.coerceAtLeast(60)

        // Guest request-join: authenticate with the guest token.
        val joinRes = withContext(Dispatchers.IO) {
            // The guest token takes the place of the user's access token in the same Bearer header
            // format.
            RetrofitModule.userDashboardApi.requestJoin(
                bearer = "Bearer $guestToken",
                appointmentId = appointmentId
            )
        }
        if (!joinRes.isSuccessful) {
            Log.w("ChatFlow", "guest requestJoin failed code=${joinRes.code()} (continuing to open chat)")
        }

        if (callType == "chat") {
            Log.i("ChatFlow", "Opening guest chat appointmentId=$appointmentId")
            // The chat screen receives the guest token and the clamped expiry along with the
            // appointment id.
            val chatIntent = Intent(this, AppointmentChatActivity::class.java).apply {
                putExtra("appointment_id", appointmentId)
                putExtra("is_guest", true)
                putExtra("guest_token", guestToken)
                putExtra("guest_expires_seconds", guestExpiresSeconds)
            }
            runOnUiThread {
                try {
                    startActivity(chatIntent)
                    finish()
                } catch (e: Exception) {
                    Log.e("ChatFlow", "startActivity failed", e)
                    onDone()
                }
            }
            return
        }

        // Guest call (audio/video): get meeting token using the guest token (no accept-join/poll).
        val tokenRes = withContext(Dispatchers.IO) {
            RetrofitModule.userDashboardApi.getMeetingToken(
                bearer = "Bearer $guestToken",
                appointmentId = appointmentId
            )
        }
        // The error handling mirrors the guest-appointment failure above: onDone is called, then
        // the thrown message is shown by runConnectFlow.
        if (!tokenRes.isSuccessful) {
            val errBody = tokenRes.errorBody()?.string()
            Log.e("ChatFlow", "guest getMeetingToken failed code=${tokenRes.code()} body=${errBody?.take(200)}")
            runOnUiThread { onDone() }
            val msg = parseDetailFromErrorBody(errBody) ?: getString(R.string.common_error)
            throw Exception(msg)
        }
        val meetingToken = tokenRes.body() ?: return
        runOnUiThread { onDone() }
        val appId = meetingToken.app_id ?: ""
        val token = meetingToken.token ?: ""
        val channelName = meetingToken.channel_name ?: ""
        val uid = meetingToken.uid ?: 0L
        launchMeeting(appId, token, channelName, uid, callType, appointmentId, isGuest = true, guestExpiresSeconds = guestExpiresSeconds)
    }

    /**
     * Shared by both flows; the authenticated flow passes isGuest false and an expiry of 0.
     */
    private fun launchMeeting(
        appId: String,
        token: String,
        channelName: String,
        uid: Long,
        callType: String,
        appointmentId: String,
        isGuest: Boolean,
        guestExpiresSeconds: Int
    ) {
        // Only appId and channelName are checked; an empty token or a uid of 0 is still passed
        // through to MeetingActivity.
        if (appId.isNotEmpty() && channelName.isNotEmpty()) {
            val intent = Intent(this, MeetingActivity::class.java).apply {
                putExtra("app_id", appId)
                putExtra("token", token)
                putExtra("channel_name", channelName)
                putExtra("uid", uid)
                putExtra("call_type", callType)
                putExtra("appointment_id", appointmentId)
                putExtra("is_guest", isGuest)
                putExtra("guest_expires_seconds", guestExpiresSeconds)
            }
            startActivity(intent)
            // This activity closes only when a meeting was actually started; otherwise it stays
            // open on the reset screen.
            finish()
        }
    }
}
