/*
 * Adapts a Compose message-list state into a callback that replaces the whole list on each call.
 */
package com.privonix.app

import androidx.compose.runtime.MutableState

class AgentWelcomeMessagesUpdater(
    private val messages: MutableState<List<AgentChatMessage>>
) : (List<AgentChatMessage>) -> Unit {
    override fun invoke(next: List<AgentChatMessage>) {
        messages.value = next
    }
}
