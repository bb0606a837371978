/*
 * Does nothing when invoked and fits anywhere a no-argument callback is required.
 */
package com.privonix.app

internal object LegalChatScreenEmptyAction1 : () -> Unit {
    override fun invoke() = Unit
}
