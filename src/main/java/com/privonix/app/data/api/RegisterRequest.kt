/*
 * Email and password are required; full_name can be left out and defaults to null.
 */
package com.privonix.app.data.api

data class RegisterRequest(
    val email: String,
    val password: String,
    val full_name: String? = null,
)
