/*
 * Holds a user's id, email and full name, all nullable.
 */
package com.privonix.app.data.api

data class UserDto(
    val id: String?,
    val email: String?,
    val full_name: String?
)
