/*
 * Renders the home screen from three state flows on HomeViewModel and keeps no state of its own
 * except the scroll position. Data only flows downward: the collected values go unchanged into the
 * hero and the lawyers section. Every tap goes back out through one of the callback parameters,
 * and the caller decides where to navigate. onLawyers is wired to two places, the law firms tile
 * and the whole lawyers section, so changing it changes both.
 */
package com.privonix.app

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.AccountCircle
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.outlined.AccountBalance
import androidx.compose.material.icons.outlined.CalendarMonth
import androidx.compose.material.icons.outlined.Description
import androidx.compose.material.icons.outlined.EventAvailable
import androidx.compose.material.icons.outlined.Forum
import androidx.compose.material.icons.automirrored.outlined.ManageSearch
import androidx.compose.material.icons.automirrored.outlined.MenuBook
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.privonix.app.ui.components.HomeHeroSection
import com.privonix.app.ui.components.LawyersIntroSection
import com.privonix.app.ui.components.QuickAccessChip
import com.privonix.app.ui.components.QuickAccessGrid
import com.privonix.app.ui.theme.Accent
import com.privonix.app.ui.theme.AccentGold
import com.privonix.app.ui.theme.NeonPink
import com.privonix.app.ui.theme.Primary
import com.privonix.app.ui.theme.PrimaryGlow
import com.privonix.app.ui.theme.Secondary
import com.privonix.app.ui.theme.Success
import com.privonix.app.ui.theme.SurfaceAlt
import com.privonix.app.ui.theme.SurfaceBorder
import com.privonix.app.ui.theme.TextSecondary
import com.privonix.app.viewmodel.HomeViewModel

/**
 * Home: the search bar (opens the voice agent) and profile, the AI hero, the quick-access chips
 * and the online lawyers by country from [viewModel].
 */
@Composable
fun HomeScreen(
    viewModel: HomeViewModel,
    onSearch: () -> Unit,
    onLawyers: () -> Unit,
    onLegalGuide: () -> Unit,
    onDocuments: () -> Unit,
    onAI: () -> Unit,
    onAgent: () -> Unit,
    onSchedule: () -> Unit,
    onAppointments: () -> Unit,
    onProfile: () -> Unit,
    onDashboard: () -> Unit
) {
    // collectAsState subscribes for as long as this composable is in the composition, and each new
    // emission recomposes the screen. aiState is read only by the hero section.
    val aiState by viewModel.aiState.collectAsState()
    // This map and the names map below are collected separately and passed through to
    // LawyersIntroSection without any changes here.
    val onlineCountByCountry by viewModel.onlineCountByCountry.collectAsState()
    val onlineLawyerNamesByCountry by viewModel.onlineLawyerNamesByCountry.collectAsState()

    // Modifier order matters. statusBarsPadding comes before verticalScroll so scrolling content
    // never slides under the status bar. The 20.dp padding comes after it, so it sits inside the
    // scrolled content and moves with it. spacedBy puts a 20.dp gap between each of the five
    // children.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .statusBarsPadding()
            .verticalScroll(rememberScrollState())
            .padding(20.dp),
        verticalArrangement = Arrangement.spacedBy(20.dp)
    ) {
        // The search pill takes all the width left over after the 12.dp spacer and the profile
        // button.
        Row(verticalAlignment = Alignment.CenterVertically) {
            // This is not a text field; a tap anywhere on the pill calls onSearch. clip comes
            // before background and clickable so both the fill and the ripple follow the rounded
            // shape. The inner padding comes last, so the whole 48.dp pill stays tappable.
            Row(
                modifier = Modifier
                    .weight(1f)
                    .height(48.dp)
                    .clip(RoundedCornerShape(24.dp))
                    .background(SurfaceAlt)
                    .border(1.dp, SurfaceBorder, RoundedCornerShape(24.dp))
                    .clickable(onClick = onSearch)
                    .padding(horizontal = 16.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // No content description, because the placeholder text next to it already says
                // what the pill is.
                Icon(Icons.Filled.Search, contentDescription = null, tint = TextSecondary)
                Spacer(Modifier.width(10.dp))
                Text(
                    text = stringResource(R.string.home_search_placeholder),
                    color = TextSecondary,
                    style = MaterialTheme.typography.bodyMedium
                )
            }
            Spacer(Modifier.width(12.dp))
            IconButton(onClick = onProfile) {
                Icon(
                    Icons.Filled.AccountCircle,
                    contentDescription = stringResource(R.string.profile_title),
                    modifier = Modifier.size(32.dp),
                    tint = Primary
                )
            }
        }

        HomeHeroSection(
            title = stringResource(R.string.home_ai_founder),
            subtitle = stringResource(R.string.home_subtitle),
            ctaLabel = stringResource(R.string.home_talk_to_agent),
            aiState = aiState,
            onTap = onAgent
        )

        // The callbacks are mapped by role: onLawyers goes to the law firms tile, onAI to legal
        // chat and onAppointments to the calendar.
        QuickAccessGrid(
            onDocuments = onDocuments,
            onLawFirms = onLawyers,
            onLegalChat = onAI,
            onCalendar = onAppointments,
            documentsIcon = Icons.Outlined.Description,
            lawFirmsIcon = Icons.Outlined.AccountBalance,
            legalChatIcon = Icons.Outlined.Forum,
            calendarIcon = Icons.Outlined.CalendarMonth,
            documentsLabel = stringResource(R.string.home_documents),
            lawFirmsLabel = stringResource(R.string.home_law_firms),
            legalChatLabel = stringResource(R.string.home_legal_chat),
            calendarLabel = stringResource(R.string.home_calendar),
            documentsTint = Accent,
            lawFirmsTint = AccentGold,
            legalChatTint = NeonPink,
            calendarTint = Primary
        )

        // Top alignment keeps the chips lined up when their labels wrap to a different number of
        // lines.
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceEvenly,
            verticalAlignment = Alignment.Top
        ) {
            QuickAccessChip(Icons.AutoMirrored.Outlined.MenuBook, stringResource(R.string.home_legal_guide), PrimaryGlow, onLegalGuide)
            QuickAccessChip(Icons.Outlined.EventAvailable, stringResource(R.string.home_randevu_olustur), Success, onSchedule)
            // The chip labelled with search_title calls onDashboard, not onSearch.
            QuickAccessChip(Icons.AutoMirrored.Outlined.ManageSearch, stringResource(R.string.search_title), Secondary, onDashboard)
        }

        // clickable applies to the whole section, so a tap on any part of it, including the
        // country counts, calls onLawyers.
        LawyersIntroSection(
            title = stringResource(R.string.home_global_lawyers),
            subtitle = stringResource(R.string.home_avukata_sor),
            onlineCountByCountry = onlineCountByCountry,
            onlineLawyerNamesByCountry = onlineLawyerNamesByCountry,
            onlineCountLabel = stringResource(R.string.home_online_count),
            modifier = Modifier
                .fillMaxWidth()
                .clickable(onClick = onLawyers)
        )
    }
}
