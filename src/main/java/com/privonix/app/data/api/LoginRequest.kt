/*
 * Request body holding the email and password sent to log in.
 */
package com.privonix.app.data.api

data class LoginRequest(
    val email: String,
    val password: String
)
