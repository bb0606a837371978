package com.privonix.app.data.api

/** Request body for POST /api/v1/tts. */
data class TtsRequest(
    val text: String,
    val voice: String? = "nova",
    val language: String? = "tr"
)
