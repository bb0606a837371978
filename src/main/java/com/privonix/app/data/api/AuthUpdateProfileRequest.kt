package com.privonix.app.data.api

/** Profile fields to update; all optional. */
data class AuthUpdateProfileRequest(
    val full_name: String? = null,
    val phone: String? = null,
    val jurisdiction: String? = null,
    val language_preference: String? = null,
    val timezone: String? = null,
)
