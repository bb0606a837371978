/*
 * Draws a tappable avatar whose look follows an AIState value. A state transition animates the
 * ring's rotation period and pulse bounds, an infinite transition supplies a breathing scale, and
 * the state picks the ring colors directly. These values feed GlowRing, which sits behind an inner
 * circular orb holding a single glyph.
 */
package com.privonix.app.ui.components

import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.spring
import androidx.compose.animation.core.tween
import androidx.compose.animation.core.updateTransition
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.privonix.app.ui.state.AIState
import com.privonix.app.ui.theme.NeonPink
import com.privonix.app.ui.theme.Primary
import com.privonix.app.ui.theme.Secondary
import com.privonix.app.ui.theme.SurfaceAlt
import com.privonix.app.ui.theme.SurfaceBorder

/**
 * The Founder-AI avatar: a glowing gradient ring around a circular orb.
 *
 * Ring rotation speed, pulse range and colors follow [aiState];
 * the orb breathes (scale oscillation) while LISTENING or THINKING.
 */
@Composable
fun AIFounderAvatar(
  modifier: Modifier = Modifier,
  aiState: AIState,
  size: Dp = 120.dp,
  ringWidth: Dp = 6.dp,
  onTap: () -> Unit = {},
) {
  // All three state-driven values below use spring specs on this one transition, so a state change
  // eases toward the new targets rather than jumping.
  val transition = updateTransition(targetState = aiState, label = "aiState")

  // The value is a rotation period in milliseconds, so a lower number spins faster. For example,
  // THINKING at 1800 turns quicker than the default 3000.
  val rotationSpeed by transition.animateFloat(
    transitionSpec = { spring() },
    label = "rotationSpeed"
  ) { state ->
    when (state) {
      AIState.THINKING          -> 1800f
      AIState.MATCHING_LAWYER   -> 2200f
      AIState.LIVE_CONSULTATION -> 2500f
      else                      -> 3000f
    }
  }

  // Lower pulse bound handed to GlowRing. IDLE pulses between 0.4 and 0.75, while
  // LIVE_CONSULTATION stays in a narrow, high 0.85 to 1 band.
  val pulseMin by transition.animateFloat(
    transitionSpec = { spring() },
    label = "pulseMin"
  ) { state ->
    when (state) {
      AIState.IDLE              -> 0.4f
      AIState.LISTENING         -> 0.6f
      AIState.LIVE_CONSULTATION -> 0.85f
      else                      -> 0.5f
    }
  }

  // Upper pulse bound, paired with pulseMin for each state. States without their own branch share
  // 0.5 to 0.9.
  val pulseMax by transition.animateFloat(
    transitionSpec = { spring() },
    label = "pulseMax"
  ) { state ->
    when (state) {
      AIState.IDLE              -> 0.75f
      AIState.LISTENING         -> 1f
      AIState.LIVE_CONSULTATION -> 1f
      else                      -> 0.9f
    }
  }

  // Breathing animation — subtle scale oscillation.
  val inf = rememberInfiniteTransition(label = "breathing")
  // Reverse mode swings the scale 0.98 → 1.03 → 0.98. Each half cycle lasts 1200 ms while
  // LISTENING and 2000 ms otherwise.
  val breathing by inf.animateFloat(
    initialValue = 0.98f,
    targetValue = 1.03f,
    animationSpec = infiniteRepeatable(
      animation = tween(if (aiState == AIState.LISTENING) 1200 else 2000, easing = LinearEasing),
      repeatMode = RepeatMode.Reverse
    ),
    label = "breathing"
  )
  // The breathing value keeps animating in every state, but outside these two states the orb's
  // scale is fixed at 1.
  val useBreathing = aiState == AIState.LISTENING || aiState == AIState.THINKING

  // Colors switch at once on a state change rather than animating like the other values.
  val gradientColors = when (aiState) {
    AIState.LIVE_CONSULTATION -> listOf(NeonPink, Primary, NeonPink)
    AIState.MATCHING_LAWYER   -> listOf(Primary, Secondary, NeonPink, Primary)
    else                      -> listOf(Primary, NeonPink, Secondary, Primary)
  }

  // The source is remembered so it survives recomposition. Together with the null indication, a
  // tap shows no ripple.
  val source = remember { MutableInteractionSource() }

  Box(
    modifier = modifier.clickable(interactionSource = source, indication = null, onClick = onTap),
    contentAlignment = Alignment.Center
  ) {
    // toInt truncates the animated period, and coerceIn clamps it to 1500–4000 ms. Every state
    // target (1800–3000) already lies inside that range.
    GlowRing(
      size = size,
      ringWidth = ringWidth,
      gradientColors = gradientColors,
      rotationDurationMs = rotationSpeed.toInt().coerceIn(1500, 4000),
      pulseMin = pulseMin,
      pulseMax = pulseMax,
      clockwise = true
    )

    // Padding by ringWidth keeps the orb inside the ring. Because scale comes before clip,
    // background and border, breathing scales the whole orb, border included.
    Box(
      modifier = Modifier
        .size(size)
        .padding(ringWidth)
        .scale(if (useBreathing) breathing else 1f)
        .clip(CircleShape)
        .background(SurfaceAlt)
        .border(2.dp, SurfaceBorder, CircleShape)
        .padding(20.dp),
      contentAlignment = Alignment.Center
    ) {
      Text(
        text = "\u2726",
        style = MaterialTheme.typography.displayLarge,
        color = Primary,
        modifier = Modifier.graphicsLayer {
          // Adds a shadow to the glyph's own graphics layer.
          shadowElevation = 24f
        }
      )
    }
  }
}
