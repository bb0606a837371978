/*
 * Shows the lawyers who are online, lets the user pick one, and books an appointment with that
 * lawyer for the next day at 10:00 UTC. A small helper pulls a readable message out of server
 * error bodies. The screen keeps all its state in remembered values. One effect loads the lawyer
 * list and runs again on Retry, a second loads the credit balance, and a when chain picks the
 * loading, error, empty, created or list content. Tapping a card opens a confirm dialog whose
 * create call writes into the same error fields as the list load, so one error view with Retry
 * serves both.
 */
package com.privonix.app

import android.content.Context
import android.util.Log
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
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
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
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.privonix.app.data.api.AppointmentRequest
import com.privonix.app.data.api.LawyerListItem
import com.privonix.app.data.api.RetrofitModule
import com.privonix.app.ui.components.SimpleLoadingIndicator
import com.privonix.app.ui.theme.accentGold
import com.privonix.app.ui.theme.border
import com.privonix.app.ui.theme.background
import com.privonix.app.ui.theme.error
import com.privonix.app.ui.theme.primary
import com.privonix.app.ui.theme.surfaceAlt
import com.privonix.app.ui.theme.textPrimary
import com.privonix.app.ui.theme.textSecondary
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

/**
 * Extracts the "detail" message from a JSON error body.
 * Returns null for blank or HTML bodies and for bodies that cannot be parsed.
 */
internal fun parseDetailFromErrorBody(errBody: String?): String? {
    // Null, empty and whitespace-only bodies stop here, so Gson never sees them.
    if (errBody.isNullOrBlank()) return null
    val trimmed = errBody.trimStart()
    // The HTML check looks at the trimmed start for a leading tag and at the whole body for an
    // html tag placed after other text.
    if (trimmed.startsWith("<") || errBody.contains("<html", ignoreCase = true)) return null
    return try {
        // Any parse failure lands in the catch below and yields null rather than throwing to the
        // caller.
        val obj = Gson().fromJson(errBody, JsonObject::class.java) ?: return null
        // A body without a detail key yields null, so callers fall back to their generic message.
        val detail = obj.get("detail") ?: return null
        when {
            // A string detail such as {"detail":"Not found"} gives Not found; an object or array
            // detail is returned as its JSON text, cut to 120 characters.
            detail.isJsonPrimitive -> detail.asString
            else -> detail.toString().take(120)
        }
    } catch (_: Exception) { null }
}

