/*
 * Renders a centered hero card with an AI avatar, a gradient title, a subtitle and a
 * call-to-action button. When the card enters composition it fades in and then scales up. After
 * that, an endless glow value makes the card border and the button border pulse. The aiState value
 * is only passed on to the avatar. Tapping the avatar and clicking the button both call the same
 * onTap callback.
 */
package com.privonix.app.ui.components

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.graphics.BlendMode
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.privonix.app.ui.state.AIState
import com.privonix.app.ui.theme.neonPink
import com.privonix.app.ui.theme.primary
import com.privonix.app.ui.theme.primaryGlow
import com.privonix.app.ui.theme.textPrimary
import com.privonix.app.ui.theme.textSecondary
import kotlinx.coroutines.coroutineScope

/**
 * The aiState parameter defaults to IDLE, so callers without an AI state still get a working card.
 */
@Composable
fun HomeHeroSection(
    title: String,
    subtitle: String,
    ctaLabel: String,
    aiState: AIState = AIState.IDLE,
    onTap: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Entrance animation
    val entranceAlpha = remember { Animatable(0f) }
    // Both entrance values are remembered, so recomposition does not restart the entrance. The
    // card starts fully transparent and at 92% of its size.
    val entranceScale = remember { Animatable(0.92f) }

    // Because the key is Unit, the effect runs once each time the card enters composition. The
    // snapTo calls reset both values before animating.
    LaunchedEffect(Unit) {
        entranceAlpha.snapTo(0f)
        entranceScale.snapTo(0.92f)
        coroutineScope {
            // The two animateTo calls suspend one after the other. The card first fades in over
            // 800 ms while still at 92% size, and only then grows to full size over another 800
            // ms.
            entranceAlpha.animateTo(1f, tween(800, easing = FastOutSlowInEasing))
            entranceScale.animateTo(1f, tween(800, easing = FastOutSlowInEasing))
        }
    }

    // Continuous pulse/glow animation
    val infiniteTransition = rememberInfiniteTransition(label = "heroGlow")
    // glowAlpha moves linearly from 0.4 to 0.9 and back, taking 2500 ms each way. It is read
    // during composition, so every frame rebuilds the border brushes. At the peak of 0.9, the
    // first border stop has an alpha of 0.63 and the pink stop has 0.36.
    val glowAlpha by infiniteTransition.animateFloat(
        initialValue = 0.4f,
        targetValue = 0.9f,
        animationSpec = infiniteRepeatable(
            animation = tween(2500, easing = LinearEasing),
            repeatMode = RepeatMode.Reverse
        ),
        label = "glow"
    )

    // Pulsing gradient for border
    val borderGradient = Brush.linearGradient(
        listOf(
            primary.copy(alpha = glowAlpha * 0.7f),
            neonPink.copy(alpha = glowAlpha * 0.4f),
            primary.copy(alpha = glowAlpha * 0.5f)
        )
    )

    // The title and button gradients use fixed colors and do not follow the pulse.
    val titleGradient = Brush.linearGradient(
        listOf(primaryGlow, neonPink, primary)
    )

    val ctaGradient = Brush.horizontalGradient(
        listOf(primary, neonPink)
    )

    Box(
        modifier = modifier
            .fillMaxWidth()
            .graphicsLayer {
                // These values are read inside the layer block, so the entrance can update the
                // layer without recomposing the card. Scaling is visual only and does not change
                // the measured size.
                alpha = entranceAlpha.value
                scaleX = entranceScale.value
                scaleY = entranceScale.value
            }
            .clip(RoundedCornerShape(28.dp))
            .background(
                brush = Brush.verticalGradient(
                    listOf(
                        primary.copy(alpha = 0.12f),
                        Color(0xFF0F0A1C),
                        neonPink.copy(alpha = 0.06f),
                        Color(0xFF080618)
                    )
                )
            )
            .border(
                width = 1.5.dp,
                brush = borderGradient,
                shape = RoundedCornerShape(28.dp)
            )
            .padding(28.dp)
    ) {
        Column(
            Modifier.fillMaxWidth(),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Avatar with glow
            Box(
                modifier = Modifier
                    .padding(8.dp)
                    .drawWithContent {
                        // Outer glow
                        drawCircle(
                            brush = Brush.radialGradient(
                                listOf(
                                    primary.copy(alpha = 0.3f),
                                    Color.Transparent
                                ),
                                radius = size.width
                            )
                        )
                        // The glow is drawn before the content so it sits behind the avatar. The
                        // circle's radius is half the box width, while the gradient fades over the
                        // full width. As a result, the circle's edge is still at about 0.15 alpha.
                        drawContent()
                    },
                contentAlignment = Alignment.Center
            ) {
                // This is the same onTap used by the button, so both targets trigger one action.
                AIFounderAvatar(
                    aiState = aiState,
                    size = 120.dp,
                    ringWidth = 6.dp,
                    onTap = onTap
                )
            }

            Spacer(Modifier.height(20.dp))

            // Gradient-filled title: the gradient is drawn over the text with SrcIn
            Text(
                text = title,
                modifier = Modifier
                    .graphicsLayer { alpha = 0.99f }
                    .drawWithContent {
                        // Drawing the text first gives SrcIn something to work with: it keeps the
                        // gradient only where text pixels exist. The 0.99 alpha layer gives the
                        // text its own offscreen buffer, so the blend does not also affect the
                        // card drawn behind it.
                        drawContent()
                        drawRect(titleGradient, blendMode = BlendMode.SrcIn)
                    },
                color = textPrimary,
                textAlign = TextAlign.Center,
                style = MaterialTheme.typography.headlineMedium
            )

            Spacer(Modifier.height(8.dp))

            // This text fills the width so that centered wrapping matches the title above it.
            Text(
                text = subtitle,
                color = textSecondary.copy(alpha = 0.95f),
                style = MaterialTheme.typography.bodyLarge,
                textAlign = TextAlign.Center,
                modifier = Modifier.fillMaxWidth()
            )

            Spacer(Modifier.height(16.dp))

            // CTA button
            val interactionSource = remember { MutableInteractionSource() }
            // The clip comes before the border and background, so both stay inside the 26 dp
            // rounded shape. The indication is set to null, so clicks show no ripple. The border
            // alpha follows glowAlpha; at its lowest value of 0.4, the stops are 0.32 and 0.2.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(52.dp)
                    .clip(RoundedCornerShape(26.dp))
                    .border(
                        width = 1.5.dp,
                        brush = Brush.linearGradient(
                            listOf(
                                primary.copy(alpha = glowAlpha * 0.8f),
                                neonPink.copy(alpha = glowAlpha * 0.5f)
                            )
                        ),
                        shape = RoundedCornerShape(26.dp)
                    )
                    .background(ctaGradient, RoundedCornerShape(26.dp))
                    .clickable(
                        interactionSource = interactionSource,
                        indication = null,
                        onClick = onTap
                    )
                    .padding(2.dp),
                contentAlignment = Alignment.Center
            ) {
                // The label keeps the plain textPrimary color on top of the button gradient.
                Text(
                    text = ctaLabel,
                    style = MaterialTheme.typography.titleMedium,
                    color = textPrimary
                )
            }
        }
    }
}
