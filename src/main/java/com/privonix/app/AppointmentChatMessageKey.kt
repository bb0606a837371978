/*
 * Keys a message by its id. Every message with a null id gets the empty string.
 */
package com.privonix.app

import com.privonix.app.data.api.ChatMessageResponse

internal object AppointmentChatMessageKey : (ChatMessageResponse) -> String {
    override fun invoke(it: ChatMessageResponse) = it.id ?: ""
}
