/*
 * Call join data (app id, token, channel, uid) with display details; every field is nullable.
 */
package com.privonix.app.data.api

data class MeetingTokenResponse(
    val appointment_id: String?,
    val app_id: String?,
    val token: String?,
    val channel_name: String?,
    val uid: Long?,
    val user_name: String?,
    val lawyer_name: String?,
    val case_title: String?,
    val duration_minutes: Int?,
    val call_type: String?
)
