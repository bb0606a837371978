package com.privonix.app.ui.theme

// Lower-case names of the palette in Color.kt, as the screens import them.
val background = Background
val primary = Primary
val textPrimary = TextPrimary
val textSecondary = TextSecondary
val neonPink = NeonPink
val surfaceAlt = SurfaceAlt
val primaryGlow = PrimaryGlow
val success = Success
val border = Border
val error = Error
val warning = Warning
val accent = Accent
val accentGold = AccentGold
