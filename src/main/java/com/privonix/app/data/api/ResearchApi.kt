/*
 * A suspend POST to the relative path research; the Response wrapper exposes non-2xx status codes
 * without throwing.
 */
package com.privonix.app.data.api

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

interface ResearchApi {
    @POST("research")
    suspend fun search(@Body body: ResearchRequest): Response<ResearchResponse>
}
