/*
 * Shows a searchable list of legal topic categories, where each category is a card that expands to
 * list its key points, and a gradient action button sits pinned below the list. LegalGuideScreen
 * keeps two pieces of remembered state: the search text and the id of the single expanded card.
 * From these it derives the filtered list and gives each card an expanded flag and a toggle
 * callback. LegalGuideCategoryCard holds no state of its own. It draws its header and animates the
 * point list purely from isExpanded. The category data comes from defaultCategories.
 */
package com.privonix.app

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.core.tween
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Home
import androidx.compose.material.icons.filled.KeyboardArrowDown
import androidx.compose.material.icons.filled.KeyboardArrowUp
import androidx.compose.material.icons.filled.ShoppingCart
import androidx.compose.material.icons.outlined.AccountBalance
import androidx.compose.material.icons.outlined.Gavel
import androidx.compose.material.icons.outlined.People
import androidx.compose.material.icons.outlined.Work
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.privonix.app.ui.theme.accent
import com.privonix.app.ui.theme.background
import com.privonix.app.ui.theme.neonPink
import com.privonix.app.ui.theme.primary
import com.privonix.app.ui.theme.primaryGlow
import com.privonix.app.ui.theme.surfaceAlt
import com.privonix.app.ui.theme.textPrimary
import com.privonix.app.ui.theme.textSecondary

/**
 * Builds the fixed category set. Each id serves as the LazyColumn item key and as the value
 * compared against expandedId, so ids must stay unique, because LazyColumn rejects duplicate keys.
 */
private fun defaultCategories() = listOf(
    LegalGuideCategory("is", "İş Hukuku", "İş sözleşmesi, fesih ve çalışan hakları", Icons.Outlined.Work, primary, listOf(
        "İş sözleşmesi türleri: Belirli ve belirsiz süreli sözleşmeler",
        "Fesih süreçleri ve geçerli fesih nedenleri",
        "Kıdem tazminatı koşulları ve hesaplama",
        "Çalışma süreleri, fazla mesai ve ücretli izin hakları",
        "İş güvenliği ve işveren yükümlülükleri"
    )),
    LegalGuideCategory("aile", "Aile Hukuku", "Boşanma, velayet, nafaka ve mal paylaşımı", Icons.Outlined.People, neonPink, listOf(
        "Boşanma süreçleri: Anlaşmalı ve çekişmeli boşanma",
        "Velayet ve çocuk nafakası düzenlemesi",
        "Mal paylaşımı ve evlilik birliğinin tasfiyesi",
        "Evlilik sözleşmeleri ve mal rejimi",
        "Aile içi şiddet ve koruma başvuruları"
    )),
    LegalGuideCategory("kira", "Kira Hukuku", "Kira sözleşmesi, tahliye ve tarafların hakları", Icons.Filled.Home, accent, listOf(
        "Kira sözleşmesinin unsurları ve yazılı şekil",
        "Kiracı ve mal sahibi hakları ve yükümlülükleri",
        "Tahliye süreçleri ve yasal süreler",
        "Depozito kuralları ve iade koşulları",
        "Kira artış sınırları ve TÜFE uygulaması"
    )),
    LegalGuideCategory("tuketici", "Tüketici Hukuku", "Cayma hakkı, ayıplı mal ve şikayet yolları", Icons.Filled.ShoppingCart, primaryGlow, listOf(
        "Cayma hakkı süreleri ve istisnalar",
        "Ayıplı mal, iade ve bedel indirimi talepleri",
        "Tüketici şikayet kanalları ve hakem heyetleri",
        "Mesafeli sözleşmeler ve bilgilendirme yükümlülüğü",
        "Garanti koşulları ve satıcı sorumluluğu"
    )),
    LegalGuideCategory("ceza", "Ceza Hukuku", "Savunma hakkı, tutukluluk ve adli yardım", Icons.Outlined.Gavel, Color(0xFFFF6B6B), listOf(
        "Savunma hakkı ve avukat ile görüşme",
        "Tutukluluk süreleri ve itiraz yolları",
        "Adli yardım talebi ve koşulları",
        "Suç türleri ve yasal ceza sınırları",
        "Ön ödeme ve uzlaşma imkanları"
    )),
    LegalGuideCategory("borclar", "Borçlar Hukuku", "Sözleşmeler, temerrüt ve tazminat", Icons.Outlined.AccountBalance, Color(0xFF00D4AA), listOf(
        "Sözleşme türleri ve geçerlilik koşulları",
        "Temerrüt ve gecikme halleri",
        "Tazminat talepleri ve hesaplama",
        "Zamanaşımı süreleri ve kesilme",
        "Alacak takip yolları ve icra"
    ))
)

