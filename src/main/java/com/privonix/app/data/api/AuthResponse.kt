/*
 * Register and login result pairing the user with tokens; either may be null.
 */
package com.privonix.app.data.api

data class AuthResponse(
    val user: UserDto?,
    val tokens: TokensDto?
)
