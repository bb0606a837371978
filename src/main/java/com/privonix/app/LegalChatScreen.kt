/*
 * Renders a legal-question chat screen and sends each question to a backend, appending the reply
 * to an in-memory message list. LegalChatScreen owns all state as remembered MutableState holders
 * and passes them into doSendMessage, which changes them from a coroutine. Recomposition then
 * redraws the list, the typing indicator and the guest-limit dialog. A send appends the user
 * message and sets loading before the network call, so the loading guard rejects overlapping sends
 * until the coroutine clears it. The bubble, card and typing-indicator composables are stateless
 * display pieces, chosen per message.
 */
package com.privonix.app

import android.content.Context
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Send
import androidx.compose.material3.*
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.privonix.app.ui.theme.*
import java.util.UUID
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Holds the conversation only in remembered state, so the list and session id last as long as this
 * composable stays in the composition. onGuestLimitExceeded and onGuestLimitOpenWeb are invoked
 * only from the guest-limit dialog buttons.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun LegalChatScreen(
    onBack: () -> Unit,
    onGuestLimitExceeded: () -> Unit = {},
    onGuestLimitOpenWeb: () -> Unit = {},
) {
    val input = remember { mutableStateOf("") }
    // Created once per composition and sent with every message from this screen, so all requests
    // made during one visit share one session.
    val sessionId = remember { "legal_chat_${UUID.randomUUID()}" }
    // The list starts with one fixed greeting whose id "0" cannot collide with the prefixed ids
    // that doSendMessage creates.
    val messages = remember { mutableStateOf(listOf(ChatMessage("0", "ai", "Merhaba, hukuki konularda size yardımcı olabilirim. Sorunuzu yazın."))) }
    val loading = remember { mutableStateOf(false) }
    val error = remember { mutableStateOf<String?>(null) }
    val showGuestLimitDialog = remember { mutableStateOf(false) }
    val guestLimitMessage = remember { mutableStateOf<String?>(null) }
    val listState = rememberLazyListState()
    val scope = rememberCoroutineScope()
    val context = LocalContext.current
    val locale = remember { context.resources.configuration.locales[0] }
    // Any language other than "tr" is sent as "en"; for example, a de_DE locale yields "en".
    val language = remember(locale) { if (locale.language == "tr") "tr" else "en" }
    // Uses the locale's region, cut to two characters and uppercased. A locale with no region,
    // such as plain "en", has an empty country and falls back to "TR", while en_US gives "US".
    val countryCode = remember(locale) { locale.country?.take(2)?.uppercase()?.takeIf { it.isNotBlank() } ?: "TR" }

    // Keyed on the list size, so it runs after each appended message but not when an existing
    // entry changes. It scrolls to the last message; the typing item is not counted in that index.
    LaunchedEffect(messages.value.size) {
        if (messages.value.isNotEmpty()) {
            listState.animateScrollToItem(messages.value.size - 1)
        }
    }

    // Helper for the send button: it trims the draft, ignores blank input or a send already in
    // flight, and clears the field before dispatching so the same text is not sent twice.
    fun sendMessage() {
        val text = input.value.trim()
        if (text.isBlank() || loading.value) return
        input.value = ""
        doSendMessage(scope, loading, messages, error, context, sessionId, language, countryCode, guestLimitMessage, showGuestLimitDialog, text)
    }

    // Stacks the header, the accent stripe, the message list and the input bar from top to bottom.
    Column(modifier = Modifier.fillMaxSize()) {
        TopAppBar(
            title = { Text(stringResource(R.string.legal_chat_title), style = MaterialTheme.typography.titleMedium) },
            navigationIcon = {
                IconButton(onClick = onBack) {
                    Icon(
                        Icons.Default.ArrowBack,
                        contentDescription = stringResource(R.string.common_back),
                        tint = TextPrimary
                    )
                }
            },
            colors = TopAppBarDefaults.topAppBarColors(
                containerColor = Background,
                titleContentColor = TextPrimary
            )
        )
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(3.dp)
                .background(
                    Brush.horizontalGradient(
                        listOf(Primary.copy(alpha = 0.6f), NeonPink.copy(alpha = 0.4f))
                    )
                )
        )
        // weight(1f) gives the list all the height left between the header and the input bar.
        LazyColumn(
            modifier = Modifier.weight(1f).fillMaxWidth(),
            state = listState,
            contentPadding = PaddingValues(start = 16.dp, top = 12.dp, end = 16.dp, bottom = 24.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp)
        ) {
            // Keying by message id lets Compose keep each item's state stable as messages are
            // appended.
            items(messages.value, key = { m -> m.id }) { msg ->
                when {
                    // A message is shown as a contract card only when it is flagged and has a
                    // clause title. Its first two content lines become the card's summary; for
                    // example, content "High\nEarly exit fee\nMore" gives "High • Early exit fee".
                    msg.isContractCard && msg.clauseTitle != null -> {
                        ContractAnalysisCard(msg.clauseTitle, msg.content.lines().take(2).joinToString(" • "))
                    }
                    msg.role == "user" -> MessageBubbleUser(msg.content)
                    else -> {
                        Column {
                            MessageBubbleAi(msg.content)
                            // Retry appears only under replies marked unavailable, which
                            // doSendMessage creates together with the original question. Pressing
                            // it calls doSendMessage directly, so the question is appended again
                            // as a new user message, and the press is ignored while another
                            // request is loading.
                            if (msg.isServiceUnavailable && msg.retryUserMessage != null) {
                                TextButton(
                                    onClick = {
                                        doSendMessage(scope, loading, messages, error, context, sessionId, language, countryCode, guestLimitMessage, showGuestLimitDialog, msg.retryUserMessage)
                                    },
                                    modifier = Modifier.padding(start = 8.dp, top = 4.dp).align(Alignment.Start)
                                ) {
                                    Text("↻ Tekrar Dene • Retry", color = Primary)
                                }
                            }
                        }
                    }
                }
            }
            // The indicator is an extra list item that exists only while a request is in flight;
            // its fixed key keeps it distinct from message ids.
            if (loading.value) {
                item(key = "typing") { TypingIndicator() }
            }
        }
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .clip(RoundedCornerShape(topStart = 24.dp, topEnd = 24.dp))
                .background(SurfaceAlt)
                .border(
                    1.dp,
                    Brush.horizontalGradient(listOf(Primary.copy(alpha = 0.3f), NeonPink.copy(alpha = 0.2f))),
                    RoundedCornerShape(topStart = 24.dp, topEnd = 24.dp)
                )
        ) {
            Row(
                modifier = Modifier.padding(12.dp).fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically
            ) {
                OutlinedTextField(
                    value = input.value,
                    onValueChange = { input.value = it },
                    modifier = Modifier.weight(1f),
                    shape = RoundedCornerShape(24.dp),
                    colors = OutlinedTextFieldDefaults.colors(
                        focusedTextColor = TextPrimary,
                        unfocusedTextColor = TextPrimary,
                        focusedContainerColor = Background,
                        unfocusedContainerColor = Background,
                        focusedBorderColor = Primary,
                        unfocusedBorderColor = Border
                    ),
                    placeholder = { Text(stringResource(R.string.legal_chat_placeholder), color = TextSecondary) }
                )
                Spacer(modifier = Modifier.width(8.dp))
                // Disabled while loading, which matches the loading guard inside sendMessage and
                // doSendMessage.
                Box(
                    modifier = Modifier
                        .size(48.dp)
                        .clip(CircleShape)
                        .background(
                            Brush.linearGradient(listOf(Primary, NeonPink))
                        )
                        .clickable(enabled = !loading.value) { sendMessage() },
                    contentAlignment = Alignment.Center
                ) {
                    Icon(
                        Icons.Default.Send,
                        contentDescription = null,
                        modifier = Modifier.size(22.dp),
                        tint = TextPrimary
                    )
                }
            }
        }
    }

    // The dialog is driven only by state set in doSendMessage. Every exit path clears both the
    // flag and the server message, so a later limit response starts fresh.
    if (showGuestLimitDialog.value) {
        AlertDialog(
            onDismissRequest = { showGuestLimitDialog.value = false; guestLimitMessage.value = null },
            confirmButton = {
                TextButton(onClick = {
                    showGuestLimitDialog.value = false
                    guestLimitMessage.value = null
                    onGuestLimitExceeded()
                }) { Text("Giriş Yap", color = Primary) }
            },
            dismissButton = {
                TextButton(onClick = {
                    showGuestLimitDialog.value = false
                    guestLimitMessage.value = null
                    onGuestLimitOpenWeb()
                }) { Text("Web'de Aç • Open in Web", color = TextSecondary) }
            },
            title = { Text("Misafir Süresi Doldu", style = MaterialTheme.typography.titleMedium, color = TextPrimary) },
            text = {
                Text(
                    text = guestLimitMessage.value ?: stringResource(R.string.guest_time_expired_message),
                    color = TextSecondary
                )
            },
            containerColor = SurfaceAlt
        )
    }
}

