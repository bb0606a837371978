package com.privonix.app.data.api

// ── Founder Agent DTOs ──────────────────────────────────────────

data class FounderAgentChatRequest(
    val message: String,
    val session_id: String? = null,
    val language: String? = "tr",
    val country_code: String? = null,
)
