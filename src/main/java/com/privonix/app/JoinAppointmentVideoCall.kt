/*
 * Starts a video call for an appointment by checking for a stored access token, fetching a meeting
 * token off the main thread, validating the reply and launching MeetingActivity with its details
 * as extras. Each failure shows a short toast and returns without launching.
 */
package com.privonix.app

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.widget.Toast
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun joinAppointmentVideoCall(
    app: PrivonixApp,
    context: Context,
    activity: Activity?,
    apt: AppointmentItem,
    selectedAppointment: MutableState<AppointmentItem?>,
) {
    // A null or blank token ends the flow before any network call.
    val currentToken = app.tokenManager.accessToken
    if (currentToken.isNullOrBlank()) {
        Toast.makeText(context, context.getString(R.string.calendar_session_expired), Toast.LENGTH_SHORT).show()
        return
    }
    // Only the request runs on Dispatchers.IO, and the toasts and launch resume on the caller's
    // context.
    val res = withContext(Dispatchers.IO) { requestJoinMeetingToken(currentToken, apt) }
    if (!res.isSuccessful) {
        Toast.makeText(context, context.getString(R.string.common_error), Toast.LENGTH_SHORT).show()
        return
    }
    val body = res.body()
    if (body == null) {
        Toast.makeText(context, context.getString(R.string.common_error), Toast.LENGTH_SHORT).show()
        return
    }
    // Missing fields fall back to empty or 0, and only app_id and channel_name are required, so a
    // null token still launches with an empty string.
    val appId = body.app_id ?: ""
    val token = body.token ?: ""
    val channel = body.channel_name ?: ""
    val uid = body.uid ?: 0L
    if (appId.isEmpty() || channel.isEmpty()) {
        Toast.makeText(context, context.getString(R.string.common_error), Toast.LENGTH_SHORT).show()
        return
    }
    val intent = Intent(context, MeetingActivity::class.java).apply {
        putExtra("app_id", appId)
        putExtra("token", token)
        putExtra("channel_name", channel)
        putExtra("uid", uid)
        putExtra("call_type", "video")
        putExtra("appointment_id", apt.id)
        putExtra("is_guest", false)
        putExtra("guest_expires_seconds", 0)
    }
    if (activity != null) activity.startActivity(intent) else context.startActivity(intent)
    // The selection is cleared only after a launch, so every earlier failure leaves the
    // appointment selected.
    selectedAppointment.value = null
}
