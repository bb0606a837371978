/*
 * A do-nothing callable that is private, so only this file can refer to it.
 */
package com.privonix.app

private object AppointmentChatScreenNoOp2 : () -> Unit {
    override fun invoke() {}
}
