/*
 * A single-field payload; under Gson's default naming, the snake_case property name is the JSON
 * key.
 */
package com.privonix.app.data.api

data class RefreshRequest(val refresh_token: String)
