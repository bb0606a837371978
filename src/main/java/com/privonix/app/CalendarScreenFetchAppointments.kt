package com.privonix.app

import com.privonix.app.data.api.AppointmentResponse
import com.privonix.app.data.api.RetrofitModule
import retrofit2.Response

/** Loads up to 50 appointments between the given dates. */
internal suspend fun fetchCalendarAppointments(
    currentToken: String,
    dateFrom: String,
    dateTo: String,
): Response<List<AppointmentResponse>> =
    RetrofitModule.userDashboardApi.getAppointments(
        bearer = "Bearer $currentToken",
        dateFrom = dateFrom,
        dateTo = dateTo,
        limit = 50,
    )
