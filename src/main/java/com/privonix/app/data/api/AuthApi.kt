/*
 * Declares the auth endpoints as Retrofit suspend calls and builds the auth base URL. Each call
 * returns a Retrofit Response, so non-2xx replies arrive as values to check rather than as
 * exceptions. The getProfile, validate and updateProfile calls send their string argument
 * unchanged as the Authorization header.
 */
package com.privonix.app.data.api

import com.privonix.app.BuildConfig
import java.net.URI
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.PUT

interface AuthApi {
    @POST("auth/register")
    suspend fun register(
        @Body body: RegisterRequest
    ): Response<AuthResponse>

    @POST("auth/login")
    suspend fun login(
        @Body body: LoginRequest
    ): Response<AuthResponse>

    @POST("auth/refresh")
    suspend fun refresh(
        @Body body: RefreshRequest
    ): Response<RefreshResponse>

    @GET("auth/profile")
    suspend fun getProfile(
        @Header("Authorization") bearer: String
    ): Response<AuthProfileResponse>

    @GET("auth/validate")
    suspend fun validate(
        @Header("Authorization") bearer: String
    ): Response<UserDto>

    @PUT("auth/profile")
    suspend fun updateProfile(
        @Header("Authorization") bearer: String,
        @Body body: AuthUpdateProfileRequest
    ): Response<AuthProfileResponse>
}

/**
 * Copies the seven shared fields, and passes null by position for all four remaining
 * ProfileResponse constructor parameters.
 */
fun AuthUserProfile.toProfileResponse(): ProfileResponse = ProfileResponse(
    id = id,
    email = email,
    full_name = full_name,
    phone = phone,
    jurisdiction = jurisdiction,
    language_preference = language_preference,
    timezone = timezone,
    null,
    null,
    null,
    null
)

fun authApiBaseUrl(): String =
    backendUrl(BuildConfig.AUTH_BASE).removeSuffix("/")

/**
 * The JVM system property "privonix.backend" (an origin such as http://127.0.0.1:8080), when set,
 * replaces the scheme, host and port of [url] and keeps its path; unset, [url] is returned as is.
 */
fun backendUrl(url: String): String =
    System.getProperty("privonix.backend")?.let { it.removeSuffix("/") + URI(url).rawPath } ?: url
