/*
 * Booking request body; defaults to a 60-minute "chat" call with no case.
 */
package com.privonix.app.data.api

data class AppointmentRequest(
    val lawyer_id: String,
    val appointment_date: String,
    val duration_minutes: Int = 60,
    val call_type: String = "chat",
    val case_id: String? = null
)
