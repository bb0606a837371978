package com.privonix.app.data.api

import com.privonix.app.BuildConfig
import java.net.URI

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
    backendUrl(BuildConfig.AUTH_BASE).removeSuffix("/")

/**
 * The JVM system property "privonix.backend" (an origin such as http://127.0.0.1:8080), when set,
 * replaces the scheme, host and port of [url] and keeps its path; unset, [url] is returned as is.
 */
fun backendUrl(url: String): String =
    System.getProperty("privonix.backend")?.let { it.removeSuffix("/") + URI(url).rawPath } ?: url
