package com.privonix.app

import com.privonix.app.data.api.SuggestedAction

// Bind an AgentWelcomeScreen suggested-action callback.
// Walks the action types and routes navigation accordingly.
class AgentWelcomeSuggestedActionHandler(
    private val onOpenOnlineLawyers: (String) -> Unit,
    private val onOpenCalendar: () -> Unit
) : (List<SuggestedAction>) -> Unit {
    override fun invoke(actions: List<SuggestedAction>) {
        for (action in actions) {
            // Unknown types are skipped; missing country defaults to "TR". Each match fires in
            // list order, so duplicates fire twice.
            when (action.type) {
                "open_online_lawyers" -> onOpenOnlineLawyers(action.country ?: "TR")
                "open_calendar" -> onOpenCalendar()
            }
        }
    }
}
