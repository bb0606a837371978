/*
 * Loads the online lawyers in the background and shows one of four states: loading, failure with
 * retry, empty, or the list. Two state holders drive what sits on top of the list. A lawyer stored
 * in lawyerForCallType keeps the call-type dialog open, and a true connecting draws a full-screen
 * overlay. The dialog and its options hand both holders, the activity and the chosen lawyer to the
 * callback objects. The top bar, overlay, option row and card composables below are small pieces
 * that only draw and forward clicks.
 */
package com.privonix.app

import androidx.compose.foundation.BorderStroke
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
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.privonix.app.data.api.LawyerListItem
import com.privonix.app.ui.components.SimpleLoadingIndicator
import com.privonix.app.ui.theme.accentGold
import com.privonix.app.ui.theme.background
import com.privonix.app.ui.theme.border
import com.privonix.app.ui.theme.primary
import com.privonix.app.ui.theme.success
import com.privonix.app.ui.theme.surfaceAlt
import com.privonix.app.ui.theme.textPrimary
import com.privonix.app.ui.theme.textSecondary
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Online lawyers of one country (all countries when countryCode is null). Connect on a card opens
 * the call-type choice; the choice runs the activity's direct connect while "connecting" shows.
 */
@Composable
fun OnlineLawyersScreen(
    activity: OnlineLawyersActivity,
    countryCode: String?,
    onBack: () -> Unit,
    onLawyerClick: (LawyerListItem) -> Unit,
    onLawyerLongPress: (LawyerListItem) -> Unit
) {
    // Bumping this counter is the only way to reload, because it is the key that restarts the
    // produceState in onlineLawyersOf.
    var retryKey by remember { mutableStateOf(0) }
    // null while loading, a failed Result after an error, or the list.
    val loaded = onlineLawyersOf(countryCode, retryKey)
    // Both loading and failure collapse to an empty list here, so the when below must test loaded
    // before it tests lawyers.isEmpty().
    val lawyers = loaded?.getOrNull().orEmpty()
    // The lawyer whose call type is being chosen; non-null shows the dialog. It stays a
    // MutableState object rather than a delegated var because the holder itself is passed on.
    val lawyerForCallType = remember { mutableStateOf<LawyerListItem?>(null) }
    // While true, ConnectingOverlay covers the list; the holder is passed to the option callbacks.
    val connecting = remember { mutableStateOf(false) }

    // A Box, so that the overlay can stack above the column.
    Box(modifier = Modifier.fillMaxSize()) {
        Column(modifier = Modifier.fillMaxSize()) {
            ConnectTopBar(stringResource(R.string.online_lawyers_title), onBack)
            // Branch order matters: the null check comes first, which lets loaded be treated as
            // non-null in the isFailure branch.
            when {
                loaded == null -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    SimpleLoadingIndicator(color = primary)
                }
                loaded.isFailure -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        Text(stringResource(R.string.common_error), color = MaterialTheme.colorScheme.error)
                        Spacer(Modifier.height(16.dp))
                        // Changes the produceState key; the new run sets the value back to null,
                        // so the spinner shows again before the next result.
                        TextButton(onClick = { retryKey++ }) {
                            Text(stringResource(R.string.online_lawyers_retry), color = primary)
                        }
                    }
                }
                // Reached on a successful answer whose list is empty, including a successful
                // answer with no body.
                lawyers.isEmpty() -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                    Text(stringResource(R.string.online_lawyers_empty), color = textSecondary)
                }
                else -> {
                    // Rows are addressed by index into lawyers, so the count given to items below
                    // must be the size of this same list.
                    val itemContent = OnlineLawyersItemContent(lawyers, onLawyerClick, lawyerForCallType)
                    LazyColumn(
                        modifier = Modifier.fillMaxSize(),
                        contentPadding = PaddingValues(16.dp),
                        verticalArrangement = Arrangement.spacedBy(12.dp)
                    ) {
                        items(lawyers.size) { index -> with(itemContent) { Item(index) } }
                    }
                }
            }
        }

        // The dialog exists only while a lawyer is stored; an outside tap and the cancel button
        // share the same dismiss callback.
        lawyerForCallType.value?.let { lawyer ->
            val dismiss = ClearLawyerCallback(lawyerForCallType)
            // The confirm slot is empty: picking one of the options is the only way forward, and
            // cancel is the only other way out.
            AlertDialog(
                onDismissRequest = dismiss,
                title = { Text(stringResource(R.string.connect_choose_type)) },
                text = {
                    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                        // All three options get the same four arguments and differ only in the
                        // callback type, one each for chat, voice and video.
                        CallTypeOption(
                            stringResource(R.string.connect_type_chat),
                            stringResource(R.string.connect_type_chat_desc),
                            StartChatConnectCallback(activity, lawyer, lawyerForCallType, connecting)
                        )
                        CallTypeOption(
                            stringResource(R.string.connect_type_voice),
                            stringResource(R.string.connect_type_voice_desc),
                            StartAudioConnectCallback(activity, lawyer, lawyerForCallType, connecting)
                        )
                        CallTypeOption(
                            stringResource(R.string.connect_type_video),
                            stringResource(R.string.connect_type_video_desc),
                            StartVideoConnectCallback(activity, lawyer, lawyerForCallType, connecting)
                        )
                        Text(stringResource(R.string.connect_secure_line), color = textSecondary, style = MaterialTheme.typography.labelSmall)
                    }
                },
                confirmButton = { },
                dismissButton = { TextButton(onClick = dismiss) { Text(stringResource(R.string.common_cancel)) } }
            )
        }

        // Last child of the Box, so it is drawn over the list and its states.
        if (connecting.value) ConnectingOverlay()
    }
}

