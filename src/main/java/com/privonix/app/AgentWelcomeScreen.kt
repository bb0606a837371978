/*
 * Runs a voice-only chat with an agent. The composable shows an animated logo, sound bars and a
 * mic button. A tap checks RECORD_AUDIO and starts the platform SpeechRecognizer. The recognized
 * text is written to pendingSpeechResult, and an effect hands it to sendMessageWithText. That
 * function appends the user message, calls fetchAgentReply on the IO dispatcher and speaks the
 * reply through onSpeakText. When the reply has suggested actions, or a failed call matches the
 * local keyword fallback, it speaks a redirect phrase, waits REDIRECT_DELAY_MS and then calls the
 * navigation callback.
 */
package com.privonix.app

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.speech.RecognitionListener
import android.speech.RecognizerIntent
import android.speech.SpeechRecognizer
import android.speech.tts.TextToSpeech
import android.util.Log
import android.view.HapticFeedbackConstants
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.Mic
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.privonix.app.data.api.SuggestedAction
import com.privonix.app.ui.theme.Border
import com.privonix.app.ui.theme.BackgroundSecondary
import com.privonix.app.ui.theme.CosmicBottom
import com.privonix.app.ui.theme.CosmicDark
import com.privonix.app.ui.theme.CosmicMid
import com.privonix.app.ui.theme.Primary
import com.privonix.app.ui.theme.SurfaceAlt
import com.privonix.app.ui.theme.SurfaceBorder
import com.privonix.app.ui.theme.TextPrimary
import com.privonix.app.ui.theme.TextSecondary
import java.util.UUID
import kotlin.math.sin
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The spoken redirect phrase gets 1.1 seconds to start before onSuggestedActions runs. The same
 * wait is used in the success, HTTP-error and exception paths.
 */
private const val REDIRECT_DELAY_MS = 1100L

/**
 * Draws nine bars that share one phase. Each bar is shifted by i/9 of a cycle, so the heights form
 * a wave that travels across the row while isActive is true.
 */
@Composable
private fun SoundWaveBars(
    isActive: Boolean,
    modifier: Modifier = Modifier
) {
    val barCount = 9
    val infinite = rememberInfiniteTransition(label = "wave")
    val phase by infinite.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(800, easing = FastOutSlowInEasing),
            repeatMode = RepeatMode.Restart
        ),
        label = "phase"
    )
    Row(
        modifier = modifier.height(48.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        repeat(barCount) { i ->
            val offset = i.toFloat() / barCount
            // For bar 0 at phase 0, wave is sin(0) = 0, so the active ratio is 0.3 + 0.7 × 0.5 =
            // 0.65 and the height is 31.2 dp.
            val wave = sin(2 * Math.PI * (phase + offset)).toFloat()
            // When active, the ratio spans 0.3 to 1.0, which is 14.4 dp to 48 dp. When inactive,
            // every bar is a flat 0.25, which is 12 dp.
            val heightRatio = if (isActive) 0.3f + 0.7f * (0.5f + 0.5f * wave) else 0.25f
            // Both bounds lie outside the range computed above, so the coercion only guards the
            // 8–48 dp limits and never changes a height.
            val heightDp = (48f * heightRatio).dp.coerceAtLeast(8.dp).coerceAtMost(48.dp)
            Box(
                modifier = Modifier
                    .width(5.dp)
                    .height(heightDp)
                    .clip(RoundedCornerShape(3.dp))
                    .background(
                        Brush.verticalGradient(
                            listOf(
                                Primary.copy(alpha = 0.5f),
                                Primary,
                                Primary.copy(alpha = 0.7f)
                            )
                        )
                    )
            )
        }
    }
}

/**
 * Holds all conversation and recognizer state for one visit to the screen. Navigation and speech
 * are delegated to the callbacks, so the screen itself never calls tts directly.
 */
