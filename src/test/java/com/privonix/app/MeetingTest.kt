package com.privonix.app

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import io.agora.rtc2.RtcEngine
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Issues 17 and 21: the call screen and joining the call. */
@RunWith(AndroidJUnit4::class)
class MeetingTest : ScreenTest<MeetingActivity>() {
    private fun meeting(callType: String, isGuest: Boolean = false, expires: Int = 0): MeetingActivity {
        scenario = ActivityScenario.launch(
            Intent(app, MeetingActivity::class.java)
                .putExtra("app_id", "app-1").putExtra("token", "tok").putExtra("channel_name", "apt-7")
                .putExtra("uid", 5L).putExtra("call_type", callType).putExtra("appointment_id", "apt-7")
                .putExtra("is_guest", isGuest).putExtra("guest_expires_seconds", expires)
        )
        var activity: MeetingActivity? = null
        // onActivity runs the block on the main thread and returns only after it has run, so
        // activity is set by the time it is returned.
        scenario!!.onActivity { activity = it }
        compose.waitForIdle()
        return activity!!
    }

    @Test fun videoCallJoinsShowsTheLawyerAndEndsWhenTheyLeave() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA)
        val activity = meeting("video")
        val engine = RtcEngine.current()!!
        // The uid goes in as a Long extra (5L) but the engine holds an int, so the screen must
        // narrow it; the expected list therefore uses the Int 5.
        assertEquals(listOf<Any>("app-1", "tok", "apt-7", 5), listOf<Any>(engine.appId, engine.token, engine.channel, engine.uid))
        // isAttachedToWindow checks that the local preview view was really placed in the screen's
        // view tree, not merely handed to the engine.
        assertTrue(engine.videoEnabled && engine.localCanvas!!.view.isAttachedToWindow)
        compose.onNodeWithText("Video call").assertExists()
        compose.onNodeWithText("Connecting…").assertDoesNotExist()
        compose.onNodeWithTag("meeting_video").assertExists()

        engine.remoteJoined(42)
        assertEquals(42, engine.remoteCanvas!!.uid)
        assertTrue(engine.remoteCanvas!!.view.isAttachedToWindow)
        engine.remoteLeft(42)
        assertEquals(app.getString(R.string.meeting_lawyer_ended_chat), ShadowToast.getTextOfLatestToast())
        assertTrue(activity.isFinishing)
        assertFalse(engine.inChannel)
        assertNull(RtcEngine.current())
    }

    @Test fun voiceCallJoinsWithoutVideoAndEndCallLeaves() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val activity = meeting("voice")
        val engine = RtcEngine.current()!!
        assertTrue(engine.inChannel)
        assertFalse(engine.videoEnabled)
        engine.remoteJoined(42)
        // On a voice call no remote canvas is set, even after the other side joins.
        assertNull(engine.remoteCanvas)
        compose.onNodeWithText("End call").performClick()
        assertTrue(activity.isFinishing)
        assertFalse(engine.inChannel)
        assertNull(RtcEngine.current())
    }

    @Test fun refusedPermissionShowsNoticeOnVoiceCall() {
        // Passes "audio" here, while the other tests pass "voice"; the screen is expected to treat
        // it as a voice call and to request only the microphone permission.
        meeting("audio")
        scenario!!.onActivity {
            val req = shadowOf(it).lastRequestedPermission
            assertEquals(listOf(Manifest.permission.RECORD_AUDIO), req.requestedPermissions.toList())
            // Feeds the refusal straight into the activity's own callback with the request code
            // and permissions it asked for.
            it.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        }
        compose.onNodeWithText("Voice call").assertExists()
        compose.onNodeWithText("Camera and microphone permissions are required for the call.").assertExists()
        compose.onNodeWithTag("meeting_video").assertDoesNotExist()
        assertNull(RtcEngine.current())
    }

    @Test fun guestCallEndsWhenItsTimeRunsOut() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val activity = meeting("voice", isGuest = true, expires = 60)
        // The guest limit is 60 s from the expires extra. At 59 s the call is still on; 2 s more
        // brings it to 61 s, past the limit, and the screen must finish. The timer is expected to
        // follow the Compose test clock.
        compose.mainClock.advanceTimeBy(59_000)
        assertFalse(activity.isFinishing)
        compose.mainClock.advanceTimeBy(2_000)
        assertTrue(activity.isFinishing)
        assertNull(RtcEngine.current())
    }
}
