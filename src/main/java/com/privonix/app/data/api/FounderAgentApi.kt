/*
 * Declares the founder-agent chat POST and a helper returning its base URL with any trailing slash
 * removed.
 */
package com.privonix.app.data.api

import com.privonix.app.BuildConfig
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

// ── Founder Agent (AI Orchestra) ────────────────────────────────

interface FounderAgentApi {
    /**
     * The Response wrapper leaves non-2xx handling to the caller.
     */
    @POST("api/v1/founder-agent/chat")
    suspend fun chat(@Body body: FounderAgentChatRequest): Response<FounderAgentChatResponse>
}

// ── Helpers ─────────────────────────────────────────────────────

fun aiOrchestraBaseUrl(): String =
    backendUrl(BuildConfig.AI_ORCHESTRA_BASE).removeSuffix("/")
