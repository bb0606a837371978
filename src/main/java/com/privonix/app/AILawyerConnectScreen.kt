/*
 * Renders one scrolling page that reveals its steps in order. The lawyer list always shows, the
 * call-type choices appear once a lawyer is selected, and the start button appears only when both
 * a lawyer and a call type are set. The lawyer data comes from onlineLawyersOf, keyed by
 * countryCode and a retry counter, and its loading, failure, empty and filled cases each get their
 * own view. The selection, the call type and the connecting flag are local remembered state, and
 * the connecting flag both disables the button and draws an overlay over the page.
 */
package com.privonix.app

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.privonix.app.data.api.LawyerListItem
import com.privonix.app.ui.components.SimpleLoadingIndicator
import com.privonix.app.ui.theme.border
import com.privonix.app.ui.theme.primary
import com.privonix.app.ui.theme.success
import com.privonix.app.ui.theme.surfaceAlt
import com.privonix.app.ui.theme.textPrimary
import com.privonix.app.ui.theme.textSecondary

/**
 * Three steps on one page: 1 pick an online lawyer of the country, 2 pick chat, voice or video,
 * 3 start. Start hands the choice to onConnectLawyer and shows "connecting" until its onDone runs.
 */
@Composable
fun AILawyerConnectScreen(
    countryCode: String?,
    onBack: () -> Unit,
    onConnectLawyer: (lawyerId: String, callType: String, onDone: () -> Unit) -> Unit
) {
    // Starts at 0 and is only ever incremented, by the retry button. Each new value is passed to
    // onlineLawyersOf as its second argument.
    var retryKey by remember { mutableStateOf(0) }
    val loaded = onlineLawyersOf(countryCode, retryKey)
    // A null or failed result also gives an empty list here. The when below checks loaded first,
    // so the no-lawyers text appears only for a successful empty result.
    val lawyers = loaded?.getOrNull().orEmpty()
    // Not cleared on retry. Cards are highlighted by comparing ids, not by comparing the stored
    // item.
    var selectedLawyer by remember { mutableStateOf<LawyerListItem?>(null) }
    var callType by remember { mutableStateOf<String?>(null) }
    // Kept as a State object rather than a delegated var, because the state itself is handed to
    // connectingResetAction.
    val connecting = remember { mutableStateOf(false) }

    Box(modifier = Modifier.fillMaxSize()) {
        Column(modifier = Modifier.fillMaxSize()) {
            // The top bar gets an empty title string.
            ConnectTopBar("", onBack)
            Column(
                modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(horizontal = 20.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                StepLabel(1, 3)
                Text(stringResource(R.string.ai_connect_step1_title), color = textPrimary, style = MaterialTheme.typography.titleMedium)
                Text(stringResource(R.string.ai_connect_step1_desc), color = textSecondary, style = MaterialTheme.typography.bodySmall)
                // The branch order is loading (null) first, then failure, then an empty list, then
                // the cards.
                when {
                    loaded == null -> SimpleLoadingIndicator(color = primary)
                    loaded.isFailure -> Row(verticalAlignment = Alignment.CenterVertically) {
                        Text(stringResource(R.string.common_error), color = MaterialTheme.colorScheme.error)
                        TextButton(onClick = { retryKey++ }) { Text(stringResource(R.string.common_retry), color = primary) }
                    }
                    lawyers.isEmpty() -> Text(stringResource(R.string.ai_connect_no_lawyers), color = textSecondary)
                    else -> lawyers.forEach { lawyer ->
                        val selected = lawyer.id == selectedLawyer?.id
                        Surface(
                            modifier = Modifier.fillMaxWidth().clickable { selectedLawyer = lawyer },
                            shape = RoundedCornerShape(12.dp),
                            color = if (selected) primary.copy(alpha = 0.3f) else surfaceAlt.copy(alpha = 0.8f),
                            border = BorderStroke(1.dp, if (selected) primary else border)
                        ) {
                            Row(Modifier.padding(12.dp), verticalAlignment = Alignment.CenterVertically) {
                                Box(Modifier.size(8.dp).clip(CircleShape).background(success))
                                Spacer(Modifier.width(10.dp))
                                Column {
                                    // A null or blank name shows a dash.
                                    Text(lawyer.full_name?.takeIf { it.isNotBlank() } ?: "—", color = textPrimary, style = MaterialTheme.typography.titleSmall)
                                    // Null specializations give an empty line. For example,
                                    // ["Family", "Tax"] shows "Family, Tax".
                                    Text(lawyer.specializations?.joinToString(", ") ?: "", color = textSecondary, style = MaterialTheme.typography.bodySmall)
                                }
                            }
                        }
                    }
                }

                // Copied into a local val so the null check smart-casts for the lambdas below.
                // Delegated state properties cannot be smart-cast.
                val lawyer = selectedLawyer
                if (lawyer != null) {
                    Spacer(Modifier.height(8.dp))
                    StepLabel(2, 3)
                    Text(stringResource(R.string.ai_connect_step2_title), color = textPrimary, style = MaterialTheme.typography.titleMedium)
                    Text(stringResource(R.string.ai_connect_step2_desc), color = textSecondary, style = MaterialTheme.typography.bodySmall)
                    // Each tap sets callType to "chat", "voice" or "video", and the matching
                    // option gets a check-mark prefix. Picking another lawyer keeps the chosen
                    // call type.
                    listOf(
                        Triple("chat", R.string.connect_type_chat, R.string.connect_type_chat_desc),
                        Triple("voice", R.string.connect_type_voice, R.string.connect_type_voice_desc),
                        Triple("video", R.string.connect_type_video, R.string.connect_type_video_desc)
                    ).forEach { (type, title, desc) ->
                        val label = if (type == callType) "✓ " + stringResource(title) else stringResource(title)
                        CallTypeOption(label, stringResource(desc)) { callType = type }
                    }
                }

                // Copied locally for the same smart-cast reason as lawyer.
                val type = callType
                if (lawyer != null && type != null) {
                    Spacer(Modifier.height(8.dp))
                    StepLabel(3, 3)
                    // The click sets connecting to true before calling onConnectLawyer, which
                    // disables the button against a second tap. lawyer.id!! requires the selected
                    // item to have a non-null id.
                    Button(
                        onClick = {
                            connecting.value = true
                            onConnectLawyer(lawyer.id!!, type, connectingResetAction(connecting))
                        },
                        enabled = !connecting.value,
                        modifier = Modifier.fillMaxWidth(),
                        colors = ButtonDefaults.buttonColors(containerColor = primary)
                    ) { Text(stringResource(R.string.ai_connect_step3_start)) }
                    Text(stringResource(R.string.connect_secure_line), color = textSecondary, style = MaterialTheme.typography.labelSmall)
                }
                Spacer(Modifier.height(24.dp))
            }
        }

        // Declared after the Column in the same Box, so it is drawn on top of the whole page, top
        // bar included.
        if (connecting.value) ConnectingOverlay()
    }
}
