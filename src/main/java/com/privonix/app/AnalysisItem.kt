/*
 * Renders an analysis block for a lazy list item: a localized heading in the primary color, a 4.dp
 * gap, then the given analysis text in a full-width rounded surface. The heading text comes from a
 * string resource, while the body shows the argument exactly as passed.
 */
package com.privonix.app

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.privonix.app.ui.theme.primary
import com.privonix.app.ui.theme.surfaceAlt
import com.privonix.app.ui.theme.textPrimary

/**
 * The LazyItemScope receiver means this can only be called from lazy list item content, though no
 * member of that scope is used here.
 */
@Composable
fun LazyItemScope.AnalysisItem(analysis: String) {
    Text(
        text = stringResource(R.string.search_analysis),
        color = primary,
        style = MaterialTheme.typography.titleSmall
    )
    Spacer(Modifier.height(4.dp))
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(12.dp),
        color = surfaceAlt
    ) {
        // The 12.dp padding keeps the text clear of the surface's 12.dp rounded corners.
        Text(
            text = analysis,
            modifier = Modifier.padding(12.dp),
            color = textPrimary,
            style = MaterialTheme.typography.bodyMedium
        )
    }
}