/**
 * Takes onBack from the top bar and onLoginRequired, which is called when the composed token is
 * blank and when the token re-read at confirm time is blank.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ScheduleAppointmentScreen(
    onBack: () -> Unit,
    onLoginRequired: () -> Unit = {}
) {
    val context = LocalContext.current
    // This cast requires the application class to be PrivonixApp, otherwise it throws
    // ClassCastException.
    val app = context.applicationContext as PrivonixApp
    // The token is read again on every recomposition, and both effects below use it as a key.
    val token = app.tokenManager.getAccessToken()
    // Holds the last successful lawyer list; a failed load does not clear it.
    val lawyers = remember { mutableStateOf<List<LawyerListItem>>(emptyList()) }
    val loading = remember { mutableStateOf(true) }
    val errorMessage = remember { mutableStateOf<String?>(null) }
    // The HTTP status of the last failure, or null when the failure was an exception with no
    // response.
    val errorCode = remember { mutableStateOf<Int?>(null) }
    // Up to 250 characters of the raw error body or exception message, shown under the error text.
    val errorEvidence = remember { mutableStateOf<String?>(null) }
    // Non-null while the booking dialog is open; setting it to null closes the dialog.
    val selectedLawyer = remember { mutableStateOf<LawyerListItem?>(null) }
    // True while the create request runs; it swaps the confirm button for a spinner and blocks
    // dismissal.
    val creating = remember { mutableStateOf(false) }
    val created = remember { mutableStateOf(false) }
    // Stays null until the balance call succeeds, and the credits row is hidden while it is null.
    val credits = remember { mutableStateOf<Int?>(null) }
    // Incrementing this (Retry) runs the load effect again
    val reload = remember { mutableStateOf(0) }
    val scope = rememberCoroutineScope()

    // This effect restarts whenever the token value changes or Retry is tapped. A null or blank
    // token ends loading, leaves the list empty and hands control to the login callback.
    LaunchedEffect(token, reload.value) {
        // Returning here skips the request and leaves any previous list and errors untouched.
        if (token.isNullOrBlank()) {
            loading.value = false
            onLoginRequired()
            return@LaunchedEffect
        }
        // Old error fields are cleared before each load so a stale message cannot outlive a
        // successful retry.
        loading.value = true
        errorMessage.value = null
        errorCode.value = null
        errorEvidence.value = null
        try {
            // The network call runs on the IO dispatcher, and the state writes after it run back
            // in the effect's context.
            val res = withContext(Dispatchers.IO) { RetrofitModule.userDashboardApi.getLawyersOnline() }
            if (res.isSuccessful) {
                // A successful response with no body counts as an empty list, which shows the
                // empty message.
                lawyers.value = res.body() ?: emptyList()
            } else {
                errorCode.value = res.code()
                // The error body is read once, cut to 250 characters, and reused for both the log
                // and the on-screen evidence.
                val body = res.errorBody()?.string()?.take(250)
                errorEvidence.value = body
                Log.e("ScheduleAppointment", "getLawyersOnline failed: code=${res.code()}, body=$body")
                errorMessage.value = context.getString(R.string.common_error)
            }
        } catch (e: Exception) {
            // Cancellation is rethrown so a restart of the effect or leaving the screen does not
            // show as a load error.
            if (e is CancellationException) throw e
            Log.e("ScheduleAppointment", "getLawyersOnline exception", e)
            errorEvidence.value = e.message?.take(250) ?: e.toString().take(250)
            errorMessage.value = e.message ?: context.getString(R.string.common_error)
        }
        // This is reached after success and after a handled failure; a cancelled run skips it, and
        // the restarted run sets loading again itself.
        loading.value = false
    }

    // The balance is keyed only on the token, so Retry does not fetch it again. Any failure is
    // ignored and leaves credits null.
    LaunchedEffect(token) {
        if (token.isNullOrBlank()) return@LaunchedEffect
        try {
            val r = withContext(Dispatchers.IO) { RetrofitModule.userDashboardApi.getPaymentBalance("Bearer $token") }
            // A successful reply with no body or no credit count shows a balance of 0.
            if (r.isSuccessful) credits.value = r.body()?.credits ?: 0
        } catch (_: Exception) {}
    }

    Column(Modifier.fillMaxSize()) {
        TopAppBar(
            title = { Text(stringResource(R.string.home_randevu_olustur)) },
            navigationIcon = {
                IconButton(onClick = onBack) {
                    Icon(Icons.Default.ArrowBack, contentDescription = stringResource(R.string.common_back))
                }
            },
            colors = TopAppBarDefaults.topAppBarColors(containerColor = background, titleContentColor = textPrimary)
        )
        // Branches are tested in order: loading, then error unless an appointment was created,
        // then an empty list, then created, then the list. After a successful booking with lawyers
        // loaded, the created message replaces the list.
        when {
            loading.value -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                SimpleLoadingIndicator(color = primary)
            }
            errorMessage.value != null && !created.value -> Box(Modifier.fillMaxSize().padding(24.dp), contentAlignment = Alignment.Center) {
                Column(Modifier.fillMaxWidth(), horizontalAlignment = Alignment.CenterHorizontally) {
                    // The branch condition has already checked that the message is non-null.
                    Text(text = errorMessage.value!!, color = error, style = MaterialTheme.typography.titleSmall)
                    // The code line appears only for HTTP failures, since exception paths leave
                    // the code null.
                    errorCode.value?.let { code ->
                        Spacer(Modifier.height(8.dp))
                        Text(text = stringResource(R.string.schedule_error_code, code), color = textSecondary, style = MaterialTheme.typography.labelMedium)
                    }
                    // Blank evidence is skipped, so an empty error body adds no label.
                    errorEvidence.value?.takeIf { it.isNotBlank() }?.let { evidence ->
                        Spacer(Modifier.height(6.dp))
                        Text(text = stringResource(R.string.schedule_error_evidence), color = textSecondary, style = MaterialTheme.typography.labelSmall)
                        Text(text = evidence, color = textSecondary, style = MaterialTheme.typography.bodySmall, maxLines = 5, modifier = Modifier.padding(top = 2.dp))
                    }
                    Spacer(Modifier.height(20.dp))
                    // Clearing the three error fields falls through to the list or empty branch,
                    // and the load effect runs again.
                    TextButton(onClick = { errorMessage.value = null; errorCode.value = null; errorEvidence.value = null; reload.value++ }) { Text(stringResource(R.string.common_retry)) }
                }
            }
            // This branch also covers a token that was blank at load time, because the list then
            // stays empty.
            lawyers.value.isEmpty() -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Text(text = stringResource(R.string.online_lawyers_empty), color = textSecondary)
            }
            created.value -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Text(text = stringResource(R.string.schedule_created), color = primary)
            }
            else -> LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp)
            ) {
                if (credits.value != null) item(key = "credits") {
                    // The value is read again inside the item, and the item draws nothing if it
                    // has turned null since the check above.
                    val n = credits.value ?: return@item
                    Surface(
                        modifier = Modifier.fillMaxWidth(),
                        shape = RoundedCornerShape(12.dp),
                        color = surfaceAlt.copy(alpha = 0.8f),
                        border = BorderStroke(1.dp, border)
                    ) {
                        Text(
                            text = stringResource(R.string.schedule_credits_balance, n),
                            modifier = Modifier.padding(horizontal = 14.dp, vertical = 10.dp),
                            color = textPrimary,
                            style = MaterialTheme.typography.labelMedium
                        )
                    }
                }
                // The lawyer id is the item key, and hashCode stands in when the id is null.
                items(lawyers.value, key = { it.id ?: it.hashCode() }) { lawyer ->
                    ScheduleLawyerCard(
                        name = lawyer.full_name ?: "—",
                        specializations = lawyer.specializations?.joinToString(", ") ?: "",
                        rating = lawyer.rating,
                        onClick = { selectedLawyer.value = lawyer }
                    )
                }
            }
        }
    }

    // The dialog is composed outside the Column, so it appears over whichever branch is showing.
    selectedLawyer.value?.let { lawyer ->
        AlertDialog(
            onDismissRequest = { if (!creating.value) selectedLawyer.value = null },
            title = { Text(stringResource(R.string.lawyer_detail_dialog_book_title)) },
            text = {
                Text(
                    text = "${lawyer.full_name ?: ""}. ${stringResource(R.string.schedule_book_question)}"
                )
            },
            confirmButton = {
                if (creating.value) {
                    // The spinner replaces the confirm button, so a second tap cannot start a
                    // second request.
                    SimpleLoadingIndicator(color = primary, modifier = Modifier.size(24.dp))
                } else {
                    // The confirm step checks the lawyer id, then the token, then builds the time.
                    // In the UTC calendar it adds one day and sets 10:00:00.000, so a tap at 23:30
                    // UTC books 10:00 UTC on the next calendar day. The time is sent as
                    // yyyy-MM-ddT10:00:00Z.
                    Button(onClick = {
                        val lawyerId = lawyer.id
                        if (lawyerId.isNullOrBlank()) {
                            // A lawyer with no id closes the dialog and shows the generic error
                            // view instead of sending a request.
                            errorMessage.value = context.getString(R.string.common_error)
                            selectedLawyer.value = null
                            return@Button
                        }
                        if (token.isNullOrBlank()) { onLoginRequired(); return@Button }
                        creating.value = true
                        // Appointment time: tomorrow 10:00 UTC, ISO with Z
                        val cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
                        cal.add(Calendar.DAY_OF_MONTH, 1)
                        cal.set(Calendar.HOUR_OF_DAY, 10)
                        cal.set(Calendar.MINUTE, 0)
                        cal.set(Calendar.SECOND, 0)
                        cal.set(Calendar.MILLISECOND, 0)
                        val iso = String.format(Locale.US, "%tFT%tH:%tM:%tS", cal, cal, cal, cal) + "Z"
                        scope.launch {
                            // The token is read again at confirm time instead of reusing the
                            // composed value.
                            val currentToken = app.tokenManager.getAccessToken()
                            if (currentToken.isNullOrBlank()) {
                                creating.value = false
                                onLoginRequired()
                                return@launch
                            }
                            try {
                                // The request carries the lawyer id and the ISO time built above,
                                // with the token as a Bearer header.
                                val res = withContext(Dispatchers.IO) { RetrofitModule.userDashboardApi.createAppointment("Bearer $currentToken", AppointmentRequest(lawyer_id = lawyerId, appointment_date = iso)) }
                                // Success sets created and closes the dialog; the when chain then
                                // shows the created message if lawyers are loaded.
                                if (res.isSuccessful) { created.value = true; selectedLawyer.value = null }
                                else {
                                    // A response with no error body gives an empty string, which
                                    // the checks below treat as no match.
                                    val errBody = res.errorBody()?.string() ?: ""
                                    val code = res.code()
                                    errorCode.value = code
                                    errorEvidence.value = errBody.take(250)
                                    Log.e("ScheduleAppointment", "createAppointment failed: code=$code, body=$errBody")
                                    errorMessage.value = when {
                                        // A 400 response whose body contains either marker text
                                        // maps to the insufficient-credits message. Any other
                                        // failure uses the server's detail text, or the generic
                                        // error when none can be parsed.
                                        code == 400 && (errBody.contains("Insufficient credits", ignoreCase = true) || errBody.contains("Yetersiz", ignoreCase = true)) ->
                                            context.getString(R.string.schedule_insufficient_credits)
                                        else -> parseDetailFromErrorBody(errBody) ?: context.getString(R.string.common_error)
                                    }
                                    // The dialog closes on failure so the error view, with its
                                    // Retry, becomes visible.
                                    selectedLawyer.value = null
                                }
                            } catch (e: Exception) {
                                Log.e("ScheduleAppointment", "createAppointment exception", e)
                                // The code is cleared because an exception has no HTTP status, and
                                // a stale code from an earlier failure would be shown otherwise.
                                errorCode.value = null
                                errorEvidence.value = e.message?.take(250) ?: e.toString().take(250)
                                errorMessage.value = e.message ?: context.getString(R.string.common_error)
                                selectedLawyer.value = null
                            }
                            // The flag is reset after both success and failure, which makes the
                            // dialog dismissable again.
                            creating.value = false
                        }
                    }) { Text(stringResource(R.string.schedule_confirm)) }
                }
            },
            dismissButton = { TextButton(onClick = { selectedLawyer.value = null }) { Text(stringResource(R.string.common_cancel)) } }
        )
    }
}

/**
 * Draws one clickable lawyer row: a circle with the first letter of the name, the name and
 * specialization text, and an optional rating on the right.
 */
