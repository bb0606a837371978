package com.privonix.app.data.api

/** Profile of the signed-in user. */
data class AuthUserProfile(
    val id: String?,
    val email: String?,
    val full_name: String?,
    val phone: String?,
    val jurisdiction: String?,
    val language_preference: String?,
    val timezone: String?,
    val is_email_verified: Boolean?,
)
