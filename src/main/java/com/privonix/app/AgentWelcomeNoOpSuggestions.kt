/*
 * Singleton suggested-actions callback that ignores every list it receives.
 */
package com.privonix.app

import com.privonix.app.data.api.SuggestedAction

object AgentWelcomeNoOpSuggestions : (List<SuggestedAction>) -> Unit {
    override fun invoke(actions: List<SuggestedAction>) = Unit
}