@Composable
fun AgentWelcomeScreen(
    activity: Activity,
    tts: TextToSpeech?,
    ttsReadyFlow: MutableStateFlow<Boolean>,
    ttsSpeakingFlow: StateFlow<Boolean>,
    onSpeakWelcome: () -> Unit,
    onSpeakText: (String, String) -> Unit,
    onStartListening: () -> Unit = {},
    onHome: () -> Unit,
    onOpenOnlineLawyers: (String?) -> Unit,
    onOpenCalendar: () -> Unit,
) {
    val context = LocalContext.current
    val app = context.applicationContext as PrivonixApp
    val scope = rememberCoroutineScope()
    // Created once per composition, so every message sent from this visit carries the same session
    // id.
    val sessionId = remember { UUID.randomUUID().toString() }
    val locale = remember { context.resources.configuration.locales[0] }
    // Any locale other than Turkish falls back to "en". This value picks both the recognizer
    // language tag and the language sent to the agent.
    val language = if (locale.language == "tr") "tr" else "en"
    // Two-letter country code from the device locale, TR when missing
    val countryCode = remember {
        val c = locale.country?.takeIf { it.isNotBlank() } ?: "TR"
        // A numeric region is also cut to two characters, for example "419" becomes "41".
        c.take(2).uppercase()
    }
    val ttsSpeaking by ttsSpeakingFlow.collectAsState(initial = false)
    // Each send starts from a snapshot of this list and hands back a new list, so the list is
    // replaced, never mutated.
    var messages by remember { mutableStateOf(listOf<AgentChatMessage>()) }
    var loading by remember { mutableStateOf(false) }
    var listening by remember { mutableStateOf(false) }
    var pendingSpeechResult by remember { mutableStateOf<String?>(null) }
    var startListeningAfterPermission by remember { mutableStateOf(false) }
    // Stays null when the device has no recognition service. Both the start function and the
    // dispose step check for null, so a missing service only means a tap does nothing.
    val recognizer = remember(context) {
        if (SpeechRecognizer.isRecognitionAvailable(context)) {
            SpeechRecognizer.createSpeechRecognizer(context)
        } else null
    }
    // Rebuilt only when language changes. It asks for a single final result with no partial
    // results.
    val recognizerIntent = remember(language) {
        Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH).apply {
            putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
            putExtra(RecognizerIntent.EXTRA_LANGUAGE, if (language == "tr") "tr-TR" else "en-US")
            putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1)
            putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, false)
        }
    }
    // A denial leaves the flag false, so nothing starts. A grant flips the flag, which starts
    // recognition through the effect below.
    val permissionLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestPermission(),
        onResult = { granted -> if (granted) startListeningAfterPermission = true }
    )

    LaunchedEffect(startListeningAfterPermission) {
        if (startListeningAfterPermission) {
            // The flag is reset first so that a later grant can set it to true again and relaunch
            // this effect.
            startListeningAfterPermission = false
            startListeningWithRecognizer(recognizer, recognizerIntent, { listening = it }, { pendingSpeechResult = it })
        }
    }

    LaunchedEffect(pendingSpeechResult) {
        // The state is cleared before sending, so the same phrase spoken twice still counts as a
        // new change. The send runs on the screen's scope, so it survives this effect being
        // restarted by that reset.
        pendingSpeechResult?.let { text ->
            pendingSpeechResult = null
            sendMessageWithText(
                context = context,
                app = app,
                scope = scope,
                sessionId = sessionId,
                language = language,
                countryCode = countryCode,
                text = text,
                currentMessages = messages,
                tts = tts,
                onSpeakText = onSpeakText,
                onMessages = { messages = it },
                onLoading = { loading = it },
                onSuggestedActions = { actions ->
                    actions.firstOrNull()?.let { action ->
                        if (action.type == "open_online_lawyers") {
                            onOpenOnlineLawyers(action.country)
                        } else onOpenCalendar()
                    }
                }
            )
        }
    }

    DisposableEffect(Unit) {
        // Releases the recognizer service connection when the screen leaves composition.
        onDispose { recognizer?.destroy() }
    }

    val ttsReady by ttsReadyFlow.collectAsState(initial = false)
    // Keeps the welcome to one utterance per composition, even if ttsReady turns false and then
    // true again.
    var welcomeSpoken by remember { mutableStateOf(false) }

    // The 300 ms delay comes after welcomeSpoken is set, so a restart of this effect during the
    // wait cannot trigger a second welcome.
    LaunchedEffect(ttsReady) {
        if (ttsReady && !welcomeSpoken) {
            welcomeSpoken = true
            delay(300)
            onSpeakWelcome()
        }
    }

    val infiniteTransition = rememberInfiniteTransition(label = "welcome")
    // Gives the logo a slow pulse between 98% and 102% scale, with each direction taking 2
    // seconds.
    val avatarScale by infiniteTransition.animateFloat(
        initialValue = 0.98f,
        targetValue = 1.02f,
        animationSpec = infiniteRepeatable(
            animation = tween(2000, easing = LinearEasing),
            repeatMode = RepeatMode.Reverse
        ),
        label = "scale"
    )

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(
                Brush.verticalGradient(
                    listOf(
                        CosmicDark,
                        CosmicMid,
                        BackgroundSecondary,
                        CosmicBottom
                    )
                )
            )
    ) {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .statusBarsPadding()
                .navigationBarsPadding()
                .padding(horizontal = 16.dp)
                .padding(top = 8.dp, bottom = 16.dp)
        ) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.End,
                verticalAlignment = Alignment.CenterVertically
            ) {
                IconButton(
                    onClick = onHome,
                    modifier = Modifier.size(48.dp)
                ) {
                    Icon(
                        imageVector = Icons.Default.Home,
                        contentDescription = stringResource(R.string.common_home),
                        modifier = Modifier.size(28.dp),
                        tint = Primary
                    )
                }
            }

            Spacer(Modifier.weight(1f))

            Column(
                modifier = Modifier.fillMaxWidth(),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Box(
                    modifier = Modifier
                        .size(220.dp)
                        .clip(CircleShape)
                        .background(SurfaceAlt)
                        .border(2.dp, SurfaceBorder, CircleShape)
                        .padding(28.dp),
                    contentAlignment = Alignment.Center
                ) {
                    Image(
                        painter = painterResource(R.drawable.logo),
                        contentDescription = stringResource(R.string.home_ai_founder),
                        modifier = Modifier
                            .fillMaxSize()
                            .graphicsLayer { scaleX = avatarScale; scaleY = avatarScale }
                    )
                }
                Spacer(Modifier.height(20.dp))
                Text(
                    text = stringResource(R.string.home_ai_founder),
                    color = TextPrimary,
                    style = MaterialTheme.typography.headlineSmall
                )
                Spacer(Modifier.height(10.dp))
                // The bars move while recognizing, while waiting for the reply, or while TTS is
                // speaking.
                SoundWaveBars(
                    isActive = listening || loading || ttsSpeaking,
                    modifier = Modifier.padding(bottom = 8.dp)
                )
                Text(
                    text = when {
                        listening -> stringResource(R.string.agent_speaking)
                        ttsSpeaking -> stringResource(R.string.agent_responding)
                        else -> stringResource(R.string.welcome_listening)
                    },
                    color = TextSecondary.copy(alpha = 0.9f),
                    style = MaterialTheme.typography.bodyMedium
                )
            }

            Spacer(Modifier.weight(1f))

            if (loading) {
                Text(
                    text = stringResource(R.string.agent_responding),
                    modifier = Modifier.fillMaxWidth(),
                    color = TextSecondary.copy(alpha = 0.8f),
                    textAlign = TextAlign.Center,
                    style = MaterialTheme.typography.bodySmall
                )
                Spacer(Modifier.height(16.dp))
            }

            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(vertical = 20.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Box(
                    modifier = Modifier
                        .size(72.dp)
                        .clip(CircleShape)
                        .background(if (listening) Primary.copy(alpha = 0.2f) else SurfaceAlt)
                        .border(2.dp, if (listening) Primary else Border, CircleShape),
                    contentAlignment = Alignment.Center
                ) {
                    IconButton(
                        onClick = {
                            onStartListening()
                            (context as? Activity)?.window?.decorView?.performHapticFeedback(
                                HapticFeedbackConstants.CONTEXT_CLICK
                            )
                            when {
                                context.checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED ->
                                    permissionLauncher.launch(Manifest.permission.RECORD_AUDIO)
                                else -> startListeningWithRecognizer(
                                    recognizer, recognizerIntent,
                                    { listening = it },
                                    { pendingSpeechResult = it }
                                )
                            }
                        },
                        modifier = Modifier.size(72.dp)
                    ) {
                        Icon(
                            imageVector = Icons.Default.Mic,
                            contentDescription = stringResource(R.string.agent_voice_input),
                            modifier = Modifier.size(36.dp),
                            tint = if (listening) Primary else TextPrimary
                        )
                    }
                }
                Spacer(Modifier.height(12.dp))
                Text(
                    text = stringResource(R.string.agent_tap_to_speak),
                    color = TextSecondary.copy(alpha = 0.9f),
                    style = MaterialTheme.typography.bodySmall
                )
            }
        }
    }
}