/**
 * Runs one request cycle and is shared by the send button and the retry button. The user message,
 * the loading flag and the cleared error are written synchronously before launching, so the bubble
 * appears at once and a second call fails the loading check until the coroutine finishes.
 */
internal fun doSendMessage(
    scope: CoroutineScope,
    loading: MutableState<Boolean>,
    messages: MutableState<List<ChatMessage>>,
    error: MutableState<String?>,
    context: Context,
    sessionId: String,
    language: String,
    countryCode: String,
    guestLimitMessage: MutableState<String?>,
    showGuestLimitDialog: MutableState<Boolean>,
    text: String
) {
    // Repeats the caller's guard because the retry path reaches here without going through
    // sendMessage.
    if (text.isBlank() || loading.value) return
    // Each id is a role prefix ("u_", "a_" or "e_") followed by the current millisecond clock
    // value.
    val userMsg = ChatMessage("u_${System.currentTimeMillis()}", "user", text)
    messages.value = messages.value + userMsg
    loading.value = true
    error.value = null
    scope.launch {
        try {
            // Only the blocking call runs on the IO dispatcher; the state updates after it resume
            // on the scope's own dispatcher.
            val res = withContext(Dispatchers.IO) {
                sendLegalChatMessage(text = text, sessionId = sessionId, language = language, countryCode = countryCode)
            }
            if (res.isSuccessful) {
                val body = res.body()
                // A null body, a missing response or whitespace-only text all fall back to the
                // localized empty-reply message instead of an empty bubble.
                val aiContent = body?.response?.trim()?.ifEmpty { null }
                    ?: context.getString(R.string.agent_error_empty)
                val modelUsed = body?.model_used
                val fallbackReason = body?.metadata?.get("fallback_reason")
                // Either signal marks the reply as a service outage. In that case the question is
                // stored on the message so the retry button can resend it.
                val isUnavailable = modelUsed == "fallback" || fallbackReason == "all_models_failed"
                messages.value = messages.value + ChatMessage(
                    id = "a_${System.currentTimeMillis()}",
                    role = "ai",
                    content = aiContent,
                    isServiceUnavailable = isUnavailable,
                    retryUserMessage = if (isUnavailable) text else null
                )
            } else {
                // The error body is read into a string once and reused for both parses below; an
                // absent body becomes an empty string.
                val errBody = res.errorBody()?.string().orEmpty()
                // A response counts as a guest limit only for HTTP 403 with either the code marker
                // or the detail marker. A body that is not a JSON object, or whose fields are not
                // strings, throws and is treated as an ordinary error with no message. A blank
                // server message becomes null, so the dialog uses its localized text.
                val (isGuestLimit, serverMessage) = try {
                    val obj = Gson().fromJson(errBody, JsonObject::class.java)
                    val isLimit = res.code() == 403 && (obj?.get("code")?.asString == "GUEST_LIMIT_EXCEEDED" || obj?.get("detail")?.asString == "guest_limit_exceeded")
                    val msg = obj?.get("message")?.asString?.takeIf { it.isNotBlank() }
                    isLimit to msg
                } catch (_: Exception) { false to null }
                // The guest-limit path adds no reply bubble and leaves error unset. Only the
                // dialog reports it, and the user's message stays in the list.
                if (isGuestLimit) {
                    guestLimitMessage.value = serverMessage
                    showGuestLimitDialog.value = true
                } else {
                    // Parses the same body again for a detail string; any failure yields null and
                    // the common_error text is used instead. For example, {"detail":"Rate
                    // limited"} shows the error prefix followed by "Rate limited".
                    val detail = try {
                        Gson().fromJson(errBody, JsonObject::class.java)?.get("detail")?.asString
                    } catch (_: Exception) { null }
                    val err = detail ?: context.getString(R.string.common_error)
                    error.value = err
                    messages.value = messages.value + ChatMessage(
                        id = "e_${System.currentTimeMillis()}",
                        role = "ai",
                        content = context.getString(R.string.agent_error_prefix) + " " + err
                    )
                }
            }
        } catch (e: Exception) {
            // Covers failures thrown by the request or by the response handling. The bubble text
            // falls back to common_error when the exception has no message, while error itself may
            // then hold null.
            error.value = e.message
            messages.value = messages.value + ChatMessage(
                id = "e_${System.currentTimeMillis()}",
                role = "ai",
                content = context.getString(R.string.agent_error_prefix) + " " + (e.message ?: context.getString(R.string.common_error))
            )
        }
        // Runs after every path through the try and its catch, which re-enables sending.
        loading.value = false
    }
}

