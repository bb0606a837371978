package com.privonix.app.ui.components

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.Dp

/**
 * A ring of [ringWidth] filling [size], stroked with a sweep gradient of [gradientColors]. It turns
 * once every [rotationDurationMs] ([clockwise] or against) and its glow (opacity) pulses between
 * [pulseMin] and [pulseMax]; the orb drawn over it covers all but the ring band, so the ring keeps
 * its full size.
 */
@Composable
fun GlowRing(
    size: Dp,
    ringWidth: Dp,
    gradientColors: List<Color>,
    rotationDurationMs: Int,
    pulseMin: Float,
    pulseMax: Float,
    clockwise: Boolean
) {
    val infinite = rememberInfiniteTransition(label = "glowRing")
    val rotation by infinite.animateFloat(
        initialValue = 0f,
        targetValue = if (clockwise) 360f else -360f,
        animationSpec = infiniteRepeatable(
            animation = tween(rotationDurationMs, easing = LinearEasing),
            repeatMode = RepeatMode.Restart
        ),
        label = "rotation"
    )
    val pulse by infinite.animateFloat(
        initialValue = pulseMin,
        targetValue = pulseMax,
        animationSpec = infiniteRepeatable(
            animation = tween(1200, easing = LinearEasing),
            repeatMode = RepeatMode.Reverse
        ),
        label = "pulse"
    )
    Canvas(
        modifier = Modifier
            .size(size)
            .graphicsLayer {
                rotationZ = rotation
                alpha = pulse
            }
    ) {
        val stroke = ringWidth.toPx()
        drawCircle(
            brush = Brush.sweepGradient(gradientColors),
            radius = (this.size.minDimension - stroke) / 2f,
            style = Stroke(width = stroke)
        )
    }
}
