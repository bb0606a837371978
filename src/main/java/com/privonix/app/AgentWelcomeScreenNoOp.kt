/*
 * Singleton no-argument callback that does nothing when invoked.
 */
package com.privonix.app

object AgentWelcomeScreenNoOp : () -> Unit {
    override fun invoke() = Unit
}
