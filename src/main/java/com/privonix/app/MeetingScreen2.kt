/*
 * A no-argument function object whose invocation does nothing.
 */
package com.privonix.app

internal object MeetingScreen2 : () -> Unit {
    override fun invoke() {
    }
}
