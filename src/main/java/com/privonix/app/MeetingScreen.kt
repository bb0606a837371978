/*
 * Keeps the answer to a single permission request in local state and turns it into one onJoin
 * call, while the join status itself comes from the caller through joined and only switches
 * between the connecting and joined displays. The caller owns callView: AndroidView hands back
 * that same instance and its update does nothing, so whatever the engine draws into it survives
 * recomposition. For guests, a timer started in composition ends the call through the same
 * onEndCall that the end-call button uses.
 */
package com.privonix.app

import android.Manifest
import android.widget.FrameLayout
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CallEnd
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.privonix.app.ui.components.SimpleLoadingIndicator
import com.privonix.app.ui.theme.error as errorColor
import com.privonix.app.ui.theme.primary
import com.privonix.app.ui.theme.surfaceAlt
import com.privonix.app.ui.theme.textPrimary
import com.privonix.app.ui.theme.textSecondary
import kotlinx.coroutines.delay

/**
 * Microphone (and camera for video) are asked for on entry and the call joins once they are
 * granted; until it has joined it stays in the connecting state. A video call draws in
 * [callView]. A guest call ends after guestExpiresSeconds.
 */
@Composable
fun MeetingScreen(
    channelName: String,
    callType: String,
    appointmentId: String?,
    isGuest: Boolean,
    guestExpiresSeconds: Int,
    joined: Boolean,
    callView: FrameLayout,
    onJoin: () -> Unit,
    onEndCall: () -> Unit
) {
    // The match is exact, so "voice", "audio" or any other value gets the voice heading, the
    // placeholder icon and a request for the microphone only.
    val isVideo = callType == "video"
    // null while the permission answer is pending.
    var granted by remember { mutableStateOf<Boolean?>(null) }
    // The result map has one entry per requested permission, so a single denial makes granted
    // false and the call never joins.
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { result ->
        granted = result.values.all { it }
    }

    // Keyed on Unit, so the request is launched once when the screen enters composition, not on
    // every recomposition.
    LaunchedEffect(Unit) {
        // A video call needs both microphone and camera; refusing either one counts as a denial.
        val permissions = if (isVideo) arrayOf(Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA)
        else arrayOf(Manifest.permission.RECORD_AUDIO)
        launcher.launch(permissions)
    }
    // Runs again each time granted changes, but calls onJoin only on true; null (still waiting)
    // and false (denied) never join.
    LaunchedEffect(granted) { if (granted == true) onJoin() }
    if (isGuest) {
        // The timer starts when the screen is composed, not when the join succeeds, and a new
        // guestExpiresSeconds restarts it from zero.
        LaunchedEffect(guestExpiresSeconds) {
            // Multiplying by a Long avoids Int overflow; 90 seconds gives a 90000 ms delay, and 0
            // or a negative value gives no wait, so the call ends at once.
            delay(guestExpiresSeconds * 1000L)
            onEndCall()
        }
    }

    Column(
        modifier = Modifier.fillMaxSize().padding(24.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
        verticalArrangement = Arrangement.spacedBy(16.dp)
    ) {
        Text(
            stringResource(if (isVideo) R.string.connect_type_video else R.string.meeting_voice_call),
            color = textPrimary,
            style = MaterialTheme.typography.headlineSmall,
            fontWeight = FontWeight.Bold
        )
        // Shows the appointment id when the caller passed one, and otherwise the channel name.
        Text(appointmentId ?: channelName, color = textSecondary)
        Box(
            modifier = Modifier.fillMaxWidth().weight(1f).clip(RoundedCornerShape(24.dp)).background(surfaceAlt),
            contentAlignment = Alignment.Center
        ) {
            // The video surface appears only after permissions are granted; until then, and for
            // every non-video call, a person icon fills the box.
            if (isVideo && granted == true) {
                AndroidView(factory = { callView }, modifier = Modifier.fillMaxSize().testTag("meeting_video"), update = MeetingCallViewNoOpUpdate)
            } else {
                Icon(Icons.Filled.Person, contentDescription = null, tint = primary, modifier = Modifier.size(96.dp))
            }
        }
        // A denial replaces the connecting indicator. While the answer is still pending, the
        // screen already shows "connecting", and once joined nothing shows here.
        if (granted == false) {
            Text(stringResource(R.string.meeting_permissions_required), color = errorColor, textAlign = TextAlign.Center)
        } else if (!joined) {
            SimpleLoadingIndicator(primary)
            Text(stringResource(R.string.meeting_connecting), color = textSecondary)
        }
        // The end-call button stays visible in every state, including pending and denied
        // permissions, so the user can always leave.
        Button(
            onClick = onEndCall,
            shape = CircleShape,
            colors = ButtonDefaults.buttonColors(containerColor = errorColor)
        ) {
            Icon(Icons.Filled.CallEnd, contentDescription = null)
            Text(stringResource(R.string.meeting_end_call), modifier = Modifier.padding(start = 8.dp))
        }
    }
}
