/*
 * Maps a chat message to its id and ignores every other field.
 */
package com.privonix.app

internal object ChatMessageIdSelector : (ChatMessage) -> Any {
    override fun invoke(it: ChatMessage): Any = it.id
}
