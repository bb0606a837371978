/*
 * Appointment record in which every field is nullable, so each read needs a null check.
 */
package com.privonix.app.data.api

data class AppointmentResponse(
    val id: String?,
    val lawyer_id: String?,
    val status: String?,
    val appointment_date: String?,
    val duration_minutes: Int?,
    val call_type: String?,
    val lawyer_name: String? = null,
    val case_title: String? = null
)
