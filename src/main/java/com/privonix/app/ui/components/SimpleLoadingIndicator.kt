package com.privonix.app.ui.components

import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color

/**
 * A plain spinning circle in the given colour; the caller places and sizes it.
 */
@Composable
fun SimpleLoadingIndicator(color: Color, modifier: Modifier = Modifier) {
    CircularProgressIndicator(modifier = modifier, color = color)
}
