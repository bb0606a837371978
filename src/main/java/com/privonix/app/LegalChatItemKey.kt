/*
 * Turns a per-item key function into an index lookup, and the key it returns must be non-null.
 */
package com.privonix.app

internal class LegalChatItemKey(
    private val key: (Any?) -> Any,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any = key(items.get(index))
}
