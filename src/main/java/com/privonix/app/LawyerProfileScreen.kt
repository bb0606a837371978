/*
 * Displays one lawyer from plain values passed in and holds no state of its own besides the scroll
 * position. A fixed top bar sits above a scrolling column. Every button only forwards to its
 * callback, so the actual chat, call, video, booking and navigation are handled by the caller. An
 * empty name or specialisation and a null rating each show "—" instead of blank text.
 */
package com.privonix.app

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.privonix.app.ui.theme.accentGold
import com.privonix.app.ui.theme.background
import com.privonix.app.ui.theme.border
import com.privonix.app.ui.theme.primary
import com.privonix.app.ui.theme.surfaceAlt
import com.privonix.app.ui.theme.textPrimary
import com.privonix.app.ui.theme.textSecondary

/**
 * A lawyer's profile: name, specialisations and rating, with chat, voice and video buttons, a
 * link to book an appointment and one back to home.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun LawyerProfileScreen(
    lawyerId: String,
    lawyerName: String,
    lawyerSpec: String,
    lawyerRating: Double?,
    onBack: () -> Unit,
    onStartVoice: () -> Unit,
    onStartChat: () -> Unit,
    onStartVideo: () -> Unit,
    onBackToHome: () -> Unit,
    onScheduleAppointment: () -> Unit
) {
    // The outer column does not scroll, so the TopAppBar stays fixed while only the inner column
    // scrolls.
    Column(modifier = Modifier.fillMaxSize()) {
        // TopAppBar is an experimental Material 3 API, which is why the function carries the OptIn
        // annotation.
        TopAppBar(
            title = { Text(stringResource(R.string.lawyer_profile_title)) },
            navigationIcon = {
                IconButton(onClick = onBack) {
                    // The auto-mirrored arrow flips to point the other way in right-to-left
                    // layouts.
                    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(R.string.common_back), tint = textPrimary)
                }
            },
            colors = TopAppBarDefaults.topAppBarColors(containerColor = background, titleContentColor = textPrimary)
        )
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(20.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            // The avatar shows the uppercased first character of the name.
            Box(
                Modifier.size(88.dp).clip(CircleShape).background(primary.copy(alpha = 0.35f)),
                contentAlignment = Alignment.Center
            ) {
                // For example, "ayşe" becomes "A". An empty name gives an empty string, so the
                // circle stays blank while the name line below shows "—". uppercase() ignores the
                // device locale, so a leading "i" becomes "I", not the Turkish dotted capital.
                Text(lawyerName.take(1).uppercase(), color = textPrimary, style = MaterialTheme.typography.headlineMedium)
            }
            Text(lawyerName.ifEmpty { "—" }, color = textPrimary, style = MaterialTheme.typography.titleLarge)
            // The card blends the translucent surfaceAlt with whatever is behind it, and the
            // border stroke keeps its edge visible.
            Surface(
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(16.dp),
                color = surfaceAlt.copy(alpha = 0.8f),
                border = BorderStroke(1.dp, border)
            ) {
                Column(Modifier.padding(16.dp)) {
                    Text(stringResource(R.string.lawyer_specialization), color = textSecondary, style = MaterialTheme.typography.labelMedium)
                    // This is shown as one string and is not split, so a list of several
                    // specialisations appears exactly as it was passed.
                    Text(lawyerSpec.ifEmpty { "—" }, color = textPrimary, style = MaterialTheme.typography.bodyMedium)
                    Spacer(Modifier.height(12.dp))
                    Text(stringResource(R.string.lawyer_rating), color = textSecondary, style = MaterialTheme.typography.labelMedium)
                    // Rounded to one decimal, e.g. 4.26 shows as "★ 4.3"; no rating shows "—".
                    Text(
                        lawyerRating?.let { "★ %.1f".format(it) } ?: "—",
                        color = accentGold,
                        style = MaterialTheme.typography.bodyMedium
                    )
                }
            }
            // Each of the three buttons has weight 1f, so they split the width left after the two
            // 8.dp gaps equally.
            Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                Button(
                    onClick = onStartChat,
                    modifier = Modifier.weight(1f),
                    colors = ButtonDefaults.buttonColors(containerColor = primary)
                ) { Text(stringResource(R.string.lawyer_chat)) }
                Button(
                    onClick = onStartVoice,
                    modifier = Modifier.weight(1f),
                    colors = ButtonDefaults.buttonColors(containerColor = primary)
                ) { Text(stringResource(R.string.lawyer_call)) }
                Button(
                    onClick = onStartVideo,
                    modifier = Modifier.weight(1f),
                    colors = ButtonDefaults.buttonColors(containerColor = primary)
                ) { Text(stringResource(R.string.lawyer_tab_video)) }
            }
            // This is outlined rather than filled, so it reads as secondary to the three contact
            // buttons above.
            OutlinedButton(onClick = onScheduleAppointment, modifier = Modifier.fillMaxWidth()) {
                Text(stringResource(R.string.lawyer_schedule), color = textPrimary)
            }
            // This is a separate callback from the top bar's onBack; the caller decides what each
            // one does.
            TextButton(onClick = onBackToHome) {
                Text(stringResource(R.string.common_home), color = textSecondary)
            }
        }
    }
}
