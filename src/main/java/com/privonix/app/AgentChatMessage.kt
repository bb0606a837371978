/*
 * Holds one chat entry: id, role, text and optional suggested actions.
 */
package com.privonix.app

import com.privonix.app.data.api.SuggestedAction

data class AgentChatMessage(
    val id: String,
    val role: String,
    val content: String,
    val suggestedActions: List<SuggestedAction>? = null
)
