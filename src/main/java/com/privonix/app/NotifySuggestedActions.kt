/*
 * Forwards the given action list directly to the suggested-actions callback.
 */
package com.privonix.app

import com.privonix.app.data.api.SuggestedAction

suspend fun notifySuggestedActions(onSuggestedActions: (List<SuggestedAction>) -> Unit, actions: List<SuggestedAction>) {
    onSuggestedActions(actions)
}
