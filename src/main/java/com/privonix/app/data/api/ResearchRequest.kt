/*
 * Only query is required; limit defaults to 20, and the other filters default to null.
 */
package com.privonix.app.data.api

data class ResearchRequest(
    val query: String,
    val jurisdiction: String? = null,
    val legal_domain: String? = null,
    val types: List<String>? = null,
    val limit: Int? = 20,
)
