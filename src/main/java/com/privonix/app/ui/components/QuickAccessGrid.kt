/*
 * Draws one full-width row of four tappable shortcut chips, each a tinted icon in a circle above a
 * small label. QuickAccessGrid takes one icon, label, tint and click callback per slot and passes
 * each set to QuickAccessChip in a fixed order. Each chip tracks its own press state through a
 * remembered interaction source and shrinks briefly while held. No state is shared between chips;
 * taps go straight to the callbacks the caller supplies.
 */
package com.privonix.app.ui.components

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsPressedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.scale
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.privonix.app.ui.theme.SurfaceAlt
import com.privonix.app.ui.theme.TextSecondary

/**
 * Only the modifier has a default, so callers must supply all sixteen slot values; the on-screen
 * order of the chips comes from the calls below, not from the parameter order.
 */
@Composable
fun QuickAccessGrid(
    modifier: Modifier = Modifier,
    onDocuments: () -> Unit,
    onLawFirms: () -> Unit,
    onLegalChat: () -> Unit,
    onCalendar: () -> Unit,
    documentsIcon: ImageVector,
    lawFirmsIcon: ImageVector,
    legalChatIcon: ImageVector,
    calendarIcon: ImageVector,
    documentsLabel: String,
    lawFirmsLabel: String,
    legalChatLabel: String,
    calendarLabel: String,
    documentsTint: Color,
    lawFirmsTint: Color,
    legalChatTint: Color,
    calendarTint: Color
) {
    // SpaceEvenly splits the leftover width into equal gaps before, between and after the four
    // chips; Top alignment keeps the circles level even when one label wraps onto more lines.
    Row(
        modifier = modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceEvenly,
        verticalAlignment = Alignment.Top
    ) {
        QuickAccessChip(
            icon = documentsIcon,
            label = documentsLabel,
            tint = documentsTint,
            onClick = onDocuments
        )
        QuickAccessChip(
            icon = lawFirmsIcon,
            label = lawFirmsLabel,
            tint = lawFirmsTint,
            onClick = onLawFirms
        )
        QuickAccessChip(
            icon = legalChatIcon,
            label = legalChatLabel,
            tint = legalChatTint,
            onClick = onLegalChat
        )
        QuickAccessChip(
            icon = calendarIcon,
            label = calendarLabel,
            tint = calendarTint,
            onClick = onCalendar
        )
    }
}

@Composable
fun QuickAccessChip(
    icon: ImageVector,
    label: String,
    tint: Color,
    onClick: () -> Unit,
    modifier: Modifier = Modifier
) {
    // The same source feeds clickable below and the press-state read here, so it must survive
    // recomposition; a fresh instance each time would drop the pressed state.
    val interactionSource = remember { MutableInteractionSource() }
    val isPressed by interactionSource.collectIsPressedAsState()
    // While pressed the target is 0.92, so the chip shrinks to 92 percent over 80 milliseconds and
    // animates back to full size on release.
    val scale by animateFloatAsState(
        targetValue = if (isPressed) 0.92f else 1f,
        animationSpec = tween(80),
        label = "chipScale"
    )
    // Setting indication to null removes the default ripple, leaving the scale animation as the
    // only press feedback; the scale changes drawing only, not the touch area.
    Column(
        modifier = modifier
            .scale(scale)
            .clickable(interactionSource = interactionSource, indication = null, onClick = onClick),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Clipping before the background makes the fill circular, and the border draws the slot
        // tint at 70 percent alpha around the 56 dp circle.
        Box(
            modifier = Modifier
                .size(56.dp)
                .clip(CircleShape)
                .background(SurfaceAlt)
                .border(2.dp, tint.copy(alpha = 0.7f), CircleShape),
            contentAlignment = Alignment.Center
        ) {
            Icon(
                imageVector = icon,
                contentDescription = "",
                modifier = Modifier.size(26.dp),
                tint = tint
            )
        }
        // The label uses a fixed theme colour rather than the tint, so only the circle and icon
        // carry the slot colour.
        Text(
            text = label,
            modifier = Modifier.padding(top = 6.dp),
            color = TextSecondary,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.labelSmall
        )
    }
}
