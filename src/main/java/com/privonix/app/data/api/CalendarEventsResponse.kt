/*
 * Calendar payload: typed appointments and untyped case deadlines, either list possibly absent.
 */
package com.privonix.app.data.api

data class CalendarEventsResponse(
    val appointments: List<AppointmentResponse>?,
    val case_deadlines: List<Any>?,
)
