package com.privonix.app

import android.os.Bundle
import android.view.SurfaceView
import android.widget.FrameLayout
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Surface
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.Modifier
import com.privonix.app.ui.theme.PrivonixTheme
import com.privonix.app.ui.theme.background
import io.agora.rtc2.ChannelMediaOptions
import io.agora.rtc2.IRtcEngineEventHandler
import io.agora.rtc2.RtcEngine
import io.agora.rtc2.video.VideoCanvas

/**
 * The call screen opened by the connect flows and the calendar with a meeting token.
 *
 * Once the permissions are granted it creates the media engine with app_id, joins channel_name
 * with token and uid (video calls show the local video in the call's view, then the lawyer's once
 * they join), and leaves the channel on the end-call button, when the lawyer leaves, when a
 * guest's guest_expires_seconds run out and when the screen goes. Callers never open it without
 * an app id and channel.
 */
class MeetingActivity : ComponentActivity() {

    companion object {
        const val EXTRA_APP_ID = "app_id"
        const val EXTRA_TOKEN = "token"
        const val EXTRA_CHANNEL_NAME = "channel_name"
        const val EXTRA_UID = "uid"
        const val EXTRA_CALL_TYPE = "call_type"
        const val EXTRA_APPOINTMENT_ID = "appointment_id"
        const val EXTRA_IS_GUEST = "is_guest"
        const val EXTRA_GUEST_EXPIRES_SECONDS = "guest_expires_seconds"
    }

    private var engine: RtcEngine? = null
    private val joined = mutableStateOf(false)
    private var isVideo = false
    private lateinit var callView: FrameLayout

    // The engine reports on its own threads; every event is handled on the main thread.
    private val handler = object : IRtcEngineEventHandler() {
        override fun onJoinChannelSuccess(channel: String?, uid: Int, elapsed: Int) {
            runOnUiThread { joined.value = true }
        }

        override fun onUserJoined(uid: Int, elapsed: Int) {
            runOnUiThread { if (isVideo) showVideo(uid) }
        }

        override fun onUserOffline(uid: Int, reason: Int) {
            runOnUiThread {
                Toast.makeText(this@MeetingActivity, getString(R.string.meeting_lawyer_ended_chat), Toast.LENGTH_SHORT).show()
                endCall()
            }
        }

        override fun onError(err: Int) {
            runOnUiThread { Toast.makeText(this@MeetingActivity, getString(R.string.common_error), Toast.LENGTH_SHORT).show() }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val appId = intent.getStringExtra(EXTRA_APP_ID).orEmpty()
        val token = intent.getStringExtra(EXTRA_TOKEN).orEmpty()
        val channelName = intent.getStringExtra(EXTRA_CHANNEL_NAME).orEmpty()
        val uid = intent.getLongExtra(EXTRA_UID, 0L).toInt()
        // "voice", "audio" or "video"; a missing type is a voice call.
        val callType = intent.getStringExtra(EXTRA_CALL_TYPE) ?: "voice"
        val appointmentId = intent.getStringExtra(EXTRA_APPOINTMENT_ID)
        val isGuest = intent.getBooleanExtra(EXTRA_IS_GUEST, false)
        val guestExpiresSeconds = intent.getIntExtra(EXTRA_GUEST_EXPIRES_SECONDS, 0)
        isVideo = callType == "video"
        callView = FrameLayout(this)

        setContent {
            PrivonixTheme {
                Surface(modifier = Modifier.fillMaxSize(), color = background) {
                    MeetingScreen(
                        channelName = channelName,
                        callType = callType,
                        appointmentId = appointmentId,
                        isGuest = isGuest,
                        guestExpiresSeconds = guestExpiresSeconds,
                        joined = joined.value,
                        callView = callView,
                        onJoin = { join(appId, token, channelName, uid) },
                        onEndCall = { endCall() }
                    )
                }
            }
        }
    }

    private fun join(appId: String, token: String, channelName: String, uid: Int) {
        val rtc = RtcEngine.create(this, appId, handler)
        engine = rtc
        if (isVideo) {
            rtc.enableVideo()
            showVideo(0)
        }
        rtc.joinChannel(token, channelName, uid, ChannelMediaOptions())
    }

    /** Puts the video of [uid] (0: this user) in the call's view, in place of what it showed. */
    private fun showVideo(uid: Int) {
        val rtc = engine ?: return
        val view = SurfaceView(this)
        callView.removeAllViews()
        callView.addView(view)
        if (uid == 0) rtc.setupLocalVideo(VideoCanvas(view))
        else rtc.setupRemoteVideo(VideoCanvas(view, VideoCanvas.RENDER_MODE_HIDDEN, uid))
    }

    private fun leave() {
        val rtc = engine ?: return
        engine = null
        rtc.leaveChannel()
        RtcEngine.destroy()
    }

    private fun endCall() {
        leave()
        finish()
    }

    override fun onDestroy() {
        leave()
        super.onDestroy()
    }
}
