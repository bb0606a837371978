@file:JvmName("UserDashboardApiKt")

package com.privonix.app.data.api

/**
 * Drops at most one trailing slash, e.g. "…/api/" becomes "…/api".
 */
fun userDashboardBaseUrl(): String {
    return "https://www.backend.example/api".removeSuffix("/")
}
