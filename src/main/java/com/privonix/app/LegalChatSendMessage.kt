/*
 * Packs text, session, language and country into a FounderAgentChatRequest in that order and calls
 * founderAgentApi.chat. It returns the raw Retrofit Response, so callers must check HTTP status
 * themselves.
 */
package com.privonix.app

import com.privonix.app.data.api.FounderAgentChatRequest
import com.privonix.app.data.api.FounderAgentChatResponse
import com.privonix.app.data.api.RetrofitModule
import retrofit2.Response

suspend fun sendLegalChatMessage(
    text: String,
    sessionId: String,
    language: String,
    countryCode: String
): Response<FounderAgentChatResponse> =
    RetrofitModule.founderAgentApi.chat(FounderAgentChatRequest(text, sessionId, language, countryCode))
