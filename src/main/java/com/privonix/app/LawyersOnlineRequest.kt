package com.privonix.app

import com.privonix.app.data.api.LawyerListItem
import com.privonix.app.data.api.RetrofitModule
import retrofit2.Response

// The API expects a two-letter upper-case country code.
suspend fun fetchOnlineLawyers(countryCode: String?): Response<List<LawyerListItem>> =
    RetrofitModule.userDashboardApi.getLawyersOnline(
        countryCode = countryCode?.take(2)?.uppercase(),
        limit = 50
    )
