/*
 * Provides a shared callable that takes no arguments and does nothing when invoked.
 */
package com.privonix.app

internal object AppointmentChatExpiredDialogNoOp : () -> Unit {
    override fun invoke() {}
}
