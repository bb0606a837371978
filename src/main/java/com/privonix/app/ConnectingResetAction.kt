/*
 * Builds a callback that clears a Compose connecting flag whenever it is invoked.
 */
package com.privonix.app

import androidx.compose.runtime.MutableState

private fun setConnecting(connectingState: MutableState<Boolean>, value: Boolean) {
    connectingState.value = value
}

/**
 * Each call writes false, whatever the flag held.
 */
internal fun connectingResetAction(connectingState: MutableState<Boolean>): () -> Unit = {
    setConnecting(connectingState, false)
}
