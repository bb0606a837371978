package com.privonix.app

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Surface
import androidx.compose.ui.Modifier
import com.privonix.app.ui.theme.PrivonixTheme
import com.privonix.app.ui.theme.background

/**
 * The call screen opened by the connect flows and the calendar with a meeting token.
 *
 * No media SDK is part of this app: joining the channel with app_id, token, channel_name and uid,
 * and drawing the video, is the device's part (MeetingScreen1/2/3 are its no-op hooks). This
 * screen shows the call, asks for the permissions, ends on the end-call button and, for a guest,
 * when guest_expires_seconds run out. Callers never open it without an app id and channel.
 */
class MeetingActivity : ComponentActivity() {

    companion object {
        const val EXTRA_CHANNEL_NAME = "channel_name"
        const val EXTRA_CALL_TYPE = "call_type"
        const val EXTRA_APPOINTMENT_ID = "appointment_id"
        const val EXTRA_IS_GUEST = "is_guest"
        const val EXTRA_GUEST_EXPIRES_SECONDS = "guest_expires_seconds"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val channelName = intent.getStringExtra(EXTRA_CHANNEL_NAME).orEmpty()
        // "voice", "audio" or "video"; a missing type is a voice call.
        val callType = intent.getStringExtra(EXTRA_CALL_TYPE) ?: "voice"
        val appointmentId = intent.getStringExtra(EXTRA_APPOINTMENT_ID)
        val isGuest = intent.getBooleanExtra(EXTRA_IS_GUEST, false)
        val guestExpiresSeconds = intent.getIntExtra(EXTRA_GUEST_EXPIRES_SECONDS, 0)

        setContent {
            PrivonixTheme {
                Surface(modifier = Modifier.fillMaxSize(), color = background) {
                    MeetingScreen(
                        channelName = channelName,
                        callType = callType,
                        appointmentId = appointmentId,
                        isGuest = isGuest,
                        guestExpiresSeconds = guestExpiresSeconds,
                        onEndCall = { finish() }
                    )
                }
            }
        }
    }
}
