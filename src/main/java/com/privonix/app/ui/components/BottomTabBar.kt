/*
 * Builds the app's bottom navigation bar: a divider above a 64 dp row holding four labelled tabs
 * and a round gradient button in the middle. BottomTabBar compares currentTab with fixed strings
 * to pick the tinted tab and passes each callback straight to the element that triggers it. It
 * keeps no state of its own. TabItem is an extension on RowScope so that it can call weight(1f)
 * inside that row.
 */
package com.privonix.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Chat
import androidx.compose.material.icons.outlined.CalendarMonth
import androidx.compose.material.icons.outlined.Description
import androidx.compose.material.icons.outlined.Home
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.privonix.app.R
import com.privonix.app.ui.theme.Background
import com.privonix.app.ui.theme.Border
import com.privonix.app.ui.theme.NeonPink
import com.privonix.app.ui.theme.Primary
import com.privonix.app.ui.theme.TextPrimary
import com.privonix.app.ui.theme.TextSecondary

/**
 * The five main tabs: home, documents, the round centre button (legal chat), calendar and
 * profile. currentTab ("home", "documents", "calendar" or "profile") is drawn in Primary; every
 * tab, the current one too, calls its callback when tapped.
 */
@Composable
fun BottomTabBar(
    onHome: () -> Unit,
    onDocuments: () -> Unit,
    onCenter: () -> Unit,
    onCalendar: () -> Unit,
    onProfile: () -> Unit,
    currentTab: String
) {
    Column(modifier = Modifier.fillMaxWidth().background(Background)) {
        // The divider is the first child of the column, so it draws as a line along the top edge
        // of the bar.
        HorizontalDivider(color = Border)
        // All five children take weight 1f, so the weights use up the whole width and SpaceEvenly
        // has nothing left to spread. A 360 dp wide bar gives each slot 72 dp.
        Row(
            modifier = Modifier.fillMaxWidth().height(64.dp),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The comparison is exact and case-sensitive. Any other value, such as "Home" or
            // "chat", leaves every tab grey.
            TabItem(Icons.Outlined.Home, stringResource(R.string.common_home), currentTab == "home", onHome)
            TabItem(Icons.Outlined.Description, stringResource(R.string.home_documents), currentTab == "documents", onDocuments)
            // The centre slot takes the same weight as the tabs, so the 48 dp circle sits centred
            // in one fifth of the row.
            Box(modifier = Modifier.weight(1f), contentAlignment = Alignment.Center) {
                // clip comes before background and clickable, so the gradient and the press ripple
                // are drawn inside the circle and not its square bounds.
                Box(
                    modifier = Modifier
                        .size(48.dp)
                        .clip(CircleShape)
                        .background(Brush.linearGradient(listOf(Primary, NeonPink)))
                        .clickable(onClick = onCenter),
                    contentAlignment = Alignment.Center
                ) {
                    // Only this icon has a content description, because the centre button has no
                    // text label.
                    Icon(
                        Icons.AutoMirrored.Filled.Chat,
                        contentDescription = stringResource(R.string.home_legal_chat),
                        modifier = Modifier.size(24.dp),
                        tint = TextPrimary
                    )
                }
            }
            TabItem(Icons.Outlined.CalendarMonth, stringResource(R.string.home_calendar), currentTab == "calendar", onCalendar)
            TabItem(Icons.Outlined.Person, stringResource(R.string.profile_title), currentTab == "profile", onProfile)
        }
    }
}

@Composable
private fun RowScope.TabItem(icon: ImageVector, label: String, selected: Boolean, onClick: () -> Unit) {
    // One tint colours both the icon and the label, so they switch colour together.
    val tint = if (selected) Primary else TextSecondary
    // clickable is applied before padding, so the 6 dp vertical padding is part of the touch area.
    Column(
        modifier = Modifier.weight(1f).clickable(onClick = onClick).padding(vertical = 6.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The label below already names the tab, so the icon has no separate description.
        Icon(icon, contentDescription = null, modifier = Modifier.size(22.dp), tint = tint)
        Text(label, color = tint, style = MaterialTheme.typography.labelSmall)
    }
}
