package com.privonix.app

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.widget.Toast
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Each failure shows a toast and returns before launching, leaving the selected appointment set.
 */
private suspend fun startMeetingCall(
    app: PrivonixApp,
    context: Context,
    activity: Activity?,
    apt: AppointmentItem,
    selectedAppointment: MutableState<AppointmentItem?>
) {
    val token = app.tokenManager.getAccessToken()
    if (token.isNullOrBlank()) {
        Toast.makeText(context, context.getString(R.string.calendar_session_expired), Toast.LENGTH_SHORT).show()
        return
    }
    // The network request runs on the IO dispatcher; toasts and the launch stay on the caller's
    // context.
    val response = withContext(Dispatchers.IO) { fetchMeetingToken(token, apt) }
    if (!response.isSuccessful) {
        Toast.makeText(context, context.getString(R.string.common_error), Toast.LENGTH_SHORT).show()
        return
    }
    val body = response.body()
    if (body == null) {
        Toast.makeText(context, context.getString(R.string.common_error), Toast.LENGTH_SHORT).show()
        return
    }
    val appId = body.app_id ?: ""
    val agoraToken = body.token ?: ""
    val channelName = body.channel_name ?: ""
    val uid = body.uid ?: 0L
    // An empty token or a zero uid is passed through; only a missing app id or channel name stops
    // the call.
    if (appId.isEmpty() || channelName.isEmpty()) {
        Toast.makeText(context, context.getString(R.string.common_error), Toast.LENGTH_SHORT).show()
        return
    }
    val intent = Intent(context, MeetingActivity::class.java).apply {
        putExtra("app_id", appId)
        putExtra("token", agoraToken)
        putExtra("channel_name", channelName)
        putExtra("uid", uid)
        putExtra("call_type", "voice")
        putExtra("appointment_id", apt.id)
        putExtra("is_guest", false)
        putExtra("guest_expires_seconds", 0)
    }
    if (activity != null) activity.startActivity(intent) else context.startActivity(intent)
    selectedAppointment.value = null
}
