/*
 * Lists the AI phases that HomeViewModel exposes, starting at IDLE.
 */
package com.privonix.app.ui.state

enum class AIState {
    IDLE,
    LISTENING,
    THINKING,
    MATCHING_LAWYER,
    SCHEDULING,
    LIVE_CONSULTATION
}
