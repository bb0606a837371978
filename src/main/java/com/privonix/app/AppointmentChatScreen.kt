/*
 * Shows the chat of one appointment. When a token is present it loads the appointment and its
 * messages, lets the user reload both and post new messages, and, for guests, counts down a time
 * limit that locks input and raises a dialog at zero. All screen state lives in remembered mutable
 * states inside the composable. The fetch classes and the direct post call run on the IO
 * dispatcher and write their results back into those states, which drives recomposition. A null or
 * blank token stops every network call and shows a login notice in place of the list.
 */
package com.privonix.app

import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Send
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.privonix.app.data.api.AppointmentResponse
import com.privonix.app.data.api.ChatMessageResponse
import com.privonix.app.data.api.PostMessageBody
import com.privonix.app.data.api.RetrofitModule
import com.privonix.app.ui.theme.background
import com.privonix.app.ui.theme.border
import com.privonix.app.ui.theme.primary
import com.privonix.app.ui.theme.surfaceAlt
import com.privonix.app.ui.theme.textPrimary
import com.privonix.app.ui.theme.textSecondary
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Chat of one appointment. A guest talks with the guest token and only until guestExpiresSeconds
 * run out; then a dialog offers login (onChatExit) or the web page (onOpenWeb). Everyone else uses
 * the stored access token.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun AppointmentChatScreen(
    appointmentId: String,
    isGuest: Boolean,
    guestToken: String?,
    guestExpiresSeconds: Int,
    onBackClick: () -> Unit,
    onChatExit: () -> Unit,
    onOpenWeb: () -> Unit
) {
    val context = LocalContext.current
    // The token manager is reached through the application object, so this cast requires the app's
    // Application class to be PrivonixApp.
    val app = context.applicationContext as PrivonixApp
    // This is read again on every recomposition, not remembered; a guest with a null guestToken
    // ends up in the login-required state.
    val token = if (isGuest) guestToken else app.tokenManager.getAccessToken()
    val appointment = remember { mutableStateOf<AppointmentResponse?>(null) }
    val messages = remember { mutableStateOf<List<ChatMessageResponse>>(emptyList()) }
    val input = remember { mutableStateOf("") }
    val sending = remember { mutableStateOf(false) }
    // remember has no key, so a later change of guestExpiresSeconds does not reset the countdown
    // once it has started.
    val secondsLeft = remember { mutableStateOf(guestExpiresSeconds) }
    val listState = rememberLazyListState()
    val scope = rememberCoroutineScope()

    // The effect restarts when the appointment id or the token changes. The appointment is fetched
    // before the messages, one after the other. An unsuccessful first response still lets the
    // messages load, but an exception in the first call skips the second.
    LaunchedEffect(appointmentId, token) {
        if (token.isNullOrBlank()) return@LaunchedEffect
        try {
            val a = withContext(Dispatchers.IO, AppointmentChatInitialAppointmentFetch(token, appointmentId))
            // A non-successful response is dropped silently and keeps the previous value; only a
            // thrown exception shows the toast.
            if (a.isSuccessful) appointment.value = a.body()
            val m = withContext(Dispatchers.IO, AppointmentChatInitialMessagesFetch(token, appointmentId))
            if (m.isSuccessful) messages.value = m.body() ?: emptyList()
        } catch (_: Exception) {
            Toast.makeText(context, context.getString(R.string.common_error), Toast.LENGTH_SHORT).show()
        }
    }

    // The guest's time counts down once a second; at zero the expiry dialog shows.
    if (isGuest) {
        // The Unit key runs this loop once while the composable stays in composition. For example,
        // 90 seconds gives 90 passes of about a second each. A start value of 0 or below skips the
        // loop, so the chat is expired at once.
        LaunchedEffect(Unit) {
            while (secondsLeft.value > 0) {
                delay(1000)
                secondsLeft.value = secondsLeft.value - 1
            }
        }
    }
    // This is recomputed on each recomposition, so every decrement to 0 flips input, the send
    // button and the dialog together.
    val expired = isGuest && secondsLeft.value <= 0

    // The key is the list size, so a refresh that returns the same number of messages does not
    // scroll, while an appended sent message does.
    LaunchedEffect(messages.value.size) {
        if (messages.value.isNotEmpty()) listState.scrollToItem(messages.value.size - 1)
    }

    // This repeats the initial load in the screen's coroutine scope, started by the refresh
    // button. It has the same order and the same error handling.
    fun refresh() {
        if (token.isNullOrBlank()) return
        scope.launch {
            try {
                val a = withContext(Dispatchers.IO, AppointmentChatRefreshAppointmentFetch(token, appointmentId))
                if (a.isSuccessful) appointment.value = a.body()
                val m = withContext(Dispatchers.IO, AppointmentChatRefreshMessagesFetch(token, appointmentId))
                if (m.isSuccessful) messages.value = m.body() ?: emptyList()
            } catch (_: Exception) {
                Toast.makeText(context, context.getString(R.string.common_error), Toast.LENGTH_SHORT).show()
            }
        }
    }

    fun send() {
        val text = input.value.trim()
        // The sending flag stops a second post while one is in flight. The text is trimmed first,
        // so "  hi " is posted as "hi", and whitespace alone posts nothing.
        if (text.isBlank() || sending.value || expired || token.isNullOrBlank()) return
        sending.value = true
        scope.launch {
            // The field keeps the text when sending fails, so it can be sent again.
            val ok = try {
                val res = withContext(Dispatchers.IO) {
                    RetrofitModule.userDashboardApi.postMessage("Bearer $token", appointmentId, PostMessageBody(content = text))
                }
                // The server's returned message is appended locally instead of reloading the list.
                // A successful response with no body still counts as sent and clears the field,
                // but it adds nothing to the list.
                if (res.isSuccessful) res.body()?.let { messages.value = messages.value + it }
                res.isSuccessful
            } catch (_: Exception) { false }
            if (ok) input.value = ""
            else Toast.makeText(context, context.getString(R.string.meeting_send_failed), Toast.LENGTH_SHORT).show()
            // This runs after both outcomes because the try expression catches exceptions, so the
            // send button is re-enabled either way.
            sending.value = false
        }
    }

    Column(modifier = Modifier.fillMaxSize()) {
        TopAppBar(
            title = {
                Column {
                    // The lawyer name replaces the generic title once the appointment has loaded.
                    Text(appointment.value?.lawyer_name ?: stringResource(R.string.meeting_messages), style = MaterialTheme.typography.titleMedium)
                    if (isGuest) {
                        // The countdown renders as minutes:seconds, so 125 shows "2:05".
                        // coerceAtLeast keeps it at "0:00" rather than going negative.
                        Text(
                            stringResource(R.string.guest_time_remaining, "%d:%02d".format(secondsLeft.value.coerceAtLeast(0) / 60, secondsLeft.value.coerceAtLeast(0) % 60)),
                            color = textSecondary,
                            style = MaterialTheme.typography.labelSmall
                        )
                    }
                }
            },
            navigationIcon = {
                IconButton(onClick = onBackClick) {
                    Icon(Icons.Default.ArrowBack, contentDescription = stringResource(R.string.common_back))
                }
            },
            actions = {
                IconButton(onClick = { refresh() }) { Icon(Icons.Default.Refresh, contentDescription = null) }
            },
            colors = TopAppBarDefaults.topAppBarColors(
                containerColor = background,
                titleContentColor = textPrimary,
                navigationIconContentColor = textPrimary,
                actionIconContentColor = textPrimary
            )
        )
        // With no token, this notice replaces the message list, and the field and send button
        // below are disabled too.
        if (token.isNullOrBlank()) {
            Box(Modifier.weight(1f).fillMaxWidth().padding(24.dp), contentAlignment = Alignment.Center) {
                Text(stringResource(R.string.meeting_login_required), color = textSecondary)
            }
        } else {
            // The list is captured once so that the item count and the index lookups below read
            // the same snapshot.
            val list = messages.value
            LazyColumn(
                modifier = Modifier.weight(1f).fillMaxWidth(),
                state = listState,
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(10.dp)
            ) {
                items(
                    count = list.size,
                    key = AppointmentChatItemKey({ AppointmentChatMessageKey(it as ChatMessageResponse) }, list),
                    contentType = AppointmentChatItemContentType(AppointmentChatNoContentType, list)
                ) { index ->
                    val msg = list[index]
                    // The lawyer's messages sit on the left, the user's own on the right.
                    val fromLawyer = msg.sender_type == "lawyer"
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = if (fromLawyer) Arrangement.Start else Arrangement.End
                    ) {
                        Box(
                            Modifier
                                .widthIn(max = 300.dp)
                                .clip(RoundedCornerShape(16.dp))
                                .background(if (fromLawyer) surfaceAlt else primary.copy(alpha = 0.35f))
                        ) {
                            AppointmentChatMessageContent(msg)()
                        }
                    }
                }
            }
        }
        Row(
            modifier = Modifier.fillMaxWidth().background(surfaceAlt).padding(12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The field is disabled once the guest time runs out or when there is no token, but it
            // keeps any typed text.
            OutlinedTextField(
                value = input.value,
                onValueChange = { input.value = it },
                modifier = Modifier.weight(1f),
                enabled = !expired && !token.isNullOrBlank(),
                shape = RoundedCornerShape(24.dp),
                colors = OutlinedTextFieldDefaults.colors(
                    focusedTextColor = textPrimary,
                    unfocusedTextColor = textPrimary,
                    focusedBorderColor = primary,
                    unfocusedBorderColor = border
                ),
                placeholder = { Text(stringResource(R.string.meeting_type_placeholder), color = textSecondary) }
            )
            Spacer(Modifier.width(8.dp))
            // This matches the guards in send() except the blank-text check, which send() applies
            // itself.
            IconButton(onClick = { send() }, enabled = !sending.value && !expired && !token.isNullOrBlank()) {
                Icon(Icons.Default.Send, contentDescription = null, tint = primary)
            }
        }
    }

    // onDismissRequest does nothing, so a back press or an outside tap cannot close the dialog.
    // Only the login and web buttons act, and neither changes secondsLeft here.
    if (expired) {
        AlertDialog(
            onDismissRequest = AppointmentChatExpiredDialogNoOp,
            title = { Text(stringResource(R.string.guest_time_expired), color = textPrimary) },
            text = { Text(stringResource(R.string.guest_time_expired_message), color = textSecondary) },
            confirmButton = {
                TextButton(onClick = onChatExit) { Text(stringResource(R.string.guest_btn_login), color = primary) }
            },
            dismissButton = {
                TextButton(onClick = onOpenWeb) { Text(stringResource(R.string.guest_btn_register_web), color = textSecondary) }
            },
            containerColor = surfaceAlt
        )
    }
}
