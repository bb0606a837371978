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
import androidx.compose.material3.IconButton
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
import java.net.URLEncoder
import kotlinx.coroutines.launch

/**
 * Search screen: sends the query to the backend and lists the returned analysis and sources.
 */
@Composable
fun LegalSearchScreen(onBack: () -> Unit) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()

    var query by remember { mutableStateOf("") }
    var analysis by remember { mutableStateOf<String?>(null) }
    var sources by remember { mutableStateOf<List<Map<String, Any>>>(emptyList()) }
    var loading by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }

    fun runSearch() {
        // A blank query is ignored and sends no request.
        if (query.isBlank()) return
        // Clear the previous results before the request so the old analysis or sources never show
        // under a new query.
        loading = true; error = null; analysis = null; sources = emptyList()
        scope.launch {
            try {
                // Encode the query so spaces and '&' cannot break the query string, e.g. "a & b"
                // becomes "a+%26+b".
                val enc = URLEncoder.encode(query, "UTF-8")
                // A null result is reported as a network error. return@launch skips the reset
                // after the try block, so loading is cleared here as well.
                val result = BackendClient.get(context, "/api/search/?q=$enc&model=auto") ?: run {
                    error = "Network error"; loading = false; return@launch
                }
                // An analysis that is missing or not a string is treated as absent, and its card
                // is skipped.
                analysis = result["analysis"] as? String
                // The as? cast checks only that the value is a List; its element types are not
                // checked here, so each field is cast again when read below.
                @Suppress("UNCHECKED_CAST")
                sources = (result["sources"] as? List<Map<String, Any>>) ?: emptyList()
            } catch (e: Exception) {
                // If the exception has no message, error stays null and the empty-state text is
                // shown instead of an error.
                error = e.message
            }
            loading = false
        }
    }

    Column(modifier = Modifier.fillMaxSize()) {
        TopAppBar(
            title = { Text(stringResource(R.string.search_title)) },
            navigationIcon = { IconButton(onClick = onBack) { Text("←", color = Color.White) } },
            colors = TopAppBarDefaults.topAppBarColors(containerColor = Background, titleContentColor = TextPrimary),
        )

        OutlinedTextField(
            value = query,
            onValueChange = { query = it },
            modifier = Modifier.fillMaxWidth().padding(16.dp),
            placeholder = { Text(stringResource(R.string.search_hint)) },
            leadingIcon = { Text("🔍") },
            shape = RoundedCornerShape(24.dp),
            colors = OutlinedTextFieldDefaults.colors(unfocusedTextColor = TextPrimary, unfocusedContainerColor = SurfaceAlt, unfocusedBorderColor = Border),
        )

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
                SimpleLoadingIndicator(Primary)
            }
            error != null -> Box(Modifier.fillMaxSize(), Alignment.Center) {
                Text(error!!, color = Error)
            }
            // This also covers the screen before the first search.
            analysis == null && sources.isEmpty() -> Box(Modifier.fillMaxSize(), Alignment.Center) {
                Text(stringResource(R.string.search_empty), color = TextSecondary)
            }
            else -> {
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(16.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp),
                ) {
                    analysis?.let { text ->
                        item(key = "analysis") {
                            AnalysisCard(text)
                        }
                    }
                    // The header appears only when at least one source exists.
                    if (sources.isNotEmpty()) {
                        item(key = "sources_header") {
                            Text(stringResource(R.string.search_sources_header), style = androidx.compose.material3.MaterialTheme.typography.titleMedium, color = Primary)
                        }
                        // Keys are positional, so they stay unique even when two sources share a
                        // title.
                        items(sources.size, key = { i -> "source_$i" }) { i ->
                            val source = sources[i]
                            // A missing or non-string title falls back to "Document", and a
                            // missing snippet to an empty line.
                            val title = source["title"] as? String ?: "Document"
                            val snippet = source["snippet"] as? String ?: ""
                            Card(colors = CardDefaults.cardColors(containerColor = Surface)) {
                                Column(Modifier.padding(12.dp)) {
                                    Text(title, style = androidx.compose.material3.MaterialTheme.typography.titleSmall, color = Primary)
                                    Spacer(modifier = Modifier.height(4.dp))
                                    Text(snippet, style = androidx.compose.material3.MaterialTheme.typography.bodySmall, color = TextSecondary)
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
