/*
 * Shows the signed-in user's uploaded documents as a list of cards, each with a status stripe, a
 * file-type badge and a status label. DocumentsScreen reads the access token and runs an effect
 * that calls the dashboard documents endpoint on the IO dispatcher. The effect converts each
 * result through formatDate and mapStatus into a DocItem and keeps loading, error and docs as
 * remembered state. The body then shows exactly one of four views, in a fixed order of checks:
 * spinner, error card with retry, empty notice, or the list. An upload button floats over
 * whichever view is shown, and the bottom tab bar sits below. DocumentCard turns a DocumentStatus
 * into a colour and a label and hands them to FileTypeBadge and StatusLabel.
 */
package com.privonix.app

import androidx.compose.foundation.BorderStroke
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
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.outlined.Description
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Surface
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
import com.privonix.app.data.api.RetrofitModule
import com.privonix.app.ui.components.BottomTabBar
import com.privonix.app.ui.components.SimpleLoadingIndicator
import com.privonix.app.ui.theme.background
import com.privonix.app.ui.theme.border
import com.privonix.app.ui.theme.error as errorColor
import com.privonix.app.ui.theme.neonPink
import com.privonix.app.ui.theme.primary
import com.privonix.app.ui.theme.success
import com.privonix.app.ui.theme.surfaceAlt
import com.privonix.app.ui.theme.textPrimary
import com.privonix.app.ui.theme.textSecondary
import com.privonix.app.ui.theme.warning
import java.text.SimpleDateFormat
import java.util.Locale
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Matching ignores case, so "Final" and "ARCHIVED" both give REVIEWED and "draft" gives PENDING.
 * Anything else, including null, an empty string or an unknown word, falls to FLAGGED.
 */
private fun mapStatus(s: String?): DocumentStatus = when (s?.lowercase()) {
    "final", "archived" -> DocumentStatus.REVIEWED
    "draft" -> DocumentStatus.PENDING
    else -> DocumentStatus.FLAGGED
}

/**
 * Turns a timestamp shaped as year-month-day, a T, then hours:minutes:seconds into day, short
 * month name and year, written in the device locale. A null or blank input gives an empty string.
 */
private fun formatDate(iso: String?): String {
    if (iso.isNullOrBlank()) return ""
    // Any parse failure, such as a date with no time part, returns the raw input unchanged, so the
    // card shows that text rather than nothing.
    return try {
        // The parser is fixed to Locale.US so the pattern reads the same on every device.
        // SimpleDateFormat.parse stops after the seconds and ignores what follows, such as
        // fractional seconds or a zone suffix. Parsing and formatting both use the default time
        // zone, so the calendar day is kept.
        val parser = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US)
        val d = parser.parse(iso)
        if (d != null) SimpleDateFormat("d MMM yyyy", Locale.getDefault()).format(d) else iso
    } catch (_: Exception) { iso }
}

