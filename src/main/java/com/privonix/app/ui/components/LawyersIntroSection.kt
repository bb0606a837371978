/*
 * Renders a rounded intro card with a title, a subtitle, a box that cycles through a fixed list of
 * countries, and the online names for the country on show. A coroutine advances one shared index
 * every 5.5 seconds. Both the animated country line and the names list read that index, so they
 * always refer to the same country. An infinite transition drives two values: a pulsing alpha for
 * the outer border glow and a 0-to-1 offset for a light band that sweeps across the country box.
 * The count and the names come from two separate maps keyed by country code, so either one can be
 * present without the other.
 */
package com.privonix.app.ui.components

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.drawWithContent
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.privonix.app.ui.theme.CosmicBottom
import com.privonix.app.ui.theme.neonPink
import com.privonix.app.ui.theme.primary
import com.privonix.app.ui.theme.primaryGlow
import com.privonix.app.ui.theme.success
import com.privonix.app.ui.theme.textPrimary
import com.privonix.app.ui.theme.textSecondary
import kotlinx.coroutines.delay

/** 5,5 sn / ülke. */
private const val INTRO_COUNTRY_INTERVAL_MS = 5_500L

/** Ülkeler: ISO 3166-1 alpha-2 kodlarıyla. */
private val INTRO_COUNTRIES = listOf(
    "Türkiye" to "TR", "Almanya" to "DE", "Fransa" to "FR", "İngiltere" to "GB",
    "ABD" to "US", "İspanya" to "ES", "İtalya" to "IT", "Hollanda" to "NL",
    "Belçika" to "BE", "İsviçre" to "CH", "Avusturya" to "AT", "Polonya" to "PL",
    "Portekiz" to "PT", "Yunanistan" to "GR", "Romanya" to "RO", "Japonya" to "JP",
    "Güney Kore" to "KR", "Hindistan" to "IN", "Brezilya" to "BR", "Meksika" to "MX",
    "Arjantin" to "AR", "Kanada" to "CA", "Avustralya" to "AU", "Güney Afrika" to "ZA",
    "Mısır" to "EG", "Suudi Arabistan" to "SA", "BAE" to "AE", "Rusya" to "RU",
    "Ukrayna" to "UA", "İsveç" to "SE", "Norveç" to "NO", "Danimarka" to "DK",
    "Finlandiya" to "FI", "İrlanda" to "IE", "Çekya" to "CZ", "Macaristan" to "HU",
    "Singapur" to "SG", "Malezya" to "MY", "Endonezya" to "ID", "Tayland" to "TH"
)

/**
 * Avukatlar sayfasında en üstte derli toplu giriş bölümü.
 * Ülke döngüsü, parlayan kenarlık, shimmer efekti.
 * Gösterilen ülkedeki çevrimiçi avukatların isimlerini listeler (onlineLawyerNamesByCountry).
 */
