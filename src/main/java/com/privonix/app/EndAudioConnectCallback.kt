/*
 * Sets the shared connecting flag back to false whenever this callback is invoked.
 */
package com.privonix.app

import androidx.compose.runtime.MutableState

internal class EndAudioConnectCallback(
    private val connecting: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        connecting.value = false
    }
}
