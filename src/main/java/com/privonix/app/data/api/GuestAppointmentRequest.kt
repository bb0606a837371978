/*
 * Guest appointment booking request for one lawyer; call_type defaults to video.
 */
package com.privonix.app.data.api

data class GuestAppointmentRequest(
    val lawyer_id: String,
    val call_type: String = "video"
)
