/*
 * Turns a per-item content-type function into an index-based one by first looking up the item in
 * items.
 */
package com.privonix.app

internal class LegalChatItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items.get(index))
}
