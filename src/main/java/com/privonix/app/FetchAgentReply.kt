/*
 * Sends one chat turn to the founder agent API and returns the raw Retrofit response.
 */
package com.privonix.app

import com.privonix.app.data.api.FounderAgentChatRequest
import com.privonix.app.data.api.FounderAgentChatResponse
import com.privonix.app.data.api.RetrofitModule

import retrofit2.Response

/**
 * Arguments are passed by position, so their order must match the request constructor; HTTP error
 * codes come back inside the Response rather than as exceptions.
 */
suspend fun fetchAgentReply(
    text: String,
    sessionId: String,
    language: String,
    countryCode: String,
): Response<FounderAgentChatResponse> = RetrofitModule.founderAgentApi.chat(
    FounderAgentChatRequest(
        text,
        sessionId,
        language,
        countryCode,
    ),
)
