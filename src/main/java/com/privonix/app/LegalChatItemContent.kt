/*
 * Renders one row of a lazy chat list by index, choosing a layout from the message at that
 * position. Contract-card messages get a fixed analysis card, and messages with role ai get an
 * assistant bubble plus a retry button when the reply failed. Every other message gets a user
 * bubble. The constructor holds the shared screen state that the retry action needs to send the
 * message again.
 */
package com.privonix.app

import android.content.Context
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope

internal class LegalChatItemContent(
    private val items: List<Any?>,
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
) {
    @Composable
    operator fun invoke(lazyItemScope: LazyItemScope, index: Int) {
        // The cast throws ClassCastException unless the entry at this index is a ChatMessage, so
        // items must hold only messages.
        val msg = items.get(index) as ChatMessage
        // This is checked before role, so a contract card always renders as a card whatever its
        // role is.
        if (msg.isContractCard) {
            ContractAnalysisCard(
                clauseTitle = stringResource(R.string.legal_chat_contract_analysis),
                severityText = stringResource(R.string.legal_chat_contract_severity)
            )
        } else if (msg.role == "ai") {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                MessageBubbleAi(content = msg.content)
                // Both conditions must hold because the retry action force-unwraps
                // retryUserMessage, and it resends that stored text rather than the bubble
                // content.
                if (msg.isServiceUnavailable && msg.retryUserMessage != null) {
                    TextButton(
                        onClick = RetryLegalChatMessageAction(
                            msg,
                            scope,
                            loading,
                            messages,
                            error,
                            context,
                            sessionId,
                            language,
                            countryCode,
                            guestLimitMessage,
                            showGuestLimitDialog
                        )
                    ) { Text(stringResource(R.string.common_retry)) }
                }
            }
        } else {
            // Any role other than exactly ai falls through to the user bubble.
            MessageBubbleUser(content = msg.content)
        }
    }
}
