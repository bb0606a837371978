package com.privonix.app

import android.media.MediaPlayer
import android.os.Build
import android.os.Bundle
import android.speech.tts.TextToSpeech
import android.speech.tts.UtteranceProgressListener
import android.util.Log
import android.view.WindowManager
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import androidx.lifecycle.lifecycleScope
import com.privonix.app.data.api.RetrofitModule
import com.privonix.app.data.api.TtsRequest
import com.privonix.app.ui.theme.PrivonixTheme
import java.io.File
import java.util.Locale
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import okhttp3.ResponseBody
import retrofit2.Response

class AgentWelcomeActivity : ComponentActivity() {

    private var tts: TextToSpeech? = null
    /** Number of utterances currently speaking (decremented on onDone/onStop/onError) */
    private var ttsSpeakingCount = 0
    /** True once the device TTS has been configured. */
    val ttsReadyFlow = MutableStateFlow(false)
    /** True while speech is in progress. */
    val ttsSpeakingFlow = MutableStateFlow(false)

    private var openAiMediaPlayer: MediaPlayer? = null

    companion object {
        const val EXTRA_FROM_HOME = "from_home"
    }

    private fun applyTtsSettings() {
        // Only Turkish gets its own locale. Every other UI language uses US English.
        val locale = if (resources.configuration.locales.get(0).language == "tr") {
            Locale("tr", "TR")
        } else Locale.US
        tts?.language = locale
        // Prefer enhanced or natural voices for the target language
        val voices = tts?.voices ?: emptySet()
        val targetLang = locale.language
        // Matches on the locale string prefix, so "tr" accepts "tr_TR". If no voice matches, the
        // engine's default voice for the locale is kept.
        val candidates = voices.filter { it.locale.toString().startsWith(targetLang) }
        // Female voice: prefer female_enhanced/natural, then any female, then enhanced/natural, then by quality
        val selected = candidates.firstOrNull { voice ->
            voice.features?.contains("female") == true &&
                (voice.name.contains("enhanced", ignoreCase = true) || voice.name.contains("natural", ignoreCase = true))
        } ?: candidates.firstOrNull { voice ->
            voice.name.contains("female", ignoreCase = true) &&
                (voice.name.contains("enhanced", ignoreCase = true) || voice.name.contains("natural", ignoreCase = true))
        } ?: candidates.firstOrNull { voice ->
            voice.features?.contains("female") == true
        } ?: candidates.firstOrNull { voice ->
            voice.name.contains("female", ignoreCase = true)
        } ?: candidates.firstOrNull { voice ->
            voice.name.contains("enhanced", ignoreCase = true) || voice.name.contains("natural", ignoreCase = true)
        } ?: candidates.firstOrNull { it.quality >= 400 } ?: candidates.maxByOrNull { it.quality }
        if (selected != null) {
            tts?.voice = selected
        }
        // Slightly slower speech rate, normal pitch
        tts?.setSpeechRate(0.82f)
        tts?.setPitch(1.0f)

        tts?.setOnUtteranceProgressListener(object : UtteranceProgressListener() {
            override fun onStart(utteranceId: String?) {
                runOnUiThread {
                    // Each started utterance adds one. onDone, onStop and onError take it back, so
                    // the flag stays true while any utterance is still speaking.
                    ttsSpeakingCount++
                    ttsSpeakingFlow.value = true
                }
            }
            override fun onDone(utteranceId: String?) {
                runOnUiThread {
                    // The floor at zero keeps a stray onDone without a matching onStart from
                    // driving the count negative.
                    ttsSpeakingCount = (ttsSpeakingCount - 1).coerceAtLeast(0)
                    ttsSpeakingFlow.value = ttsSpeakingCount > 0
                }
            }
            // A flushed or stopped utterance is reported here only, not by onDone.
            override fun onStop(utteranceId: String?, interrupted: Boolean) = onDone(utteranceId)
            override fun onError(utteranceId: String?) {
                runOnUiThread {
                    ttsSpeakingCount = (ttsSpeakingCount - 1).coerceAtLeast(0)
                    ttsSpeakingFlow.value = ttsSpeakingCount > 0
                }
            }
        })
        // Set last, so listeners see ready only once the voice, rate and progress listener are in
        // place.
        ttsReadyFlow.value = true
    }

