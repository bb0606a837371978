/*
 * Holds a nullable access token; with Gson's defaults, the JSON key must be exactly accessToken.
 */
package com.privonix.app.data.api

data class RefreshResponse(val accessToken: String?)