@Composable
fun LawyersIntroSection(
    title: String,
    subtitle: String,
    /** Ülke kodu -> çevrimiçi avukat sayısı (özet). */
    onlineCountByCountry: Map<String, Int> = emptyMap(),
    /** Ülke kodu -> çevrimiçi avukatların isimleri. */
    onlineLawyerNamesByCountry: Map<String, List<String>> = emptyMap(),
    onlineCountLabel: String,
    modifier: Modifier = Modifier
) {
    // Holds the position in INTRO_COUNTRIES. Because it uses plain remember, it starts again at 0
    // (Türkiye) whenever this composable enters composition anew. Only the coroutine below writes
    // it.
    var index by remember { mutableIntStateOf(0) }

    // Keyed on Unit, so the loop starts once when the section enters composition and is cancelled
    // when it leaves. New parameter values do not restart it. The first delay keeps index 0 on
    // screen for a full interval before the first switch.
    LaunchedEffect(Unit) {
        delay(INTRO_COUNTRY_INTERVAL_MS)
        while (true) {
            // The modulo wraps from the 40th country back to the first. The list must not be
            // empty, or this divides by zero.
            index = (index + 1) % INTRO_COUNTRIES.size
            // With 40 entries and 5.5 s each, one full cycle through the list takes 220 s before
            // it repeats.
            delay(INTRO_COUNTRY_INTERVAL_MS)
        }
    }

    val infiniteTransition = rememberInfiniteTransition(label = "introGlow")
    // Swings between 0.3 and 0.7, taking 2 s each way because of Reverse. The border scales it by
    // 0.6, 0.3 and 0.4, so the first primary stop pulses between alpha 0.18 and 0.42.
    val glowAlpha by infiniteTransition.animateFloat(
        initialValue = 0.3f,
        targetValue = 0.7f,
        animationSpec = infiniteRepeatable(
            animation = tween(durationMillis = 2000, easing = LinearEasing),
            repeatMode = RepeatMode.Reverse
        ),
        label = "glow"
    )
    // Ramps linearly from 0 to 1 over 3 s and then jumps back to 0 (Restart), so the shimmer
    // always sweeps in one direction.
    val shimmerOffset by infiniteTransition.animateFloat(
        initialValue = 0f,
        targetValue = 1f,
        animationSpec = infiniteRepeatable(
            animation = tween(durationMillis = 3000, easing = LinearEasing),
            repeatMode = RepeatMode.Restart
        ),
        label = "shimmer"
    )

    // clip comes before background so the gradient fill is cut to the 24dp corners. The border
    // reuses the same shape so it follows that outline.
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(24.dp))
            .background(
                brush = Brush.linearGradient(
                    colors = listOf(
                        primary.copy(alpha = 0.18f),
                        Color(0xFF1A0A2E),
                        neonPink.copy(alpha = 0.08f),
                        CosmicBottom
                    )
                )
            )
            .border(
                width = 1.dp,
                brush = Brush.linearGradient(
                    colors = listOf(
                        primary.copy(alpha = glowAlpha * 0.6f),
                        neonPink.copy(alpha = glowAlpha * 0.3f),
                        primary.copy(alpha = glowAlpha * 0.4f)
                    )
                ),
                shape = RoundedCornerShape(24.dp)
            ),
        contentAlignment = Alignment.TopStart
    ) {
        Column(
            modifier = Modifier.padding(28.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            Text(
                text = title,
                style = MaterialTheme.typography.titleLarge,
                color = textPrimary,
                textAlign = TextAlign.Center
            )
            Spacer(Modifier.height(6.dp))
            Text(
                text = subtitle,
                style = MaterialTheme.typography.bodySmall,
                color = textSecondary.copy(alpha = 0.9f),
                textAlign = TextAlign.Center
            )
            Spacer(Modifier.height(24.dp))

            // Shimmer efektli ülke kutusu
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(64.dp)
                    .clip(RoundedCornerShape(16.dp))
                    .background(
                        brush = Brush.linearGradient(
                            colors = listOf(
                                primary.copy(alpha = 0.2f),
                                neonPink.copy(alpha = 0.08f),
                                primary.copy(alpha = 0.15f)
                            )
                        )
                    )
                    .border(
                        width = 1.dp,
                        brush = Brush.linearGradient(
                            colors = listOf(
                                primary.copy(alpha = 0.5f),
                                neonPink.copy(alpha = 0.25f)
                            )
                        ),
                        shape = RoundedCornerShape(16.dp)
                    ),
                contentAlignment = Alignment.Center
            ) {
                // Shimmer overlay
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .fillMaxHeight()
                        .drawWithContent {
                            // The content is drawn first so the shimmer rectangle paints over the
                            // country text instead of under it.
                            drawContent()
                            val w = size.width
                            // Maps progress 0..1 to a band start running from -0.25w to 1.25w. For
                            // w = 400, offset 0 gives -100 and offset 1 gives 500, and the band is
                            // 0.3w = 120 wide. It therefore begins and ends off-screen. Outside
                            // start and end, the gradient's default clamp repeats its Transparent
                            // end colours, so only the band itself shows.
                            val shimmerX = shimmerOffset * w * 1.5f - w * 0.25f
                            drawRect(
                                brush = Brush.linearGradient(
                                    colors = listOf(
                                        Color.Transparent,
                                        primaryGlow.copy(alpha = 0.15f),
                                        Color.Transparent
                                    ),
                                    start = Offset(shimmerX, 0f),
                                    end = Offset(shimmerX + w * 0.3f, 0f)
                                )
                            )
                        }
                ) {
                    Box(
                        modifier = Modifier.fillMaxSize(),
                        contentAlignment = Alignment.Center
                    ) {
                        // The incoming country slides up from below while the outgoing one slides
                        // up and out, each with a 400 ms fade. The content lambda gets idx, the
                        // state it is drawing, so an item that is leaving keeps its own country
                        // rather than jumping to the new one.
                        AnimatedContent(
                            targetState = index,
                            transitionSpec = {
                                (slideInVertically { it } + fadeIn(tween(400))).togetherWith(
                                    slideOutVertically { -it } + fadeOut(tween(400))
                                )
                            },
                            label = "country"
                        ) { idx ->
                            val (countryName, countryCode) = INTRO_COUNTRIES[idx]
                            // A missing key falls through to 0. The line then shows only the name,
                            // with no dot.
                            val count = onlineCountByCountry[countryCode] ?: onlineCountByCountry[countryCode.uppercase()] ?: 0
                            val hasOnline = count > 0
                            // For example, with {"DE" to 3} and a label of "%d online", Almanya
                            // shows as "Almanya • 3 online". String.format uses the default
                            // locale. A label whose specifier cannot take an Int, such as %f,
                            // throws during composition.
                            val line = if (hasOnline) "$countryName • ${String.format(onlineCountLabel, count)}" else countryName
                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                verticalAlignment = Alignment.CenterVertically,
                                horizontalArrangement = Arrangement.Center
                            ) {
                                // The green dot appears only when the count is above zero, which
                                // keeps it in step with the count suffix in the line.
                                if (hasOnline) {
                                    Box(Modifier.size(10.dp).background(success, CircleShape))
                                    Spacer(Modifier.width(8.dp))
                                }
                                Text(
                                    text = line,
                                    style = MaterialTheme.typography.titleMedium,
                                    color = primaryGlow,
                                    textAlign = TextAlign.Center
                                )
                            }
                        }
                    }
                }
            }
            // Gösterilen ülkedeki çevrimiçi avukatların isimleri (en fazla 8).
            val (_, countryCode) = INTRO_COUNTRIES[index]
            // Names are looked up only under the uppercase code. A lowercase key in
            // onlineLawyerNamesByCountry is therefore never matched, unlike the count lookup,
            // which tries the exact code first.
            val codeUpper = countryCode.uppercase()
            // An absent country yields an empty list, and the check below then hides the whole
            // names block along with its spacer.
            val namesForCountry = onlineLawyerNamesByCountry[codeUpper] ?: emptyList()
            // This block sits outside AnimatedContent. It swaps instantly when the index changes,
            // while the country line above is still sliding.
            if (namesForCountry.isNotEmpty()) {
                Spacer(Modifier.height(12.dp))
                Column(
                    modifier = Modifier.fillMaxWidth(),
                    verticalArrangement = Arrangement.spacedBy(6.dp),
                    horizontalAlignment = Alignment.Start
                ) {
                    // Shows at most the first eight names in the list's order. Any further names
                    // are dropped, with no "more" indicator.
                    namesForCountry.take(8).forEach { name ->
                        Row(
                            modifier = Modifier.fillMaxWidth(),
                            verticalAlignment = Alignment.CenterVertically,
                            horizontalArrangement = Arrangement.Start
                        ) {
                            // The same 10dp green dot as in the country line marks each listed
                            // name as online.
                            Box(Modifier.size(10.dp).background(success, CircleShape))
                            Spacer(Modifier.width(8.dp))
                            Text(
                                text = name,
                                style = MaterialTheme.typography.bodyMedium,
                                color = textPrimary
                            )
                        }
                    }
                }
            }
        }
    }
}