/**
 * Navigation is left to the caller: onBack is wired to the app bar's navigation button and
 * onConsultLawyer to the bottom button. The opt-in is required because Material3 marks TopAppBar
 * as experimental.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun LegalGuideScreen(onBack: () -> Unit, onConsultLawyer: () -> Unit) {
    // Without keys, remember keeps the same list instance across recompositions, so filtering and
    // item keys always work on the same objects.
    val categories = remember { defaultCategories() }
    // Plain remember keeps the query across recompositions but not across a configuration change
    // such as rotation.
    var searchQuery by remember { mutableStateOf("") }
    // Storing one nullable id means at most one card is open at a time, and null means every card
    // is collapsed.
    var expandedId by remember { mutableStateOf<String?>(null) }
    // This block reruns only when the query changes. Matching is a case-insensitive substring test
    // over the title, shortDesc and every point. For example, the query " Kira " trims to "kira"
    // and keeps only the category whose title contains it.
    val filtered = remember(categories, searchQuery) {
        // Trimming makes a whitespace-only query count as empty, so it shows every category.
        val q = searchQuery.trim().lowercase()
        // When nothing matches, filtered is empty and only the hero item remains. expandedId is
        // not cleared when its card is filtered out, so that card reappears already open once it
        // matches again.
        if (q.isEmpty()) categories else categories.filter { c ->
            c.title.lowercase().contains(q) || c.shortDesc.lowercase().contains(q) || c.points.any { it.lowercase().contains(q) }
        }
    }
    // The column stacks three parts: the app bar, the list, and the fixed bottom button.
    Column(modifier = Modifier.fillMaxSize()) {
        TopAppBar(
            title = { LegalGuideTitle() },
            navigationIcon = { IconButton(onClick = onBack) { LegalGuideBackIcon() } },
            colors = TopAppBarDefaults.topAppBarColors(containerColor = background, titleContentColor = textPrimary)
        )
        // weight(1f) gives the list only the height left after the bar and the button, so it
        // scrolls inside that space and the button stays visible.
        LazyColumn(
            modifier = Modifier.weight(1f),
            contentPadding = PaddingValues(start = 20.dp, top = 12.dp, end = 20.dp, bottom = 16.dp),
            verticalArrangement = Arrangement.spacedBy(14.dp)
        ) {
            // The hero item gets the current query and a lambda that writes back into searchQuery,
            // so typing there drives the filter above. Its fixed key keeps it stable while
            // category items come and go.
            item(key = "hero") { LegalGuideHero(searchQuery) { searchQuery = it } }
            // Keying by id lets each card's composition follow its category when filtering removes
            // items ahead of it. The toggle sets null when the tapped card is already open, and
            // otherwise replaces the open id, which closes the previous card.
            items(filtered, key = { it.id }) { category ->
                LegalGuideCategoryCard(
                    category = category,
                    isExpanded = expandedId == category.id,
                    onToggle = { expandedId = if (expandedId == category.id) null else category.id }
                )
            }
        }
        // Modifier order matters here. The padding sits outside the 52dp-high area, clip comes
        // before background so the gradient follows the rounded corners, and clickable comes after
        // clip so the touch feedback stays inside the rounded shape.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(20.dp)
                .height(52.dp)
                .clip(RoundedCornerShape(26.dp))
                .background(Brush.horizontalGradient(listOf(primary, neonPink)))
                .clickable { onConsultLawyer() },
            contentAlignment = Alignment.Center
        ) {
            Text(stringResource(R.string.legal_guide_consult_lawyer), style = MaterialTheme.typography.titleMedium, color = textPrimary)
        }
    }
}

/**
 * Renders one category. The header row reports taps through onToggle, and the points are shown
 * only while isExpanded is true, so the open state is owned by the caller.
 */