/**
 * Every callback except onBack and onUpload defaults to a no-op. onLoginRequired runs each time
 * the effect starts while the token is blank.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DocumentsScreen(
    onBack: () -> Unit,
    onUpload: () -> Unit,
    onLoginRequired: () -> Unit = {},
    onHome: () -> Unit = {},
    onDocuments: () -> Unit = {},
    onCenter: () -> Unit = {},
    onCalendar: () -> Unit = {},
    onProfile: () -> Unit = {}
) {
    val context = LocalContext.current
    // The token is read during composition. If a recomposition reads a different value, the effect
    // below restarts through its token key.
    val tokenManager = (context.applicationContext as PrivonixApp).tokenManager
    val token = tokenManager.getAccessToken()
    var docs by remember { mutableStateOf<List<DocItem>>(emptyList()) }
    // Starting as true makes the first frame show the spinner instead of the empty notice before
    // the effect has run.
    var loading by remember { mutableStateOf(true) }
    var error by remember { mutableStateOf<String?>(null) }
    // Incrementing this restarts the loading effect
    var retryTrigger by remember { mutableStateOf(0) }

    // A change to either key cancels the running load and starts a new one. A null or blank token
    // clears loading and calls onLoginRequired without any request, leaving docs and error as they
    // were.
    LaunchedEffect(token, retryTrigger) {
        if (token.isNullOrBlank()) {
            loading = false
            onLoginRequired()
            return@LaunchedEffect
        }
        // Clearing error and setting loading sends the view back to the spinner, because the when
        // below checks loading first.
        loading = true
        error = null
        try {
            // Only the network call runs on Dispatchers.IO. The state writes after it happen back
            // in the effect's own coroutine.
            val res = withContext(Dispatchers.IO) { RetrofitModule.userDashboardApi.getDocuments("Bearer $token") }
            if (res.isSuccessful) {
                // A successful response with a null body counts as no documents and leads to the
                // empty notice. Each id is copied into DocItem and later serves as the list key.
                docs = (res.body() ?: emptyList()).map { d ->
                    DocItem(d.id, d.file_name, formatDate(d.uploaded_at), mapStatus(d.status))
                }
            } else {
                // Every unsuccessful status, whatever its code, gets the same generic message and
                // retry button; none of them calls onLoginRequired.
                error = context.getString(R.string.common_error)
            }
        } catch (e: Exception) {
            // A cancelled load leaves the state to the load that replaced it.
            if (e is CancellationException) throw e
            // Network and conversion exceptions end in the same generic message as a failed
            // status.
            error = context.getString(R.string.common_error)
        }
        // This line runs after a success or a handled failure. It is skipped on cancellation,
        // because the rethrow leaves the block first.
        loading = false
    }

    Column(modifier = Modifier.fillMaxSize()) {
        TopAppBar(
            title = { Text(stringResource(R.string.documents_title)) },
            navigationIcon = {
                IconButton(onClick = onBack) { Text("←") }
            },
            colors = TopAppBarDefaults.topAppBarColors(
                containerColor = background,
                titleContentColor = textPrimary
            )
        )
        // weight(1f) gives this box all the height between the app bar and the tab bar. The list
        // therefore scrolls inside that space instead of pushing the tab bar off screen.
        Box(modifier = Modifier.weight(1f)) {
            // Order decides the view. Loading hides a stale error, and an error hides any docs
            // kept from an earlier load, so after a failed retry the old list stays hidden behind
            // the error card.
            when {
                loading -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { SimpleLoadingIndicator(primary) }
                error != null -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    Column(
                        modifier = Modifier
                            .padding(24.dp)
                            .clip(RoundedCornerShape(24.dp))
                            .background(surfaceAlt.copy(alpha = 0.95f))
                            .border(1.dp, errorColor.copy(alpha = 0.3f), RoundedCornerShape(24.dp))
                            .padding(32.dp),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Icon(
                            Icons.Outlined.Description,
                            contentDescription = null,
                            modifier = Modifier.size(48.dp),
                            tint = errorColor.copy(alpha = 0.8f)
                        )
                        Spacer(modifier = Modifier.height(16.dp))
                        // The error branch above guarantees a non-null value here. A delegated var
                        // gets no smart cast, so the assertion is needed.
                        Text(error!!, color = textPrimary, textAlign = TextAlign.Center, style = MaterialTheme.typography.bodyMedium)
                        Spacer(modifier = Modifier.height(20.dp))
                        // Bumping retryTrigger re-keys the LaunchedEffect, which shows the spinner
                        // and fetches again.
                        OutlinedButton(
                            onClick = { retryTrigger++ },
                            shape = RoundedCornerShape(20.dp),
                            colors = ButtonDefaults.outlinedButtonColors(contentColor = primary)
                        ) {
                            Text(stringResource(R.string.common_retry))
                        }
                    }
                }
                // Reached after a load that succeeded with no items, or when a blank token stopped
                // the effect before any fetch.
                docs.isEmpty() -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    Column(
                        modifier = Modifier
                            .padding(24.dp)
                            .clip(RoundedCornerShape(28.dp))
                            .background(
                                Brush.verticalGradient(
                                    listOf(
                                        primary.copy(alpha = 0.12f),
                                        surfaceAlt,
                                        neonPink.copy(alpha = 0.06f)
                                    )
                                )
                            )
                            .border(1.dp, primary.copy(alpha = 0.35f), RoundedCornerShape(28.dp))
                            .padding(40.dp),
                        horizontalAlignment = Alignment.CenterHorizontally
                    ) {
                        Icon(
                            Icons.Outlined.Description,
                            contentDescription = null,
                            modifier = Modifier.size(72.dp),
                            tint = primary.copy(alpha = 0.85f)
                        )
                        Spacer(modifier = Modifier.height(20.dp))
                        Text(
                            stringResource(R.string.documents_empty),
                            color = textPrimary,
                            textAlign = TextAlign.Center,
                            style = MaterialTheme.typography.bodyLarge
                        )
                        Spacer(modifier = Modifier.height(8.dp))
                        Text(
                            stringResource(R.string.documents_upload),
                            color = textSecondary,
                            textAlign = TextAlign.Center,
                            style = MaterialTheme.typography.bodySmall
                        )
                    }
                }
                else -> LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(16.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    // Items are keyed by document id, so the ids in one response must be unique;
                    // LazyColumn throws on duplicate keys.
                    items(docs, key = { it.id }) { doc ->
                        DocumentCard(doc.name, doc.date, doc.status)
                    }
                }
            }
            // Declared after the when, so it draws on top of whichever view is shown, pinned
            // bottom-end with a 24dp inset. The list is only fetched again when the token or
            // retryTrigger changes.
            Box(
                modifier = Modifier
                    .padding(24.dp)
                    .align(Alignment.BottomEnd)
                    .size(56.dp)
                    .clip(CircleShape)
                    .background(Brush.linearGradient(listOf(primary, neonPink)))
                    .clickable(onClick = onUpload),
                contentAlignment = Alignment.Center
            ) {
                // The upload string serves as the content description, since the round button has
                // no visible text.
                Icon(
                    Icons.Default.Add,
                    contentDescription = stringResource(R.string.documents_upload),
                    modifier = Modifier.size(28.dp),
                    tint = textPrimary
                )
            }
        }
        // currentTab "documents" marks this tab as the current one; onDocuments is still passed
        // through unchanged.
        BottomTabBar(
            onHome = onHome,
            onDocuments = onDocuments,
            onCenter = onCenter,
            onCalendar = onCalendar,
            onProfile = onProfile,
            currentTab = "documents"
        )
    }
}

/**
 * Draws one document row in this order: status stripe, type badge, name over date, and status
 * label. The status sets both the stripe colour and the label's colour and text.
 */