/**
 * Does nothing when no recognizer exists. Otherwise it marks listening, swaps in a fresh listener
 * on each call and starts recognition. Only onError and onResults clear listening, so any other
 * ending leaves the mic highlighted.
 */
private fun startListeningWithRecognizer(
    recognizer: SpeechRecognizer?,
    recognizerIntent: Intent,
    setListening: (Boolean) -> Unit,
    setPendingSpeech: (String?) -> Unit
) {
    if (recognizer == null) return
    setListening(true)
    // Listener callbacks are posted to the main looper so that the Compose state setters always
    // run on the main thread.
    val mainHandler = Handler(Looper.getMainLooper())
    recognizer.setRecognitionListener(object : RecognitionListener {
        override fun onReadyForSpeech(params: Bundle?) { }
        override fun onBeginningOfSpeech() { }
        override fun onRmsChanged(rmsdB: Float) { }
        override fun onBufferReceived(buffer: ByteArray?) { }
        override fun onEndOfSpeech() { }
        override fun onError(error: Int) { mainHandler.post { setListening(false) } }
        override fun onResults(results: Bundle?) {
            // With EXTRA_MAX_RESULTS set to 1, this is the single best hypothesis, trimmed.
            val text = results?.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION)?.firstOrNull()?.trim()
            // A missing or blank result clears listening without queuing a send.
            mainHandler.post { setListening(false); if (!text.isNullOrBlank()) setPendingSpeech(text) }
        }
        override fun onPartialResults(partialResults: Bundle?) { }
        override fun onEvent(eventType: Int, params: Bundle?) { }
    })
    recognizer.startListening(recognizerIntent)
}

