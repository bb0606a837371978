/*
 * Holds a suggested action type and an optional country, defaulting null.
 */
package com.privonix.app.data.api

data class SuggestedAction(
    val type: String?,
    val country: String? = null
)
