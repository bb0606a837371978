/*
 * Renders a step-progress label from a localized string resource, styled with the theme's label
 * style and primary color.
 */
package com.privonix.app

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.privonix.app.ui.theme.primary

@Composable
internal fun StepLabel(stepNumber: Int, totalSteps: Int) {
    // The numbers go to the format string unchecked and in this order, so a stepNumber above
    // totalSteps still renders.
    Text(
        stringResource(R.string.ai_connect_step_of, stepNumber, totalSteps),
        style = MaterialTheme.typography.labelLarge,
        color = primary,
        modifier = Modifier.padding(horizontal = 12.dp, vertical = 6.dp)
    )
}