    private fun initTts(engine: String? = null) {
        tts = if (engine != null) {
            TextToSpeech(this, { status ->
                if (status == TextToSpeech.SUCCESS) {
                    applyTtsSettings()
                } else {
                    // Selected engine failed; retry with default engine
                    tts?.shutdown()
                    tts = null
                    initTts(null)
                }
            }, engine)
        } else {
            TextToSpeech(this) { status ->
                if (status == TextToSpeech.SUCCESS) {
                    applyTtsSettings()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val fromHome = intent.getBooleanExtra(EXTRA_FROM_HOME, false)

        // Tam ekran: durum çubuğu gizli, kaydırınca geçici olarak görünür
        enableEdgeToEdge()
        WindowCompat.getInsetsController(window, window.decorView).apply {
            isAppearanceLightStatusBars = false      // ikonlar açık renk
            systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
            hide(WindowInsetsCompat.Type.statusBars()) // tüm ekran yine kaplasın
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Lets content extend into the cutout on short edges, so the hidden status bar area is
            // filled too.
            window.attributes.layoutInDisplayCutoutMode =
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
        }

        initTts("com.google.android.tts")

        setContent {
            PrivonixTheme {
                AgentWelcomeContent(
                    activity = this,
                    fromHome = fromHome,
                    onSpeakWelcome = { speakWelcome() }
                )
            }
        }
    }

    /** Speaks the welcome text with utterance id "welcome". */
    private fun speakWelcome() {
        val text = getString(R.string.welcome_tts)
        speakText(text, "welcome")
    }

    /** Speaks via the OpenAI TTS API; falls back to device TTS on failure. */
    fun speakText(text: String, utteranceId: String) {
        if (text.isBlank()) return
        // lifecycleScope cancels the fetch when the activity is destroyed.
        lifecycleScope.launch {
            // Mark speaking while the OpenAI audio is fetched and played
            runOnUiThread {
                // The count is raised before the network call so the UI shows speaking while the
                // audio is still being fetched.
                ttsSpeakingCount++
                ttsSpeakingFlow.value = true
            }
            val lang = if (resources.configuration.locales.get(0).language == "tr") "tr" else "en"
            var useOpenAi = false
            try {
                val res = withContext(Dispatchers.IO) {
                    fetchOpenAiSpeech(text, lang)
                }
                if (!res.isSuccessful) {
                    // The error body is cut to 100 characters to keep the log line short.
                    Log.w("OpenAiTts", "TTS API failed: code=${res.code()} body=${res.errorBody()?.string()?.take(100)}")
                }
                if (res.isSuccessful && res.body() != null) {
                    val bytes = res.body()!!.bytes()
                    withContext(Dispatchers.Main) {
                        playOpenAiAudio(this@AgentWelcomeActivity, utteranceId, bytes, text)
                    }
                    // Set only after playback was handed off without throwing, so a playback
                    // exception still reaches the device fallback.
                    useOpenAi = true
                }
            } catch (e: Exception) {
                Log.w("OpenAiTts", "API or play failed, fallback to device TTS", e)
            }
            if (!useOpenAi) {
                runOnUiThread {
                    // Releases the count taken above. If device TTS starts, its onStart listener
                    // counts the utterance again.
                    ttsSpeakingCount = (ttsSpeakingCount - 1).coerceAtLeast(0)
                    ttsSpeakingFlow.value = ttsSpeakingCount > 0
                    fallbackDeviceTts(text, utteranceId)
                }
            }
        }
    }

    /** Device TTS fallback; the utterance listener updates the speaking state. */
    private fun fallbackDeviceTts(text: String, utteranceId: String) {
        if (text.isBlank()) return
        try {
            // QUEUE_FLUSH drops anything still queued, so only the newest text is spoken.
            tts?.speak(text, TextToSpeech.QUEUE_FLUSH, null, utteranceId)
        } catch (e: Exception) {
            Log.w("AgentTts", "Device TTS speak failed", e)
            runOnUiThread {
                ttsSpeakingCount = (ttsSpeakingCount - 1).coerceAtLeast(0)
                ttsSpeakingFlow.value = ttsSpeakingCount > 0
            }
        }
    }

    /** Asks the TTS endpoint for the spoken audio of [text]. */
    private suspend fun fetchOpenAiSpeech(text: String, lang: String): Response<ResponseBody> =
        RetrofitModule.ttsApi.tts(TtsRequest(text = text, language = lang))

    /**
     * Plays [bytes] from a temp file. The utterance counted by speakText stays speaking until
     * playback ends; a playback error speaks [text] with the device TTS instead.
     */
    private fun playOpenAiAudio(activity: AgentWelcomeActivity, utteranceId: String, bytes: ByteArray, text: String) {
        val file = File.createTempFile("tts_", ".audio", activity.cacheDir)
        val player = MediaPlayer()
        try {
            file.writeBytes(bytes)
            player.setDataSource(file.path)
            player.prepare()
        } catch (e: Exception) {
            player.release()
            throw e
        } finally {
            file.delete()
        }
        openAiMediaPlayer?.let { endOpenAiAudio(it) }
        openAiMediaPlayer = player
        player.setOnCompletionListener { endOpenAiAudio(player) }
        player.setOnErrorListener { _, _, _ ->
            endOpenAiAudio(player)
            fallbackDeviceTts(text, utteranceId)
            true
        }
        player.start()
    }

    /** Releases a player; the current one also gives back the utterance speakText counted. */
    private fun endOpenAiAudio(player: MediaPlayer) {
        player.release()
        if (openAiMediaPlayer !== player) return
        openAiMediaPlayer = null
        ttsSpeakingCount = (ttsSpeakingCount - 1).coerceAtLeast(0)
        ttsSpeakingFlow.value = ttsSpeakingCount > 0
    }

    override fun onPause() {
        super.onPause()
        // Speech does not continue in the background. onResume rebuilds the engine that is shut
        // down here.
        openAiMediaPlayer?.let { endOpenAiAudio(it) }
        openAiMediaPlayer?.release()
        openAiMediaPlayer = null
        tts?.stop()
        tts?.shutdown()
        tts = null
    }

    override fun onResume() {
        super.onResume()
        // The null check skips a second engine right after onCreate, which has already started
        // one.
        if (tts == null) {
            initTts("com.google.android.tts")
        }
    }

    override fun onDestroy() {
        openAiMediaPlayer?.release()
        openAiMediaPlayer = null
        tts?.stop()
        tts?.shutdown()
        tts = null
        super.onDestroy()
    }
}
