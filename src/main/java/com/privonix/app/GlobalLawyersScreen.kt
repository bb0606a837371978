/*
 * Shows lawyers returned by fetchOnlineLawyers grouped into one card per country, with a text
 * filter above the list. GlobalLawyersScreen loads the list in a LaunchedEffect, groups it by
 * uppercased country code, removes duplicate ids inside each group and sorts the groups by code
 * into `sections`. A derived `filteredSections` applies the search query, and CountrySectionCard
 * draws each group. The state flags `loading` and `error` choose between a loading text, an error
 * text with a retry action, and the list, and retrying works by bumping `retryKey` so the effect
 * restarts.
 */
package com.privonix.app

import androidx.compose.foundation.background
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
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.privonix.app.data.api.LawyerListItem
import com.privonix.app.ui.theme.Background
import com.privonix.app.ui.theme.NeonPink
import com.privonix.app.ui.theme.Primary
import com.privonix.app.ui.theme.PrimaryGlow
import com.privonix.app.ui.theme.Success
import com.privonix.app.ui.theme.SurfaceAlt
import com.privonix.app.ui.theme.TextPrimary
import com.privonix.app.ui.theme.TextSecondary
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Maps uppercase two-letter country codes to the Turkish display names used both as card titles
 * and as search text; a code not listed here is shown and searched as the raw code itself.
 */
private val COUNTRY_DISPLAY_NAMES = mapOf(
    "TR" to "Türkiye", "DE" to "Almanya", "FR" to "Fransa", "GB" to "İngiltere", "US" to "ABD",
    "ES" to "İspanya", "IT" to "İtalya", "NL" to "Hollanda", "BE" to "Belçika", "CH" to "İsviçre",
    "AT" to "Avusturya", "PL" to "Polonya", "PT" to "Portekiz", "GR" to "Yunanistan", "RO" to "Romanya",
    "JP" to "Japonya", "KR" to "Güney Kore", "IN" to "Hindistan", "BR" to "Brezilya", "MX" to "Meksika",
    "AR" to "Arjantin", "CA" to "Kanada", "AU" to "Avustralya", "ZA" to "Güney Afrika", "EG" to "Mısır",
    "SA" to "Suudi Arabistan", "AE" to "BAE", "RU" to "Rusya", "UA" to "Ukrayna", "SE" to "İsveç",
    "NO" to "Norveç", "DK" to "Danimarka", "FI" to "Finlandiya", "IE" to "İrlanda", "CZ" to "Çekya",
    "HU" to "Macaristan", "SG" to "Singapur", "MY" to "Malezya", "ID" to "Endonezya", "TH" to "Tayland"
)

