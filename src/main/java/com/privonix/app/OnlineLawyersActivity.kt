/*
 * Shows a Compose list of online lawyers, filtered by a country code taken from the launching
 * intent, and opens a profile screen when one is tapped. startDirectConnect chooses the signed-in
 * path when an access token exists and the guest path otherwise. Both paths create an appointment
 * and send a join request, then open either the appointment chat or the meeting screen. Only the
 * signed-in path waits for the lawyer, polling the request status, while the guest path continues
 * right after the join request. Errors appear as short toasts, and onDone runs on the UI thread
 * after every run that is not cancelled.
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
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class OnlineLawyersActivity : ComponentActivity() {

    companion object {
        /**
         * Key for the intent extra read in onCreate; when the extra is absent the screen receives
         * a null country code.
         */
        const val EXTRA_COUNTRY_CODE = "country_code"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val countryCode = intent.getStringExtra(EXTRA_COUNTRY_CODE)

        setContent {
            PrivonixTheme {
                Surface(
                    modifier = Modifier.fillMaxSize(),
                    color = background
                ) {
                    OnlineLawyersScreen(
                        activity = this,
                        countryCode = countryCode,
                        onBack = { finish() },
                        onLawyerClick = { lawyer ->
                            val intent = Intent(this, LawyerProfileActivity::class.java).apply {
                                // The profile screen gets flat strings: specializations ["Tax",
                                // "Family"] become "Tax, Family" and the rating becomes text; a
                                // null list or rating is stored as a null extra.
                                putExtra("lawyer_id", lawyer.id)
                                putExtra("lawyer_name", lawyer.full_name)
                                putExtra("lawyer_spec", lawyer.specializations?.joinToString(", "))
                                putExtra("lawyer_rating", lawyer.rating?.toString())
                            }
                            startActivity(intent)
                        },
                        onLawyerLongPress = { _ -> }
                    )
                }
            }
        }
    }

    /**
     * Direct connect: create appointment → request join → (auth users) poll until accepted →
     * open AppointmentChatActivity (chat) or MeetingActivity (other call types).
     *
     * Auth users use their access token; guests get a guest appointment and guest token.
     */
    fun startDirectConnect(
        lawyerId: String,
        callType: String,   // "chat", otherwise a meeting call type
        onDone: () -> Unit
    ) {
        // Assumes the application object is a PrivonixApp; the token is read here only to choose
        // the flow, and the signed-in flow reads it again itself.
        val tokenManager = (applicationContext as PrivonixApp).tokenManager
        val token = tokenManager.getAccessToken()

        lifecycleScope.launch {
            try {
                // A null or blank token sends the user down the guest flow.
                if (!token.isNullOrBlank()) {
                    runAuthDirectConnect(lawyerId, callType)
                } else {
                    runGuestDirectConnect(lawyerId, callType)
                }
            } catch (e: Exception) {
                // Cancellation is rethrown so a closed activity neither shows an error toast nor
                // reaches onDone.
                if (e is CancellationException) throw e
                // Falls back to the generic error text when the exception carries no message.
                runOnUiThread {
                    Toast.makeText(
                        this@OnlineLawyersActivity,
                        e.message ?: getString(R.string.common_error),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
            // Runs after success, failure and every early return alike, so callers can always
            // clear their loading state; a cancelled flow (activity closed) stops before it.
            runOnUiThread { onDone() }
        }
    }

    // ── Auth user flow ─────────────────────────────────────────────────────

    private suspend fun runAuthDirectConnect(lawyerId: String, callType: String) {
        // If the token has been cleared since the check, this returns quietly with no toast, and
        // onDone still runs.
        val token = (applicationContext as PrivonixApp).tokenManager.getAccessToken() ?: return
        val bearer = "Bearer $token"

        // Schedule appointment for now
        val now = Calendar.getInstance()
        // Locale.US keeps ASCII digits whatever the device locale; the result is local time with
        // no zone or offset, so a clock reading of 9:05:07 gives a time part of 09:05:07.
        val datePart = String.format(Locale.US, "%tF", now)          // yyyy-MM-dd
        val timePart = String.format(Locale.US, "%tH:%tM:%tS", now, now, now)
        val scheduledAt = "${datePart}T${timePart}"

        val createResp = withContext(Dispatchers.IO) {
            RetrofitModule.userDashboardApi.createAppointment(
                bearer = bearer,
                body = AppointmentRequest(
                    lawyer_id = lawyerId,
                    appointment_date = scheduledAt,
                    duration_minutes = 15,
                    call_type = callType
                )
            )
        }
        // A non-2xx reply or a body without an id aborts via an exception, which
        // startDirectConnect turns into a toast.
        if (!createResp.isSuccessful) throw Exception(getString(R.string.common_error))
        val appointmentId = createResp.body()?.id
            ?: throw Exception(getString(R.string.common_error))

        withContext(Dispatchers.IO) {
            RetrofitModule.userDashboardApi.requestJoin(bearer, appointmentId)
        }

        // Poll for acceptance (up to 90 seconds)
        val deadline = System.currentTimeMillis() + 90_000
        var accepted = false
        while (System.currentTimeMillis() < deadline) {
            val statusResp = withContext(Dispatchers.IO) {
                RetrofitModule.userDashboardApi.getRequestStatus(bearer, appointmentId)
            }
            if (statusResp.isSuccessful) {
                // A missing or non-string status counts as "none" and polling continues; an
                // unsuccessful status reply also just waits and retries.
                val status = statusResp.body()?.get("status") as? String ?: "none"
                if (status == "accepted") { accepted = true; break }
                if (status == "declined") {
                    runOnUiThread {
                        Toast.makeText(
                            this@OnlineLawyersActivity,
                            getString(R.string.connect_declined),
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                    // A declined request ends the flow without opening anything.
                    return
                }
            }
            // delay is a suspension point, so leaving the activity cancels the polling here.
            delay(2000)
        }

        // Reached when the loop ends at the deadline without an "accepted" status.
        if (!accepted) {
            runOnUiThread {
                Toast.makeText(
                    this@OnlineLawyersActivity,
                    getString(R.string.connect_timeout),
                    Toast.LENGTH_SHORT
                ).show()
            }
            return
        }

        // Chat needs only the appointment id; no meeting token is fetched for it.
        if (callType == "chat") {
            runOnUiThread {
                startActivity(
                    Intent(this@OnlineLawyersActivity, AppointmentChatActivity::class.java)
                        .putExtra("appointment_id", appointmentId)
                )
            }
        } else {
            val tkResp = withContext(Dispatchers.IO) {
                RetrofitModule.userDashboardApi.getMeetingToken(bearer, appointmentId)
            }
            // A failed token request shows connect_timeout and returns instead of throwing, so the
            // generic error toast is not shown.
            if (!tkResp.isSuccessful) {
                runOnUiThread {
                    Toast.makeText(
                        this@OnlineLawyersActivity,
                        getString(R.string.connect_timeout),
                        Toast.LENGTH_SHORT
                    ).show()
                }
                return
            }
            // A successful reply with an empty body ends the flow silently.
            val mt = tkResp.body() ?: return
            // Missing app id or channel become empty strings, which launchMeeting rejects; a
            // missing uid becomes 0.
            launchMeeting(
                appId = mt.app_id ?: "",
                token = mt.token ?: "",
                channel = mt.channel_name ?: "",
                uid = mt.uid ?: 0L,
                callType = callType,
                appointmentId = appointmentId,
                isGuest = false,
                guestExpires = 0
            )
        }
    }

    // ── Guest flow ─────────────────────────────────────────────────────────

    private suspend fun runGuestDirectConnect(lawyerId: String, callType: String) {
        val guestResp = withContext(Dispatchers.IO) {
            RetrofitModule.userDashboardApi.createGuestAppointment(
                GuestAppointmentRequest(lawyer_id = lawyerId, call_type = callType)
            )
        }
        if (!guestResp.isSuccessful)
            throw Exception(getString(R.string.common_error))
        val body = guestResp.body() ?: throw Exception(getString(R.string.common_error))

        val appointmentId = body.appointment_id
        val guestToken = body.guest_token
        // The guest session lasts at least 60 seconds: a server value of 30 becomes 60, while 300
        // stays 300.
        val expiresSeconds = body.expires_in_seconds.coerceAtLeast(60)

        withContext(Dispatchers.IO) {
            // The guest token is sent as the bearer credential, in the same way as the signed-in
            // access token.
            RetrofitModule.userDashboardApi.requestJoin("Bearer $guestToken", appointmentId)
        }

        // Guests go straight to chat without waiting for acceptance; the chat screen gets the
        // guest token and session length as extras.
        if (callType == "chat") {
            runOnUiThread {
                startActivity(
                    Intent(this@OnlineLawyersActivity, AppointmentChatActivity::class.java).apply {
                        putExtra("appointment_id", appointmentId)
                        putExtra("is_guest", true)
                        putExtra("guest_token", guestToken)
                        putExtra("guest_expires_seconds", expiresSeconds)
                    }
                )
            }
            return
        }

        val tkResp = withContext(Dispatchers.IO) {
            RetrofitModule.userDashboardApi.getMeetingToken(
                bearer = "Bearer $guestToken",
                appointmentId = appointmentId
            )
        }
        if (!tkResp.isSuccessful) {
            // Unlike the signed-in path, a token failure here throws and so produces the generic
            // error toast.
            throw Exception(getString(R.string.common_error))
        }
        val mt = tkResp.body() ?: return
        launchMeeting(
            appId = mt.app_id ?: "",
            token = mt.token ?: "",
            channel = mt.channel_name ?: "",
            uid = mt.uid ?: 0L,
            callType = callType,
            appointmentId = appointmentId,
            isGuest = true,
            guestExpires = expiresSeconds
        )
    }

    /**
     * Shared by both flows; isGuest and guestExpires tell the meeting screen which kind of session
     * it is running.
     */
    private fun launchMeeting(
        appId: String,
        token: String,
        channel: String,
        uid: Long,
        callType: String,
        appointmentId: String,
        isGuest: Boolean,
        guestExpires: Int
    ) {
        // Without an app id or channel nothing opens and no toast is shown; an empty token still
        // passes this check.
        if (appId.isEmpty() || channel.isEmpty()) return
        val meetIntent = Intent(this, MeetingActivity::class.java).apply {
            putExtra("app_id", appId)
            putExtra("token", token)
            putExtra("channel_name", channel)
            putExtra("uid", uid)
            putExtra("call_type", callType)
            putExtra("appointment_id", appointmentId)
            putExtra("is_guest", isGuest)
            putExtra("guest_expires_seconds", guestExpires)
        }
        startActivity(meetIntent)
    }
}
