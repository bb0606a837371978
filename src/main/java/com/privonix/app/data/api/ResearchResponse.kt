/*
 * Each source is an untyped map of JSON values, and all four fields are nullable.
 */
package com.privonix.app.data.api

data class ResearchResponse(
    val sources: List<Map<String, Any?>>?,
    val analysis: String? = null,
    val citations: List<String>? = null,
    val disclaimer: String? = null,
)
