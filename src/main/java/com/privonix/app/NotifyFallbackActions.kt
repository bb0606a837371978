/*
 * Passes the fallback action list unchanged to the given suggested-actions callback.
 */
package com.privonix.app

import com.privonix.app.data.api.SuggestedAction

suspend fun notifyFallbackActions(onSuggestedActions: (List<SuggestedAction>) -> Unit, fallbackActions: List<SuggestedAction>) {
    onSuggestedActions(fallbackActions)
}
