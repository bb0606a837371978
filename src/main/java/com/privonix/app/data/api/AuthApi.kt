package com.privonix.app.data.api

import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.PUT

/**
 * All calls return Retrofit's Response, so HTTP errors do not throw; callers must check
 * isSuccessful.
 */
interface AuthApi {
    @POST("auth/register")
    suspend fun register(
        @Body body: RegisterRequest
    ): Response<AuthResponse>

    @POST("auth/login")
    suspend fun login(
        @Body body: LoginRequest
    ): Response<AuthResponse>

    /**
     * Refresh carries its token in the body and sends no Authorization header.
     */
    @POST("auth/refresh")
    suspend fun refresh(
        @Body body: RefreshRequest
    ): Response<RefreshResponse>

    /**
     * The header value is sent as given, so callers must include the "Bearer " prefix.
     */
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