/**
 * Left-aligned reply bubble capped at 300dp wide, so long answers wrap.
 */
@Composable
fun MessageBubbleAi(content: String) {
    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
        Box(
            modifier = Modifier
                .widthIn(max = 300.dp)
                .clip(RoundedCornerShape(20.dp))
                .background(Primary.copy(alpha = 0.15f))
                .border(
                    1.5f.dp,
                    Brush.linearGradient(listOf(Primary.copy(alpha = 0.5f), NeonPink.copy(alpha = 0.25f))),
                    RoundedCornerShape(20.dp)
                )
                .padding(16.dp)
        ) {
            Text(content, style = MaterialTheme.typography.bodyMedium, color = TextPrimary)
        }
    }
}

/**
 * Mirror of the reply bubble, pushed to the right edge by Arrangement.End.
 */
@Composable
fun MessageBubbleUser(content: String) {
    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End, verticalAlignment = Alignment.Top) {
        Box(
            modifier = Modifier
                .widthIn(max = 300.dp)
                .clip(RoundedCornerShape(20.dp))
                .background(
                    Brush.horizontalGradient(listOf(NeonPink.copy(alpha = 0.5f), Primary.copy(alpha = 0.5f)))
                )
                .border(1.dp, Primary.copy(alpha = 0.3f), RoundedCornerShape(20.dp))
                .padding(16.dp)
        ) {
            Text(content, style = MaterialTheme.typography.bodyMedium, color = TextPrimary)
        }
    }
}

