/*
 * Wraps an appointment lookup as a suspend function value that takes a CoroutineScope and ignores
 * it.
 */
package com.privonix.app

import com.privonix.app.data.api.AppointmentResponse
import com.privonix.app.data.api.RetrofitModule
import kotlinx.coroutines.CoroutineScope
import retrofit2.Response

internal class AppointmentChatRefreshAppointmentFetch(
    private val token: String,
    private val appointmentId: String,
) : suspend (CoroutineScope) -> Response<AppointmentResponse> {
    override suspend fun invoke(scope: CoroutineScope): Response<AppointmentResponse> {
        // Sends the same getAppointment request as the initial fetch and returns the Response
        // without checking it.
        return RetrofitModule.userDashboardApi.getAppointment("Bearer $token", appointmentId)
    }
}
