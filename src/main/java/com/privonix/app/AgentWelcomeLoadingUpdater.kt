/*
 * Adapts a Compose boolean state into a callback that writes each argument into it.
 */
package com.privonix.app

import androidx.compose.runtime.MutableState

class AgentWelcomeLoadingUpdater(
    private val loading: MutableState<Boolean>
) : (Boolean) -> Unit {
    override fun invoke(value: Boolean) {
        loading.value = value
    }
}