/**
 * Looks only at the first action. A missing action or an unknown type gets the generic redirect
 * phrase.
 */
private fun getRedirectPhrase(context: Context, actions: List<SuggestedAction>): String {
    val action = actions.firstOrNull()
    return when (action?.type) {
        "open_online_lawyers" -> context.getString(R.string.agent_redirect_lawyers_tts)
        "open_calendar" -> context.getString(R.string.agent_redirect_calendar_tts)
        else -> context.getString(R.string.agent_redirecting_tts)
    }
}

/** Local fallback: when the API call fails, detect the intent client-side and redirect. */
private fun resolveIntentFromMessage(message: String, countryCode: String): List<SuggestedAction>? {
    // lowercase() uses the root locale, and the replace makes a dotless ı compare as a plain i.
    val msg = message.trim().lowercase().replace("ı", "i")
    // UK is mapped to GB before it goes into the action's country.
    val cc = countryCode.take(2).uppercase().let { if (it == "UK") "GB" else it }
    val calendarKw = listOf(
        "randevu", "takvim", "appointment", "calendar", "schedule", "tarih",
        "randevu oluştur", "randevu al", "randevu almak",
        "create appointment", "make an appointment", "book appointment"
    )
    // Calendar keywords are checked first, so "avukat randevu" yields open_calendar. Matching is
    // by substring, so "tarih" also matches inside longer words.
    if (calendarKw.any { msg.contains(it) }) {
        // Calendar actions carry no country.
        return listOf(SuggestedAction("open_calendar", null))
    }
    val lawyerKw = listOf(
        "avukat", "lawyer", "attorney", "avukatla görüş", "avukata bağlan",
        "need lawyer", "çevrimiçi avukat", "online lawyer",
        "avukat istiyorum", "avukatla görüşmek"
    )
    if (lawyerKw.any { msg.contains(it) }) {
        // The lawyers action carries the normalised country code as its country.
        return listOf(SuggestedAction("open_online_lawyers", cc))
    }
    // Returns null when nothing matches. Callers treat null and an empty list the same way.
    return null
}

/**
 * Shows the user message and sets loading at once, then finishes on the given scope. Every result
 * list is built from the same currentMessages snapshot plus userMsg, so messages added by other
 * sends in the meantime are not merged.
 */
