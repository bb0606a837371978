/*
 * Carries an access token and a refresh token; either may be null.
 */
package com.privonix.app.data.api

data class TokensDto(
    val accessToken: String?,
    val refreshToken: String?
)
