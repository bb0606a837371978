/*
 * Holds one appointment's fields, and its ISO date defaults to empty when omitted.
 */
package com.privonix.app

data class AppointmentItem(
    val id: String,
    val lawyerName: String,
    val time: String,
    val area: String,
    val category: String,
    val appointmentDateIso: String = ""
)
