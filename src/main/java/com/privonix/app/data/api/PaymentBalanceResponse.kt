package com.privonix.app.data.api

/**
 * Payment balance response.
 */
data class PaymentBalanceResponse(
    val credits: Int
)
