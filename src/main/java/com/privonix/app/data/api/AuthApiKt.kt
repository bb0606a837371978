package com.privonix.app.data.api

/**
 * The four trailing nulls fill ProfileResponse's parameters after timezone, by position.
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

/**
 * removeSuffix drops at most one trailing slash.
 */
fun authApiBaseUrl(): String =
    "https://api.backend-service.example/api/v1".removeSuffix("/")
