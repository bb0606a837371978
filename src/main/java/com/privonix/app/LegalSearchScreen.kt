/*
 * Runs a legal search from a text field and a button, and shows the outcome below them as one of
 * four states: a spinner, an error message, an empty-state text, or a list of the analysis and
 * source cards. runSearch clears the old results, raises the loading flag and launches
 * runLegalSearch in the composition's coroutine scope with the MutableState holders themselves.
 * That function writes results and errors straight into those holders. Each write recomposes the
 * screen, and the when block then picks the state to show.
 */
package com.privonix.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.privonix.app.ui.components.SimpleLoadingIndicator
import com.privonix.app.ui.theme.Background
import com.privonix.app.ui.theme.Border
import com.privonix.app.ui.theme.Error
import com.privonix.app.ui.theme.Primary
import com.privonix.app.ui.theme.Surface
import com.privonix.app.ui.theme.SurfaceAlt
import com.privonix.app.ui.theme.TextPrimary
import com.privonix.app.ui.theme.TextSecondary
import kotlinx.coroutines.launch

/**
 * Search screen: sends the query to the backend and lists the returned analysis and sources.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun LegalSearchScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    // This scope is tied to the composition, so leaving the screen cancels a search that is still
    // in flight.
    val scope = rememberCoroutineScope()

    // Each state is kept twice. The holder is passed to runLegalSearch so it can write results
    // back, and the delegated var is what this composable reads and sets. Because these use plain
    // remember, all of it resets when the composition is recreated.
    val queryState = remember { mutableStateOf("") }
    var query by queryState
    val analysisState = remember { mutableStateOf<String?>(null) }
    var analysis by analysisState
    // Each source is an untyped map, and only its title and snippet entries are read below.
    val sourcesState = remember { mutableStateOf<List<Map<String, Any>>>(emptyList()) }
    var sources by sourcesState
    val loadingState = remember { mutableStateOf(false) }
    var loading by loadingState
    val errorState = remember { mutableStateOf<String?>(null) }
    var error by errorState

    fun runSearch() {
        // A blank query is ignored and sends no request.
        if (query.isBlank()) return
        // Clear the previous results before the request so the old analysis or sources never show
        // under a new query.
        loading = true; error = null; analysis = null; sources = emptyList()
        // runLegalSearch fills analysis and sources, or error (the exception's message, else
        // search_error), and clears loading at the end.
        scope.launch {
            runLegalSearch(context, queryState, analysisState, sourcesState, errorState, loadingState)
        }
    }

    Column(modifier = Modifier.fillMaxSize()) {
        TopAppBar(
            title = { Text(stringResource(R.string.search_title)) },
            navigationIcon = { IconButton(onClick = onBack) { Text("←", color = Color.White) } },
            colors = TopAppBarDefaults.topAppBarColors(containerColor = Background, titleContentColor = TextPrimary),
        )

        // Only the unfocused colors are overridden, so focused states use the library defaults.
        // Nothing here starts a search from the keyboard, and only the button calls runSearch.
        OutlinedTextField(
            value = query,
            onValueChange = { query = it },
            modifier = Modifier.fillMaxWidth().padding(16.dp),
            placeholder = { Text(stringResource(R.string.search_hint)) },
            leadingIcon = { Text("🔍") },
            shape = RoundedCornerShape(24.dp),
            colors = OutlinedTextFieldDefaults.colors(unfocusedTextColor = TextPrimary, unfocusedContainerColor = SurfaceAlt, unfocusedBorderColor = Border),
        )

        // The button stays enabled for any text, and the blank check happens in runSearch instead.
        Button(
            onClick = { runSearch() },
            modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
            shape = RoundedCornerShape(24.dp),
            colors = ButtonDefaults.buttonColors(containerColor = Primary),
        ) { Text(stringResource(R.string.search_button)) }

        when {
            // Branch order sets priority: the spinner hides any error, and an error hides the
            // empty state.
            loading -> Box(Modifier.fillMaxSize(), Alignment.Center) {
                // The spinner replaces the whole area below the button while a request runs.
                SimpleLoadingIndicator(Primary)
            }
            error != null -> Box(Modifier.fillMaxSize(), Alignment.Center) {
                // error is a delegated var, so Kotlin cannot smart-cast it after the null check.
                // The !! relies on this branch being reached only with a non-null value.
                Text(error!!, color = Error)
            }
            // This also covers the screen before the first search.
            analysis == null && sources.isEmpty() -> Box(Modifier.fillMaxSize(), Alignment.Center) {
                Text(stringResource(R.string.search_empty), color = TextSecondary)
            }
            else -> {
                // The list shows the analysis first, then the sources header, then one card per
                // source.
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(16.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    // let skips the item entirely when no analysis came back, so sources alone can
                    // still fill the list.
                    analysis?.let { text ->
                        item(key = "analysis") {
                            AnalysisItem(text)
                        }
                    }
                    // The header appears only when at least one source exists.
                    if (sources.isNotEmpty()) {
                        // Fixed keys such as this one and "analysis" cannot clash with the
                        // "source_" keys below.
                        item(key = "sources_header") {
                            Text(stringResource(R.string.search_sources), style = MaterialTheme.typography.titleMedium, color = Primary)
                        }
                        // Keys are positional, so they stay unique even when two sources share a
                        // title.
                        items(sources.size, key = { i -> "source_$i" }) { i ->
                            val source = sources[i]
                            // A missing or non-string title falls back to "Document", and a
                            // missing snippet to an empty line.
                            val title = source["title"] as? String ?: "Document"
                            val snippet = source["snippet"] as? String ?: ""
                            // Each source renders as a surface-colored card with its title above
                            // the snippet, 4dp apart.
                            Card(colors = CardDefaults.cardColors(containerColor = Surface)) {
                                Column(Modifier.padding(12.dp)) {
                                    Text(title, style = MaterialTheme.typography.titleSmall, color = Primary)
                                    Spacer(modifier = Modifier.height(4.dp))
                                    Text(snippet, style = MaterialTheme.typography.bodySmall, color = TextSecondary)
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
