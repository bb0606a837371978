@file:JvmName("UserDashboardApiKt")

package com.privonix.app.data.api

import com.privonix.app.BuildConfig

/**
 * Drops at most one trailing slash, e.g. "…/api/" becomes "…/api".
 */
fun userDashboardBaseUrl(): String {
    return backendUrl(BuildConfig.USER_DASHBOARD_BASE).removeSuffix("/")
}