/**
 * Tapping a lawyer row hands the full LawyerListItem to onLawyerProfile, and the back icon calls
 * onBack.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun GlobalLawyersScreen(
    onBack: () -> Unit,
    onLawyerProfile: (LawyerListItem) -> Unit
) {
    // Each entry pairs a country code with that country's lawyers, kept in ascending code order;
    // the codes are unique because they come from groupBy keys.
    var sections by remember { mutableStateOf<List<Pair<String, List<LawyerListItem>>>>(emptyList()) }
    var loading by remember { mutableStateOf(true) }
    var error by remember { mutableStateOf<String?>(null) }
    // Serves only as the LaunchedEffect key, so incrementing it from the retry text reruns the
    // whole load.
    var retryKey by remember { mutableStateOf(0) }
    var searchQuery by remember { mutableStateOf("") }
    val context = LocalContext.current
    // Read once here and passed to every card, where it is used as a format string with the
    // section's lawyer count.
    val onlineCountLabel = stringResource(R.string.home_online_count)

    // Every run resets the error and shows the loading state before fetching, so a retry never
    // shows a stale message alongside the spinner text.
    LaunchedEffect(retryKey) {
        loading = true
        error = null
        try {
            // The network call is moved to the IO dispatcher; the state writes after it happen
            // back on the effect's own context.
            val res = withContext(Dispatchers.IO) { fetchOnlineLawyers(null) }
            if (res.isSuccessful) {
                // A successful response with a null body is treated as an empty list, so the
                // screen shows the empty-state text and not an error.
                val list = res.body() ?: emptyList()
                // Lawyers without a country code are listed under TR
                val grouped = list.groupBy { item ->
                    val code = item.country_code ?: "TR"
                    // Codes are uppercased so that "de" and "DE" land in the same "DE" group, and
                    // a blank code such as "" or "  " falls back to "TR" just like null.
                    code.uppercase().ifBlank { "TR" }
                }
                // Duplicates are removed only within a group, keeping the first item per id;
                // sorting is by code, so "DE" (Almanya) comes before "TR" (Türkiye) whatever the
                // display names are.
                sections = grouped.entries
                    .map { (code, lawyers) -> code to lawyers.distinctBy { it.id } }
                    .sortedBy { it.first }
            } else {
                // A non-success response gets the generic error string, while a thrown exception
                // below shows its own message when it has one.
                error = context.getString(R.string.common_error)
            }
        } catch (e: Exception) {
            error = e.message ?: context.getString(R.string.common_error)
        }
        // Runs after both the success and the error paths, so the when below moves on to either
        // the error branch or the list.
        loading = false
    }

    // Recomputed only when the loaded sections or the query change, not on every recomposition.
    val filteredSections = remember(sections, searchQuery) {
        val q = searchQuery.trim().lowercase()
        // An empty or whitespace-only query shows every section unchanged.
        if (q.isEmpty()) sections
        else {
            // A section is kept whole when its country name matches or any one of its lawyers
            // matches; for example "alm" keeps the DE section through "almanya", and a name match
            // keeps every other lawyer in that card too.
            sections.filter { (code, lawyers) ->
                val name = (COUNTRY_DISPLAY_NAMES[code] ?: code).lowercase()
                // A lawyer with a null name is compared as an empty string, so it can never match
                // a non-empty query by name.
                name.contains(q) || lawyers.any { (it.full_name ?: "").lowercase().contains(q) }
            }
        }
    }

    Column(modifier = Modifier.fillMaxSize()) {
        TopAppBar(
            title = { Text(stringResource(R.string.global_lawyers_title)) },
            navigationIcon = {
                IconButton(onClick = onBack) {
                    Icon(Icons.Default.ArrowBack, contentDescription = stringResource(R.string.common_back))
                }
            },
            colors = TopAppBarDefaults.topAppBarColors(containerColor = Background, titleContentColor = TextPrimary)
        )
        // The branches are checked in order, so while loading is true the previous error or list
        // is hidden.
        when {
            loading -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Text(stringResource(R.string.common_loading), color = TextSecondary)
            }
            error != null -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    // This branch is entered only when error is non-null, which is what the
                    // non-null assertion relies on.
                    Text(error!!, color = MaterialTheme.colorScheme.error, textAlign = TextAlign.Center)
                    Spacer(Modifier.height(16.dp))
                    // The retry text itself is the click target; there is no separate button.
                    Text(stringResource(R.string.common_retry), color = Primary, modifier = Modifier.clickable { retryKey++ })
                }
            }
            else -> {
                // The subtitle and search field sit outside the LazyColumn, so they stay fixed
                // while the country cards scroll.
                Column(modifier = Modifier.padding(horizontal = 20.dp)) {
                    Text(
                        stringResource(R.string.global_lawyers_subtitle),
                        color = TextSecondary,
                        style = MaterialTheme.typography.bodyMedium,
                        modifier = Modifier.padding(top = 8.dp, bottom = 12.dp)
                    )
                    OutlinedTextField(
                        value = searchQuery,
                        onValueChange = { searchQuery = it },
                        modifier = Modifier.fillMaxWidth().padding(bottom = 16.dp),
                        placeholder = { Text(stringResource(R.string.global_lawyers_search_placeholder), color = TextSecondary) },
                        singleLine = true,
                        shape = RoundedCornerShape(16.dp),
                        colors = OutlinedTextFieldDefaults.colors(
                            focusedTextColor = TextPrimary,
                            unfocusedTextColor = TextPrimary,
                            focusedBorderColor = Primary,
                            unfocusedBorderColor = TextSecondary.copy(alpha = 0.5f),
                            focusedContainerColor = SurfaceAlt.copy(alpha = 0.5f),
                            unfocusedContainerColor = SurfaceAlt.copy(alpha = 0.3f),
                            cursorColor = Primary
                        )
                    )
                }
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(start = 20.dp, top = 8.dp, end = 20.dp, bottom = 24.dp),
                    verticalArrangement = Arrangement.spacedBy(14.dp)
                ) {
                    // The empty message covers both an empty result from the server and a query
                    // that matches nothing.
                    if (filteredSections.isEmpty()) {
                        item {
                            Text(
                                stringResource(R.string.global_lawyers_empty),
                                color = TextSecondary,
                                textAlign = TextAlign.Center,
                                modifier = Modifier.fillMaxWidth().padding(top = 32.dp)
                            )
                        }
                    } else {
                        // The country code is the stable item key, which is unique per section and
                        // lets Compose keep each card's state as filtering adds or removes
                        // sections.
                        items(filteredSections, key = { it.first }) { (countryCode, lawyers) ->
                            CountrySectionCard(
                                countryCode = countryCode,
                                countryName = COUNTRY_DISPLAY_NAMES[countryCode] ?: countryCode,
                                lawyers = lawyers,
                                onlineCountLabel = onlineCountLabel,
                                onLawyerClick = onLawyerProfile
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * Draws one country card: a header with a status dot, the country name and the formatted lawyer
 * count, then one clickable row per lawyer. All rows are composed at once inside a single lazy
 * item.
 */
