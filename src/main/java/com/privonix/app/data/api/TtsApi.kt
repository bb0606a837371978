/*
 * Sends a text-to-speech request and returns the raw, unparsed response body.
 */
package com.privonix.app.data.api

import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.POST

interface TtsApi {
    @POST("api/v1/tts")
    suspend fun tts(@Body body: TtsRequest): Response<ResponseBody>
}
