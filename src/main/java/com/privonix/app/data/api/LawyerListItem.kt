package com.privonix.app.data.api

/**
 * Lawyer list item.
 */
data class LawyerListItem(
    val id: String?,
    val full_name: String?,
    val specializations: List<String>?,
    val is_online: Boolean?,
    val rating: Double?,
    val country_code: String?
)
