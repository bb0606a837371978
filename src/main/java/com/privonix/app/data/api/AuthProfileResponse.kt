/*
 * Holds a profile call's success flag and user; either may be null.
 */
package com.privonix.app.data.api

data class AuthProfileResponse(
    val success: Boolean?,
    val user: AuthUserProfile?
)
