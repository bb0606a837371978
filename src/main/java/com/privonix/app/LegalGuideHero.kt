/*
 * Draws the legal guide's top bar title and back icon, and the hero card that pairs a subtitle
 * with the search field. The card keeps no state of its own. The field shows whatever query it is
 * given and reports each edit through onQueryChange, so the caller must store the new text and
 * pass it back in for the field to change.
 */
package com.privonix.app

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.privonix.app.ui.theme.neonPink
import com.privonix.app.ui.theme.primary
import com.privonix.app.ui.theme.surfaceAlt
import com.privonix.app.ui.theme.textPrimary
import com.privonix.app.ui.theme.textSecondary

@Composable
fun LegalGuideTitle() {
    Text(stringResource(R.string.legal_guide_title), style = MaterialTheme.typography.titleLarge, color = textPrimary)
}

@Composable
fun LegalGuideBackIcon() {
    // AutoMirrored flips the arrow in right-to-left layouts. The content description comes from
    // common_back because this icon is the only content of the button it sits in.
    Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(R.string.common_back), tint = textPrimary)
}

/** The guide's intro card with the search field whose text filters the categories. */
@Composable
fun LegalGuideHero(query: String, onQueryChange: (String) -> Unit) {
    // Clip comes before background so the gradient stays inside the 22dp corners, and the border
    // reuses that shape so the outline matches. Padding is applied last, so the 20dp sits inside
    // the border.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(22.dp))
            .background(Brush.verticalGradient(listOf(primary.copy(alpha = 0.2f), surfaceAlt, neonPink.copy(alpha = 0.08f))))
            .border(1.dp, primary.copy(alpha = 0.3f), RoundedCornerShape(22.dp))
            .padding(20.dp)
    ) {
        Text(stringResource(R.string.legal_guide_subtitle), style = MaterialTheme.typography.bodyMedium, color = textSecondary)
        Spacer(Modifier.height(14.dp))
        // singleLine keeps the query on one line, and the placeholder shows only while the query
        // is empty. The leading search icon is decorative and has no description.
        OutlinedTextField(
            value = query,
            onValueChange = onQueryChange,
            modifier = Modifier.fillMaxWidth(),
            placeholder = { Text(stringResource(R.string.legal_guide_search_placeholder), color = textSecondary) },
            leadingIcon = { Icon(Icons.Filled.Search, contentDescription = null, tint = textSecondary) },
            singleLine = true,
            shape = RoundedCornerShape(16.dp),
            colors = OutlinedTextFieldDefaults.colors(
                focusedTextColor = textPrimary,
                unfocusedTextColor = textPrimary,
                focusedBorderColor = primary,
                unfocusedBorderColor = primary.copy(alpha = 0.4f),
                cursorColor = primary
            )
        )
    }
}
