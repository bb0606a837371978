/*
 * Returns null for every item, whatever value is passed in.
 */
package com.privonix.app

internal object LegalChatItemNullKey : (Any?) -> Any? {
    override fun invoke(it: Any?): Any? = null
}
