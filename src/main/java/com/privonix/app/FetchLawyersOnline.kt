package com.privonix.app

import com.privonix.app.data.api.LawyerListItem

private suspend fun fetchLawyersOnline(countryCode: String?): retrofit2.Response<List<LawyerListItem>> {
    // Keeps only the first two characters and uppercases them, so "usa" becomes "US"; null stays
    // null.
    val country = countryCode?.take(2)?.uppercase()
    return com.privonix.app.data.api.RetrofitModule.userDashboardApi.getLawyersOnline(
        countryCode = country, limit = 50
    )
}
