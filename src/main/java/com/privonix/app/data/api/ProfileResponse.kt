/*
 * Carries profile fields decoded from JSON; every field is nullable, so keys the server leaves out
 * come back as null.
 */
package com.privonix.app.data.api

data class ProfileResponse(
    val id: String?,
    val email: String?,
    val full_name: String?,
    val phone: String?,
    val jurisdiction: String?,
    val language_preference: String?,
    val timezone: String?,
    val subscription_tier: String?,
    val is_active: Boolean?,
    val created_at: String?,
    val organization_id: String?,
)
