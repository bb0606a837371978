/*
 * Renders the text of one chat message as a composable lambda. The text uses the theme's
 * bodyMedium style and the textPrimary colour, with 12 dp padding on every side.
 */
package com.privonix.app

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.privonix.app.data.api.ChatMessageResponse
import com.privonix.app.ui.theme.textPrimary

internal class AppointmentChatMessageContent(
    private val msg: ChatMessageResponse,
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        Text(
            text = msg.content ?: "",
            modifier = Modifier.padding(12.dp),
            color = textPrimary,
            style = MaterialTheme.typography.bodyMedium,
        )
    }
}