private fun sendMessageWithText(
    context: Context,
    app: PrivonixApp,
    scope: CoroutineScope,
    sessionId: String,
    language: String,
    countryCode: String,
    text: String,
    currentMessages: List<AgentChatMessage>,
    tts: TextToSpeech?,
    onSpeakText: (String, String) -> Unit,
    onMessages: (List<AgentChatMessage>) -> Unit,
    onLoading: (Boolean) -> Unit,
    onSuggestedActions: (List<SuggestedAction>) -> Unit = {}
) {
    val userMsg = AgentChatMessage(UUID.randomUUID().toString(), "user", text)
    onMessages(currentMessages + userMsg)
    onLoading(true)
    scope.launch {
        try {
            val token = app.tokenManager.getAccessToken()
            // The token only decides this warning, because fetchAgentReply takes no token argument
            // here.
            if (token.isNullOrBlank()) Log.w("FounderAgent", "No access token - user may need to log in")
            // Only the network call moves to the IO dispatcher. Parsing and the callbacks run on
            // the scope's own dispatcher.
            val res = withContext(Dispatchers.IO) {
                fetchAgentReply(text = text, sessionId = sessionId, language = language, countryCode = countryCode)
            }
            // The error body can be read only once
            val errorText = if (!res.isSuccessful) res.errorBody()?.string() else null
            if (!res.isSuccessful) Log.e("FounderAgent", "API error: ${res.code()} ${res.message()} body=${errorText?.take(200)}")
            val updated = if (res.isSuccessful) {
                val body = res.body()
                // A null body or a null or blank response text shows agent_error_empty.
                val content = body?.response?.trim()?.ifEmpty { null } ?: context.getString(R.string.agent_error_empty)
                val actions = body?.suggested_actions
                val aiMsg = AgentChatMessage(
                    UUID.randomUUID().toString(),
                    "ai",
                    content,
                    actions
                )
                val newList = currentMessages + userMsg + aiMsg
                if (!actions.isNullOrEmpty()) {
                    onSpeakText(getRedirectPhrase(context, actions), "redirect")
                    delay(REDIRECT_DELAY_MS)
                    withContext(Dispatchers.Main) { onSuggestedActions(actions) }
                } else {
                    // The utterance id joins the message id, for example "agent_" + "3f2a…", so
                    // each spoken reply gets its own id.
                    onSpeakText(content, "agent_${aiMsg.id}")
                }
                newList
            } else {
                val errBody = errorText ?: ""
                // A body such as {"detail":"Quota exceeded"} gives "<prefix> Quota exceeded". A
                // body that is not JSON, or whose detail is missing or not a string, gives
                // common_error.
                val detail = try {
                    Gson().fromJson(errBody, JsonObject::class.java)?.get("detail")?.asString
                        ?: context.getString(R.string.common_error)
                } catch (_: Exception) { context.getString(R.string.common_error) }
                val err = "${context.getString(R.string.agent_error_prefix)} $detail"
                val newList = currentMessages + userMsg + AgentChatMessage(
                    UUID.randomUUID().toString(),
                    "ai",
                    err
                )
                val fallbackActions = resolveIntentFromMessage(text, countryCode)
                if (fallbackActions.isNullOrEmpty()) {
                    onSpeakText(context.getString(R.string.agent_error_tts), "agent_error")
                } else {
                    onSpeakText(getRedirectPhrase(context, fallbackActions), "redirect_fallback")
                    delay(REDIRECT_DELAY_MS)
                    withContext(Dispatchers.Main) { onSuggestedActions(fallbackActions) }
                }
                newList
            }
            onMessages(updated)
        } catch (e: Exception) {
            // Leaving the screen cancels the send: nothing is shown or spoken then.
            if (e is CancellationException) throw e
            Log.e("FounderAgent", "sendMessageWithText failed", e)
            val newList = currentMessages + userMsg + AgentChatMessage(
                UUID.randomUUID().toString(),
                "ai",
                "${context.getString(R.string.agent_error_prefix)} ${e.message ?: context.getString(R.string.common_error)}"
            )
            // In this path the error message is shown before any redirect wait. In the HTTP-error
            // path the list only updates after navigation.
            onMessages(newList)
            val fallbackActions = resolveIntentFromMessage(text, countryCode)
            if (fallbackActions.isNullOrEmpty()) {
                onSpeakText(context.getString(R.string.agent_error_tts), "agent_error")
            } else {
                onSpeakText(getRedirectPhrase(context, fallbackActions), "redirect_fallback")
                delay(REDIRECT_DELAY_MS)
                withContext(Dispatchers.Main) { onSuggestedActions(fallbackActions) }
            }
        }
        // Runs after the success path, the HTTP-error path and any handled exception, once the
        // redirect wait and navigation callback have finished.
        onLoading(false)
    }
}
