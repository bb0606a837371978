/*
 * Wraps content in MaterialTheme with one fixed dark color scheme. Inside a real Activity, it also
 * sets the status bar to that scheme's background.
 */
package com.privonix.app.ui.theme

import android.app.Activity
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalView
import androidx.core.view.WindowCompat

private val DarkColorScheme = darkColorScheme(
    primary = Primary,
    onPrimary = Color.White,
    secondary = Secondary,
    onSecondary = Color.White,
    background = Background,
    onBackground = Color.White,
    surface = Surface,
    onSurface = Color.White,
    error = Error,
    outline = Border
)

@Composable
fun PrivonixTheme(
    darkTheme: Boolean = true,
    applyWindowColors: Boolean = true,
    // Accepted for callers; the fixed dark scheme does not use it.
    dynamicColor: Boolean = false,
    content: @Composable () -> Unit
) {
    val view = LocalView.current
    // Skipped in previews (edit mode) and when callers pass applyWindowColors = false, which
    // leaves the window untouched.
    if (!view.isInEditMode && applyWindowColors) {
        // SideEffect runs after each successful composition, so the window colors are applied
        // again on every recomposition.
        SideEffect {
            // If the view's context is not an Activity, the safe cast yields null and the effect
            // does nothing.
            val window = (view.context as? Activity)?.window ?: return@SideEffect
            window.statusBarColor = DarkColorScheme.background.toArgb()
            // Turning off light status bar appearance gives light icons that stay readable on the
            // dark background.
            WindowCompat.getInsetsController(window, view).isAppearanceLightStatusBars = false
        }
    }

    MaterialTheme(
        colorScheme = DarkColorScheme,
        content = content
    )
}
