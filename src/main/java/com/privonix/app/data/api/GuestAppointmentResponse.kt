/*
 * Returned appointment id and guest token; expiry defaults to 300 seconds.
 */
package com.privonix.app.data.api

data class GuestAppointmentResponse(
    val appointment_id: String,
    val guest_token: String,
    val expires_in_seconds: Int = 300 // 5 minutes
)
