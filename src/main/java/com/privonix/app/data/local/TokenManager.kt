package com.privonix.app.data.local

import android.content.Context

/**
 * Keeps the access and refresh tokens across launches in SharedPreferences.
 */
class TokenManager(context: Context) {
    private val prefs = context.getSharedPreferences("privonix_tokens", Context.MODE_PRIVATE)

    // Both forms are called; the getter's JVM name avoids the clash with getAccessToken().
    val accessToken: String?
        @JvmName("accessToken") get() = prefs.getString("access_token", null)

    fun getAccessToken(): String? = accessToken

    fun getRefreshToken(): String? = prefs.getString("refresh_token", null)

    fun saveTokens(access: String, refresh: String?) {
        prefs.edit().putString("access_token", access).putString("refresh_token", refresh).apply()
    }

    fun clearTokens() {
        prefs.edit().clear().apply()
    }
}