@Composable
fun ScheduleLawyerCard(
    name: String,
    specializations: String,
    rating: Double?,
    onClick: () -> Unit
) {
    // The whole card is the click target, so a tap anywhere on it opens the booking dialog.
    Surface(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick),
        shape = RoundedCornerShape(16.dp),
        color = surfaceAlt.copy(alpha = 0.8f),
        border = BorderStroke(1.dp, border)
    ) {
        Row(
            Modifier
                .padding(16.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Box(
                Modifier
                    .size(48.dp)
                    .clip(CircleShape)
                    .background(primary.copy(alpha = 0.35f)),
                contentAlignment = Alignment.Center
            ) {
                // The initial is the name's first character uppercased, so the caller's dash
                // placeholder for a missing name shows a dash, and an empty name leaves the circle
                // blank.
                Text(
                    text = name.take(1).uppercase(),
                    color = textPrimary,
                    style = MaterialTheme.typography.titleMedium
                )
            }
            Spacer(Modifier.width(12.dp))
            // The weight lets the text column take the remaining width and pushes the rating to
            // the right edge.
            Column(Modifier.weight(1f)) {
                Text(text = name, color = textPrimary, style = MaterialTheme.typography.titleSmall)
                // An empty specialization string shows a dash instead of a blank line.
                Text(
                    text = specializations.ifEmpty { "—" },
                    color = textSecondary,
                    style = MaterialTheme.typography.bodySmall
                )
            }
            // A rating of 4.66 shows as ★ 4.7. The format uses the default locale, so some locales
            // show a comma as the decimal separator.
            if (rating != null) {
                Text(
                    text = "★ %.1f".format(rating),
                    color = accentGold,
                    style = MaterialTheme.typography.labelMedium
                )
            }
        }
    }
}
