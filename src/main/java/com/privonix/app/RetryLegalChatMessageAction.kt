/*
 * Sends a failed legal chat message again by passing the shared screen state and the message's
 * stored retryUserMessage to doSendMessage. Each instance is bound to one message, so it always
 * resends the text captured for that message.
 */
package com.privonix.app

import android.content.Context
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.CoroutineScope

internal class RetryLegalChatMessageAction(
    private val msg: ChatMessage,
    private val scope: CoroutineScope,
    private val loading: MutableState<Boolean>,
    private val messages: MutableState<List<ChatMessage>>,
    private val error: MutableState<String?>,
    private val context: Context,
    private val sessionId: String,
    private val language: String,
    private val countryCode: String,
    private val guestLimitMessage: MutableState<String?>,
    private val showGuestLimitDialog: MutableState<Boolean>
) : () -> Unit {
    override fun invoke() {
        // The !! throws NullPointerException if retryUserMessage is null, and LegalChatItemContent
        // builds this action only when that value is set.
        doSendMessage(
                scope,
                loading,
                messages,
                error,
                context,
                sessionId,
                language,
                countryCode,
                guestLimitMessage,
                showGuestLimitDialog,
                msg.retryUserMessage!!
            )
    }
}
