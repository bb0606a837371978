/*
 * Defines the app's fixed palette as top-level Compose colors. Many names are aliases of a few
 * base colors, and Theme.kt builds its dark scheme from these values.
 */
package com.privonix.app.ui.theme

import androidx.compose.ui.graphics.Color

// 🎨 Color Palette

val Background = Color(0xFF0A0A1A)
val Surface = Color(0xFF12122A)
val SurfaceAlt = Color(0xFF1A1A3A)

val Primary = Color(0xFF7B2FFF)       // Neon Mor
val PrimaryGlow = Color(0xFF9D5FFF)   // Açık Mor Glow
val Secondary = Color(0xFFFF6B35)     // Turuncu
val Accent = Color(0xFF00D4FF)        // Cyber Cyan
val AccentGold = Color(0xFFFFB800)    

// Pembe-Mor Gradient
val NeonPink = Color(0xFFFF2D78)
/**
 * Gradient pairs alias base colors, so editing NeonPink or Primary also shifts this gradient.
 */
val ChatGradientStart = NeonPink
val ChatGradientEnd = Primary

// Altın-Turuncu Gradient
val CallGradientStart = AccentGold
val CallGradientEnd = Secondary
/**
 * These aliases share values with earlier colors, so change the base color rather than the alias.
 */
val BackgroundSecondary = SurfaceAlt
val PrimaryPink = NeonPink
val NeonBlue = Accent
val TextPrimary = Color(0xFFFFFFFF)
val TextSecondary = Color(0xFFA0A0C0)
val Border = Color(0xFF2A2A4A)
val SurfaceBorder = Color(0x4D7B2FFF)
val Success = Color(0xFF00E676)
val Warning = AccentGold
val Error = Color(0xFFFF4444)

// 🌈 NEON RING GRADYAN
val NeonRingStart = Primary
val NeonRingEnd = Secondary

// 🌌 COSMIC THEME
val CosmicDark = Background
val CosmicMid = Color(0xFF150A28)
val CosmicBottom = Color(0xFF0D0820)
