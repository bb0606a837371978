/*
 * Wraps a repeat fetch of an appointment's chat messages as a suspend function value that takes a
 * CoroutineScope and ignores it.
 */
package com.privonix.app

import com.privonix.app.data.api.ChatMessageResponse
import com.privonix.app.data.api.RetrofitModule
import kotlinx.coroutines.CoroutineScope
import retrofit2.Response

internal class AppointmentChatRefreshMessagesFetch(
    private val token: String,
    private val appointmentId: String,
) : suspend (CoroutineScope) -> Response<List<ChatMessageResponse>> {
    override suspend fun invoke(scope: CoroutineScope): Response<List<ChatMessageResponse>> {
        // Uses the same fixed 0 and 100 arguments as the initial messages fetch, so both calls
        // send identical requests.
        return RetrofitModule.userDashboardApi.getMessages("Bearer $token", appointmentId, 0, 100)
    }
}