@Composable
fun DocumentCard(
    name: String,
    date: String,
    status: DocumentStatus
) {
    // Both whens are expressions over the enum, so a new DocumentStatus value will not compile
    // until both get a branch.
    val statusColor = when (status) {
        DocumentStatus.REVIEWED -> success
        DocumentStatus.PENDING -> warning
        DocumentStatus.FLAGGED -> errorColor
    }
    val statusText = when (status) {
        DocumentStatus.REVIEWED -> stringResource(R.string.documents_status_reviewed)
        DocumentStatus.PENDING -> stringResource(R.string.documents_status_pending)
        DocumentStatus.FLAGGED -> stringResource(R.string.documents_status_flagged)
    }
    Surface(
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(16.dp),
        color = surfaceAlt.copy(alpha = 0.9f),
        border = BorderStroke(1.dp, border)
    ) {
        Row(
            modifier = Modifier.padding(16.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // A 4dp by 48dp bar in the status colour marks the card's state at its left edge.
            Box(
                modifier = Modifier
                    .width(4.dp)
                    .height(48.dp)
                    .clip(RoundedCornerShape(2.dp))
                    .background(statusColor)
            )
            Spacer(modifier = Modifier.width(14.dp))
            // Only the text after the last dot is shown, so "a.tar.gz" gives "GZ" and a name
            // ending in "." gives "DOC".
            Surface(shape = RoundedCornerShape(8.dp), color = primary.copy(alpha = 0.2f)) {
                FileTypeBadge(name)
            }
            Spacer(modifier = Modifier.width(16.dp))
            // weight(1f) gives the name and date whatever width is left, so the badge and the
            // status label keep their natural size.
            Column(modifier = Modifier.weight(1f)) {
                Text(name, color = textPrimary, style = MaterialTheme.typography.titleSmall)
                Text(date, color = textSecondary, style = MaterialTheme.typography.bodySmall)
            }
            Surface(shape = RoundedCornerShape(8.dp), color = statusColor.copy(alpha = 0.2f)) {
                StatusLabel(statusText, statusColor)
            }
        }
    }
}

/**
 * Shows the file's extension in capitals, e.g. "contract.pdf" gives "PDF"; a name without one
 * shows "DOC".
 */
@Composable
fun FileTypeBadge(name: String) {
    Text(
        name.substringAfterLast('.', "").uppercase().ifBlank { "DOC" },
        modifier = Modifier.padding(horizontal = 10.dp, vertical = 8.dp),
        color = primary,
        style = MaterialTheme.typography.labelMedium
    )
}

/**
 * Draws the text in the given colour. DocumentCard sets it on a 20% alpha tint of the same colour,
 * so label and background always match.
 */
@Composable
fun StatusLabel(text: String, color: androidx.compose.ui.graphics.Color) {
    Text(
        text,
        modifier = Modifier.padding(horizontal = 10.dp, vertical = 4.dp),
        color = color,
        style = MaterialTheme.typography.labelSmall
    )
}
