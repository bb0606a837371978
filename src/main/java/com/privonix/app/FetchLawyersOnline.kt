/*
 * Requests up to 50 online lawyers from the dashboard API, filtered by a normalized country code.
 */
package com.privonix.app

import com.privonix.app.data.api.LawyerListItem
import com.privonix.app.data.api.RetrofitModule
import retrofit2.Response

private suspend fun fetchLawyersOnline(countryCode: String?): Response<List<LawyerListItem>> {
    // For example, "usa" becomes "US"; null stays null.
    val country = countryCode?.take(2)?.uppercase()
    return RetrofitModule.userDashboardApi.getLawyersOnline(
        countryCode = country, limit = 50
    )
}