@Composable
private fun CountrySectionCard(
    countryCode: String,
    countryName: String,
    lawyers: List<LawyerListItem>,
    onlineCountLabel: String,
    onLawyerClick: (LawyerListItem) -> Unit
) {
    // The outer clip and gradient, the 1dp padding, and the second clip with a translucent fill
    // together leave a 1dp gradient ring visible as the card's border.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(20.dp))
            .background(
                Brush.verticalGradient(
                    listOf(
                        Primary.copy(alpha = 0.14f),
                        SurfaceAlt.copy(alpha = 0.9f),
                        NeonPink.copy(alpha = 0.06f)
                    )
                )
            )
            .padding(1.dp)
            .clip(RoundedCornerShape(20.dp))
            .background(SurfaceAlt.copy(alpha = 0.6f))
            .padding(20.dp)
    ) {
        Column(modifier = Modifier.fillMaxWidth()) {
            Row(
                modifier = Modifier.fillMaxWidth(),
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.SpaceBetween
            ) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Box(modifier = Modifier.size(10.dp).clip(CircleShape).background(Success))
                    Spacer(Modifier.size(8.dp))
                    Text(countryName, color = PrimaryGlow, style = MaterialTheme.typography.titleMedium)
                }
                // The count is the size of the de-duplicated list, formatted with the default
                // locale through String.format.
                Text(
                    String.format(onlineCountLabel, lawyers.size),
                    color = TextSecondary,
                    style = MaterialTheme.typography.labelMedium
                )
            }
            Spacer(Modifier.height(14.dp))
            lawyers.forEach { lawyer ->
                val name = lawyer.full_name?.takeIf { it.isNotBlank() } ?: "—"
                // The clickable modifier comes before the vertical padding, so the 6dp above and
                // below the name is part of the touch area.
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clickable { onLawyerClick(lawyer) }
                        .padding(vertical = 6.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Box(modifier = Modifier.size(8.dp).clip(CircleShape).background(Success))
                    Spacer(Modifier.size(10.dp))
                    Text(name, color = TextPrimary, style = MaterialTheme.typography.bodyMedium)
                }
            }
        }
    }
}
