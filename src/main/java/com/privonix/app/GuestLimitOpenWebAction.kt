/*
 * Resets the guest-limit dialog flag and its message before calling the web callback, so the
 * dialog closes even if that call throws.
 */
package com.privonix.app

import androidx.compose.runtime.MutableState

internal class GuestLimitOpenWebAction(
    private val onGuestLimitOpenWeb: () -> Unit,
    private val showGuestLimitDialog: MutableState<Boolean>,
    private val guestLimitMessage: MutableState<String?>
) : () -> Unit {
    override fun invoke() {
        showGuestLimitDialog.value = false
        guestLimitMessage.value = null
        onGuestLimitOpenWeb()
    }
}
