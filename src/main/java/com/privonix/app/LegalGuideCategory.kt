/*
 * Holds one legal guide category's text, icon, tint colour and list of points.
 */
package com.privonix.app

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

data class LegalGuideCategory(
    val id: String,
    val title: String,
    val shortDesc: String,
    val icon: ImageVector,
    val tint: Color,
    val points: List<String>
)
