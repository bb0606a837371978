/*
 * Disposable-effect result that destroys the held speech recognizer on disposal, and does nothing
 * when the recognizer is null.
 */
package com.privonix.app

import android.speech.SpeechRecognizer

import androidx.compose.runtime.DisposableEffectResult

class AgentWelcomeSpeechRecognizerDisposer(private val recognizer: SpeechRecognizer?) : DisposableEffectResult {
    override fun dispose() {
        recognizer?.destroy()
    }
}
