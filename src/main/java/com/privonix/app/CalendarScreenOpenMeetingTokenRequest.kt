/*
 * Suspends while fetching a meeting token for the given appointment's id, passing the caller's
 * access token as a Bearer header.
 */
package com.privonix.app

import com.privonix.app.data.api.MeetingTokenResponse
import com.privonix.app.data.api.RetrofitModule
import retrofit2.Response

internal suspend fun requestOpenMeetingToken(
    currentToken: String,
    apt: AppointmentItem,
): Response<MeetingTokenResponse> =
    RetrofitModule.userDashboardApi.getMeetingToken(
        bearer = "Bearer $currentToken",
        appointmentId = apt.id,
    )
