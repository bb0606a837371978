package com.privonix.app

import android.Manifest
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Looper
import android.util.Log
import android.speech.RecognitionService
import android.speech.SpeechRecognizer
import android.speech.tts.TextToSpeech
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.performClick
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowSpeechRecognizer
import org.robolectric.shadows.ShadowTextToSpeech

/** The voice agent: a recognised sentence goes to the stand-in agent, its reply is spoken, actions navigate. */
@RunWith(AndroidJUnit4::class)
@Config(qualifiers = "w411dp-h891dp")
class AgentWelcomeTest : ScreenTest<AgentWelcomeActivity>() {
    @Before fun setUp() {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val service = ComponentName(app, "Recognizer")
        shadowOf(app.packageManager).addServiceIfNotPresent(service)
        shadowOf(app.packageManager).addIntentFilterForService(service, IntentFilter(RecognitionService.SERVICE_INTERFACE))
        scenario = ActivityScenario.launch(AgentWelcomeActivity::class.java)
        tts().onInitListener.onInit(TextToSpeech.SUCCESS)
        // The welcome is spoken once TTS is ready (the stand-in's audio can't play here: device TTS speaks it).
        waitFor { app.getString(R.string.welcome_tts) in tts().spokenTextList }
    }

    private fun tts() = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())

    private fun hear(sentence: String) {
        compose.onNodeWithContentDescription(app.getString(R.string.agent_voice_input)).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val results = Bundle().apply { putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, arrayListOf(sentence)) }
        shadowOf(ShadowSpeechRecognizer.getLatestSpeechRecognizer()).triggerOnResults(results)
    }

    private fun say(sentence: String, thenSpoken: (String) -> Boolean) {
        hear(sentence)
        waitFor { tts().spokenTextList.any(thenSpoken) }
    }

    private fun nextStarted(): Intent {
        waitFor { shadowOf(app).peekNextStartedActivity() != null }
        return shadowOf(app).nextStartedActivity
    }

    @Test fun lawyerRequestIsAnsweredAndOpensOnlineLawyersForTheCountry() {
        say("I need a lawyer") { it == app.getString(R.string.agent_redirect_lawyers_tts) }
        val started = nextStarted()
        assertEquals(OnlineLawyersActivity::class.java.name, started.component?.className)
        assertEquals("US", started.getStringExtra(OnlineLawyersActivity.EXTRA_COUNTRY_CODE))
        assertTrue(server.requests().any { it.startsWith("POST /api/v1/founder-agent/chat") })
        assertTrue(server.requests().any { it.startsWith("POST /api/v1/tts") })
    }

    @Test fun theAgentsAudioPlaysToItsEnd_andPauseStopsIt() {
        val players = mutableListOf<ShadowMediaPlayer>()
        ShadowMediaPlayer.setCreateListener { _, player -> players += player }
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(5_000, 0) }
        lateinit var activity: AgentWelcomeActivity
        scenario!!.onActivity { activity = it }
        activity.speakText("First reply", "a")
        waitFor { players.lastOrNull()?.state == ShadowMediaPlayer.State.STARTED }
        assertTrue(activity.ttsSpeakingFlow.value)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6))
        assertEquals(ShadowMediaPlayer.State.END, players.last().state)
        assertFalse(activity.ttsSpeakingFlow.value)
        activity.speakText("Second reply", "b")
        waitFor { players.size == 2 && players.last().state == ShadowMediaPlayer.State.STARTED }
        scenario!!.moveToState(Lifecycle.State.STARTED)
        assertEquals(ShadowMediaPlayer.State.END, players.last().state)
        assertFalse(activity.ttsSpeakingFlow.value)
        assertTrue(tts().spokenTextList.none { it.endsWith(" reply") })
    }

    @Test fun speakingEndsWhenAnUtteranceIsStoppedOrCannotStart() {
        lateinit var activity: AgentWelcomeActivity
        scenario!!.onActivity { activity = it }
        // An utterance flushed by a newer one, or stopped, is reported by onStop alone.
        tts().utteranceProgressListener.onStart("a")
        tts().utteranceProgressListener.onStop("a", true)
        assertFalse(activity.ttsSpeakingFlow.value)
        // Paused, there is no device engine to fall back on when the audio can't play.
        scenario!!.moveToState(Lifecycle.State.STARTED)
        activity.speakText("Hello", "c")
        waitFor { !activity.ttsSpeakingFlow.value }
    }

    @Test fun leavingWhileTheAgentAnswersIsNoFailure() {
        synchronized(server) { // the stand-in answers only once the screen is gone
            hear("Question")
            // Signed out, the send warns of the missing token right before its request.
            waitFor { ShadowLog.getLogsForTag("FounderAgent").isNotEmpty() }
            scenario!!.moveToState(Lifecycle.State.DESTROYED)
        }
        repeat(20) { Thread.sleep(10); shadowOf(Looper.getMainLooper()).idle() }
        assertTrue(ShadowLog.getLogsForTag("FounderAgent").none { it.type == Log.ERROR })
    }

    @Test fun plainSentencesAreOnlySpoken_andARefusedAgentStillRedirectsByKeyword() {
        // A guest gets three answers per session; each without an action is spoken and opens nothing.
        for (n in 1..3) say("Question number $n") { it.startsWith("You asked: \"Question number $n\"") }
        compose.waitForIdle()
        assertNull(shadowOf(app).peekNextStartedActivity())
        // The fourth is refused (403 GUEST_LIMIT_EXCEEDED): the app's own keywords ("tarih", which the
        // stand-in agent does not know) still redirect, here to the calendar.
        say("Tarih ne zaman?") { it == app.getString(R.string.agent_redirect_calendar_tts) }
        assertEquals(CalendarActivity::class.java.name, nextStarted().component?.className)
    }
}
