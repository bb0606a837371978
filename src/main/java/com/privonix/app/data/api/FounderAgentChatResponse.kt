/*
 * Chat reply data; every field is nullable and all except response default to null, so callers
 * must null-check each.
 */
package com.privonix.app.data.api

data class FounderAgentChatResponse(
    val response: String?,
    val model_used: String? = null,
    val tier: String? = null,
    val latency_ms: Int? = null,
    val tokens_used: Int? = null,
    val suggested_actions: List<SuggestedAction>? = null,
    val session_id: String? = null,
    val metadata: Map<String, Any>? = null,
)