@Composable
private fun LegalGuideCategoryCard(
    category: LegalGuideCategory,
    isExpanded: Boolean,
    onToggle: () -> Unit
) {
    // The background gradient runs from the tint at 15% alpha, through the nearly opaque surface
    // color, to the tint at 5%. The border uses the tint at 30%. Clipping first keeps the gradient
    // inside the 22dp corners.
    Box(
        modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(22.dp))
            .background(
                Brush.verticalGradient(
                    listOf(
                        category.tint.copy(0.15f),
                        surfaceAlt.copy(alpha = 0.95f),
                        category.tint.copy(alpha = 0.05f)
                    )
                )
            )
            .border(1.dp, category.tint.copy(alpha = 0.3f), RoundedCornerShape(22.dp))
    ) {
        Column(modifier = Modifier.fillMaxWidth()) {
            // The whole header row is the tap target. Because clickable comes before padding, the
            // touch area includes the 20dp padding.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable { onToggle() }
                    .padding(20.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Box(
                    modifier = Modifier
                        .size(48.dp)
                        .clip(CircleShape)
                        .background(category.tint.copy(0.25f)),
                    contentAlignment = Alignment.Center
                ) {
                    // The content description is null because the title text next to the icon
                    // already names the category.
                    Icon(category.icon, contentDescription = null, modifier = Modifier.size(26.dp), tint = category.tint)
                }
                Spacer(Modifier.width(16.dp))
                // weight(1f) lets the text take all the space between the icon and the arrow,
                // which pushes the arrow to the end of the row.
                Column(modifier = Modifier.weight(1f)) {
                    Text(category.title, style = MaterialTheme.typography.titleMedium, color = textPrimary)
                    Text(category.shortDesc, style = MaterialTheme.typography.bodySmall, color = textSecondary)
                }
                // The arrow points up when the card is open and down when it is closed, mirroring
                // the same flag that drives the animation below.
                Icon(
                    if (isExpanded) Icons.Filled.KeyboardArrowUp else Icons.Filled.KeyboardArrowDown,
                    contentDescription = null,
                    tint = textSecondary
                )
            }
            // Size changes over 300ms while the fade finishes in 200ms, so content fades in before
            // the card reaches full height and fades out before it stops shrinking.
            AnimatedVisibility(
                visible = isExpanded,
                enter = expandVertically(tween(300)) + fadeIn(tween(200)),
                exit = shrinkVertically(tween(300)) + fadeOut(tween(200))
            ) {
                Column(modifier = Modifier.fillMaxWidth().padding(start = 20.dp, end = 20.dp, bottom = 20.dp)) {
                    Text("Bilmeniz gerekenler:", style = MaterialTheme.typography.labelLarge, color = category.tint, modifier = Modifier.padding(bottom = 10.dp))
                    // Each point becomes a row with a 6dp dot in the category tint. Because the
                    // row aligns to the top, the dot's 8dp top padding lines it up with the first
                    // line of text even when the point wraps.
                    category.points.forEach { point ->
                        Row(modifier = Modifier.padding(vertical = 4.dp), verticalAlignment = Alignment.Top) {
                            Box(
                                modifier = Modifier.padding(top = 8.dp).size(6.dp).clip(CircleShape).background(category.tint)
                            )
                            Spacer(Modifier.width(10.dp))
                            Text(point, style = MaterialTheme.typography.bodyMedium, color = textPrimary)
                        }
                    }
                }
            }
        }
    }
}