/**
 * Shows a clause title over a short summary line inside a 2dp Warning-coloured border;
 * severityText is whatever single line the caller passes.
 */
@Composable
fun ContractAnalysisCard(clauseTitle: String, severityText: String) {
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        color = SurfaceAlt,
        border = BorderStroke(2.dp, Warning)
    ) {
        Column(modifier = Modifier.padding(16.dp)) {
            Text(clauseTitle, style = MaterialTheme.typography.titleSmall, color = TextPrimary)
            Spacer(modifier = Modifier.height(8.dp))
            Text(severityText, style = MaterialTheme.typography.bodySmall, color = TextSecondary)
        }
    }
}

/**
 * Three dots whose alpha runs from 0.3 to 1 over 400ms and back, looping forever. The animations
 * share one transition and identical specs, so they start together and change in step.
 */
@Composable
fun TypingIndicator() {
    val infiniteTransition = rememberInfiniteTransition(label = "typing")
    val d1 by infiniteTransition.animateFloat(0.3f, 1f, animationSpec = infiniteRepeatable(tween(400, easing = LinearEasing), RepeatMode.Reverse), label = "d1")
    val d2 by infiniteTransition.animateFloat(0.3f, 1f, animationSpec = infiniteRepeatable(tween(400, easing = LinearEasing), RepeatMode.Reverse), label = "d2")
    val d3 by infiniteTransition.animateFloat(0.3f, 1f, animationSpec = infiniteRepeatable(tween(400, easing = LinearEasing), RepeatMode.Reverse), label = "d3")
    Row(
        modifier = Modifier
            .clip(RoundedCornerShape(16.dp))
            .background(Primary.copy(alpha = 0.2f))
            .padding(horizontal = 16.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(modifier = Modifier.size(8.dp).clip(CircleShape).background(TextSecondary.copy(alpha = d1)))
        Box(modifier = Modifier.size(8.dp).clip(CircleShape).background(TextSecondary.copy(alpha = d2)))
        Box(modifier = Modifier.size(8.dp).clip(CircleShape).background(TextSecondary.copy(alpha = d3)))
    }
}
