package com.privonix.app

import android.content.Intent
import androidx.compose.runtime.Composable

/**
 * The agent screen bound to its activity: the activity's TTS state and speech, Home, and the
 * suggested-action routes.
 */
@Composable
fun AgentWelcomeContent(
    activity: AgentWelcomeActivity,
    fromHome: Boolean,
    onSpeakWelcome: () -> Unit
) {
    AgentWelcomeScreen(
        activity = activity,
        // The screen only hands this on; speech goes through onSpeakText.
        tts = null,
        ttsReadyFlow = activity.ttsReadyFlow,
        ttsSpeakingFlow = activity.ttsSpeakingFlow,
        onSpeakWelcome = onSpeakWelcome,
        onSpeakText = activity::speakText,
        // Opened from Home, finishing returns to it; otherwise Home is opened.
        onHome = {
            if (fromHome) activity.finish()
            else activity.startActivity(Intent(activity, HomeActivity::class.java))
        },
        onOpenOnlineLawyers = { country ->
            activity.startActivity(
                Intent(activity, OnlineLawyersActivity::class.java)
                    .putExtra(OnlineLawyersActivity.EXTRA_COUNTRY_CODE, country)
            )
        },
        onOpenCalendar = { activity.startActivity(Intent(activity, CalendarActivity::class.java)) }
    )
}