/**
 * The online lawyers of [countryCode], loaded again when [retryKey] changes: null while loading, a
 * failure when the request failed.
 */
@Composable
internal fun onlineLawyersOf(countryCode: String?, retryKey: Int): Result<List<LawyerListItem>>? =
    produceState<Result<List<LawyerListItem>>?>(null, retryKey) {
        // Clearing the value first makes a retry show loading instead of keeping the previous
        // failure on screen.
        value = null
        value = try {
            // The request runs on the IO dispatcher; the produceState coroutine itself runs in
            // composition's scope and only receives the result.
            val res = withContext(Dispatchers.IO) { fetchOnlineLawyers(countryCode) }
            // A successful response without a body counts as an empty list, and any non-2xx code
            // becomes a failure with a plain Exception.
            if (res.isSuccessful) Result.success(res.body() ?: emptyList()) else Result.failure(Exception())
        } catch (e: Exception) {
            // Thrown errors such as network failures also end up as a failed Result, so the screen
            // shows the retry state instead of crashing.
            Result.failure(e)
        }
    }.value

/**
 * Shared top bar of the connect screens: a title and a back arrow that runs onBack. The opt-in is
 * needed because TopAppBar is experimental in Material 3.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun ConnectTopBar(title: String, onBack: () -> Unit) {
    TopAppBar(
        title = { Text(title) },
        navigationIcon = {
            IconButton(onClick = onBack) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = stringResource(R.string.common_back), tint = textPrimary)
            }
        },
        colors = TopAppBarDefaults.topAppBarColors(containerColor = background, titleContentColor = textPrimary)
    )
}

/** Covers the screen while a connect request runs. */
@Composable
internal fun ConnectingOverlay() {
    // Paints the background colour at 80% opacity over the whole area, so the screen behind stays
    // faintly visible under the spinner and label.
    Box(
        Modifier.fillMaxSize().background(background.copy(alpha = 0.8f)),
        contentAlignment = Alignment.Center
    ) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            SimpleLoadingIndicator(color = primary)
            Spacer(Modifier.height(12.dp))
            Text(stringResource(R.string.connect_connecting), color = textPrimary)
        }
    }
}

/**
 * The whole rounded surface is the click target, not just the text.
 */
@Composable
internal fun CallTypeOption(title: String, description: String, onClick: () -> Unit) {
    Surface(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick),
        shape = RoundedCornerShape(12.dp),
        color = surfaceAlt.copy(alpha = 0.8f),
        border = BorderStroke(1.dp, border)
    ) {
        Column(Modifier.padding(12.dp)) {
            Text(title, color = textPrimary, style = MaterialTheme.typography.titleSmall)
            Text(description, color = textSecondary, style = MaterialTheme.typography.bodySmall)
        }
    }
}

/**
 * One online lawyer: tapping the card opens the profile, Connect asks for the call type.
 */
@Composable
fun LawyerCard(
    name: String,
    specialization: String,
    rating: Double?,
    onClick: () -> Unit,
    onCallTypeSelected: () -> Unit
) {
    // The card's click runs onClick, while the Connect button handles its own clicks, so pressing
    // it runs only onCallTypeSelected.
    Surface(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick),
        shape = RoundedCornerShape(16.dp),
        color = surfaceAlt.copy(alpha = 0.8f),
        border = BorderStroke(1.dp, border)
    ) {
        Row(Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
            Box(
                Modifier.size(48.dp).clip(CircleShape).background(primary.copy(alpha = 0.35f)),
                contentAlignment = Alignment.Center
            ) {
                // The first character uppercased as an avatar; an empty name leaves the circle
                // blank.
                Text(name.take(1).uppercase(), color = textPrimary, style = MaterialTheme.typography.titleMedium)
            }
            Spacer(Modifier.width(12.dp))
            Column(Modifier.weight(1f)) {
                Text(name, color = textPrimary, style = MaterialTheme.typography.titleSmall)
                // An empty specialization is shown as a dash, so the line keeps its height.
                Text(specialization.ifEmpty { "—" }, color = textSecondary, style = MaterialTheme.typography.bodySmall)
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Box(Modifier.size(8.dp).clip(CircleShape).background(success))
                    Spacer(Modifier.width(6.dp))
                    Text(stringResource(R.string.connect_online_badge), color = success, style = MaterialTheme.typography.labelSmall)
                    // Rounded to one decimal, e.g. 4.26 shows as "★ 4.3".
                    if (rating != null) {
                        Spacer(Modifier.width(10.dp))
                        // String.format uses the default locale, so some locales show a comma as
                        // the decimal mark, e.g. "★ 4,3".
                        Text("★ %.1f".format(rating), color = accentGold, style = MaterialTheme.typography.labelSmall)
                    }
                }
            }
            Button(onClick = onCallTypeSelected, colors = ButtonDefaults.buttonColors(containerColor = primary)) {
                Text(stringResource(R.string.online_lawyers_connect))
            }
        }
    }
}
