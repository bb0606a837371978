package com.privonix.app

/**
 * Callback that does nothing; calling it has no effect.
 */
internal object AppointmentChatScreenNoOp1 : () -> Unit {
    override fun invoke() {}
}
