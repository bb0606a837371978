/*
 * Lists the signed-in user's appointments one UTC month at a time, with buttons that step between
 * months. A card opens a detail dialog from which a video or voice meeting starts. CalendarScreen
 * holds the month offset, the loaded items, the loading and failure flags, the error code and a
 * retry counter in remembered state. An effect keyed on the token, the month and the retry counter
 * fetches that month's range and maps each response into an AppointmentItem. Picking a card sets
 * selectedAppointment, which shows the dialog. The voice path goes through startMeetingCall, which
 * fetches meeting credentials, starts MeetingActivity and clears the selection.
 */
package com.privonix.app

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.widget.Toast
import androidx.compose.foundation.BorderStroke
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
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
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
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.privonix.app.ui.components.BottomTabBar
import com.privonix.app.ui.components.SimpleLoadingIndicator
import com.privonix.app.ui.theme.accent
import com.privonix.app.ui.theme.background
import com.privonix.app.ui.theme.border
import com.privonix.app.ui.theme.primary
import com.privonix.app.ui.theme.surfaceAlt
import com.privonix.app.ui.theme.textPrimary
import com.privonix.app.ui.theme.textSecondary
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Each failure shows a toast and returns before launching, leaving the selected appointment set.
 */
private suspend fun startMeetingCall(
    app: PrivonixApp,
    context: Context,
    activity: Activity?,
    apt: AppointmentItem,
    selectedAppointment: MutableState<AppointmentItem?>
) {
    // The token is read at tap time from the token manager, not taken from the screen's
    // composition.
    val token = app.tokenManager.getAccessToken()
    if (token.isNullOrBlank()) {
        Toast.makeText(context, context.getString(R.string.calendar_session_expired), Toast.LENGTH_SHORT).show()
        return
    }
    // The network request runs on the IO dispatcher; toasts and the launch stay on the caller's
    // context.
    val response = withContext(Dispatchers.IO) { requestOpenMeetingToken(token, apt) }
    // Any non-2xx status ends here with the generic error toast, and the dialog stays open.
    if (!response.isSuccessful) {
        Toast.makeText(context, context.getString(R.string.common_error), Toast.LENGTH_SHORT).show()
        return
    }
    val body = response.body()
    if (body == null) {
        Toast.makeText(context, context.getString(R.string.common_error), Toast.LENGTH_SHORT).show()
        return
    }
    // Missing fields become empty strings or 0L, so that the check below can decide whether the
    // call can start.
    val appId = body.app_id ?: ""
    val agoraToken = body.token ?: ""
    val channelName = body.channel_name ?: ""
    val uid = body.uid ?: 0L
    // An empty token or a zero uid is passed through; only a missing app id or channel name stops
    // the call.
    if (appId.isEmpty() || channelName.isEmpty()) {
        Toast.makeText(context, context.getString(R.string.common_error), Toast.LENGTH_SHORT).show()
        return
    }
    // The extras are fixed for this path: a voice call, not a guest, and no guest time limit,
    // since a stored access token was required above.
    val intent = Intent(context, MeetingActivity::class.java).apply {
        putExtra("app_id", appId)
        putExtra("token", agoraToken)
        putExtra("channel_name", channelName)
        putExtra("uid", uid)
        putExtra("call_type", "voice")
        putExtra("appointment_id", apt.id)
        putExtra("is_guest", false)
        putExtra("guest_expires_seconds", 0)
    }
    // The Activity is used when the screen's context is one; otherwise the plain context starts
    // the activity.
    if (activity != null) activity.startActivity(intent) else context.startActivity(intent)
    // The selection is cleared only after a launch, which closes the detail dialog; every early
    // return above keeps it open.
    selectedAppointment.value = null
}

/** Server times are UTC; "yyyy-MM-ddTHH:mm:ss" is read from the start, so a zone suffix or fraction is ignored. */
private fun parseAppointmentDate(iso: String?): java.util.Date? {
    // Null or blank input returns null without parsing.
    if (iso.isNullOrBlank()) return null
    return try {
        // Each call builds its own formatter, so no SimpleDateFormat instance is shared between
        // calls. Any parse failure yields null.
        SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }.parse(iso)
    } catch (_: Exception) { null }
}

/**
 * The output pattern uses the device locale and default time zone, so a UTC time is shown in local
 * time. Unparseable input is returned unchanged, so an empty string renders as empty.
 */
private fun formatAppointmentDate(iso: String, pattern: String): String =
    parseAppointmentDate(iso)?.let { SimpleDateFormat(pattern, Locale.getDefault()).format(it) } ?: iso

/**
 * Shows the signed-in user's appointments month by month (UTC months). Tapping a card opens its
 * detail, from which a video or voice meeting starts.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CalendarScreen(
    onBack: () -> Unit,
    onScheduleAppointment: () -> Unit,
    onBook: () -> Unit,
    onHome: () -> Unit,
    onCases: () -> Unit,
    onLawyers: () -> Unit,
    onCalendar: () -> Unit,
    onProfile: () -> Unit
) {
    val context = LocalContext.current
    val app = context.applicationContext as PrivonixApp
    // This is null when the context is not an Activity, and startMeetingCall then falls back to
    // the context.
    val activity = context as? Activity
    // This is read on every recomposition, so a token that appears or disappears also re-keys the
    // fetch effect below.
    val token = app.tokenManager.getAccessToken()
    val scope = rememberCoroutineScope()
    // 0 is the current month, -1 the one before, and so on.
    var monthOffset by remember { mutableStateOf(0) }
    var appointments by remember { mutableStateOf<List<AppointmentItem>>(emptyList()) }
    var loading by remember { mutableStateOf(true) }
    var failed by remember { mutableStateOf(false) }
    var errorCode by remember { mutableStateOf<Int?>(null) }
    // Raising this counter only serves to restart the fetch effect, which is how the retry button
    // reloads.
    var retryTrigger by remember { mutableStateOf(0) }
    // This is kept as a MutableState rather than a delegated var so that startMeetingCall can
    // clear it from outside.
    val selectedAppointment = remember { mutableStateOf<AppointmentItem?>(null) }

    // The calendar is set to the first of the current UTC month at midnight before the offset is
    // added, so no day overflows. For example, offset -1 in January gives the first of December of
    // the year before, because Calendar rolls the year.
    val periodStart = remember(monthOffset) {
        Calendar.getInstance(TimeZone.getTimeZone("UTC")).apply {
            set(Calendar.DAY_OF_MONTH, 1)
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
            add(Calendar.MONTH, monthOffset)
        }
    }
    val periodLabel = remember(periodStart) {
        // The formatter uses the period's UTC zone so that the label names the same month that is
        // fetched; "LLLL" gives the standalone month name.
        SimpleDateFormat("LLLL yyyy", Locale.getDefault()).apply { timeZone = periodStart.timeZone }.format(periodStart.time)
    }

    // A change of any key cancels the running fetch and starts a new one for the new month or
    // token.
    LaunchedEffect(token, monthOffset, retryTrigger) {
        // The signed-out message is chosen from the token itself; clearing loading here keeps the
        // state consistent with it.
        if (token.isNullOrBlank()) {
            loading = false
            return@LaunchedEffect
        }
        // Loading, failure and error code are reset before each fetch, so the previous error does
        // not show while the new request runs.
        loading = true
        failed = false
        errorCode = null
        // The period runs from the first of the month 00:00:00 to its last second, both included.
        val iso = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }
        // For a period starting on the first at 00:00:00, adding a month and subtracting a second
        // gives the last day of the month at 23:59:59.
        val end = (periodStart.clone() as Calendar).apply { add(Calendar.MONTH, 1); add(Calendar.SECOND, -1) }
        try {
            // Both bounds are sent as UTC strings with a literal Z suffix.
            val res = withContext(Dispatchers.IO) { fetchCalendarAppointments(token, iso.format(periodStart.time), iso.format(end.time)) }
            if (res.isSuccessful) {
                // Appointments without an id cannot be opened or started, so they are left out.
                appointments = (res.body() ?: emptyList()).mapNotNull { a ->
                    AppointmentItem(
                        id = a.id ?: return@mapNotNull null,
                        lawyerName = a.lawyer_name ?: "—",
                        time = formatAppointmentDate(a.appointment_date ?: "", "HH:mm"),
                        area = a.case_title ?: "",
                        category = a.call_type ?: "",
                        appointmentDateIso = a.appointment_date ?: ""
                    )
                }
            } else {
                // The HTTP status is kept so that the error title can show it.
                errorCode = res.code()
                failed = true
            }
        } catch (_: Exception) {
            // An exception leaves errorCode null, so only the generic error title appears.
            failed = true
        }
        // This is reached after success, HTTP failure and exceptions alike. A cancelled run skips
        // it, but the run that replaces it sets loading again.
        loading = false
    }

    Column(modifier = Modifier.fillMaxSize()) {
        TopAppBar(
            title = { Text(stringResource(R.string.calendar_title)) },
            navigationIcon = {
                IconButton(onClick = onBack) {
                    Icon(Icons.Default.ArrowBack, contentDescription = stringResource(R.string.common_back))
                }
            },
            actions = {
                if (!token.isNullOrBlank()) {
                    // The add button appears only when a token exists; without one, the body
                    // offers login instead.
                    IconButton(onClick = onScheduleAppointment) {
                        Icon(Icons.Default.Add, contentDescription = stringResource(R.string.calendar_randevu_olustur))
                    }
                }
            },
            colors = TopAppBarDefaults.topAppBarColors(
                containerColor = background,
                titleContentColor = textPrimary,
                navigationIconContentColor = textPrimary,
                actionIconContentColor = textPrimary
            )
        )
        Box(modifier = Modifier.weight(1f)) {
            when {
                // The branch order gives the signed-out state priority over loading, error, empty
                // and list.
                token.isNullOrBlank() -> CalendarMessage(
                    title = stringResource(R.string.calendar_session_expired),
                    hint = stringResource(R.string.calendar_session_hint),
                    button = stringResource(R.string.auth_login_for_appointment),
                    onClick = onBook
                )
                else -> Column(Modifier.fillMaxSize()) {
                    Row(
                        modifier = Modifier.fillMaxWidth().padding(horizontal = 8.dp),
                        verticalAlignment = Alignment.CenterVertically
                    ) {
                        // Month buttons are disabled while a fetch runs. Each change re-keys
                        // periodStart and restarts the effect.
                        TextButton(onClick = { monthOffset-- }, enabled = !loading) {
                            Text(stringResource(R.string.calendar_prev), color = primary)
                        }
                        Text(
                            text = periodLabel,
                            modifier = Modifier.weight(1f),
                            color = textPrimary,
                            textAlign = TextAlign.Center,
                            style = MaterialTheme.typography.titleMedium
                        )
                        TextButton(onClick = { monthOffset++ }, enabled = !loading) {
                            Text(stringResource(R.string.calendar_next), color = primary)
                        }
                    }
                    Box(Modifier.weight(1f)) {
                        when {
                            loading -> Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                                SimpleLoadingIndicator(color = primary)
                            }
                            // An HTTP failure shows its status code in the title, while an
                            // exception shows the generic error.
                            failed -> CalendarMessage(
                                title = errorCode?.let { stringResource(R.string.calendar_error_code, it) }
                                    ?: stringResource(R.string.common_error),
                                hint = stringResource(R.string.calendar_error_hint),
                                button = stringResource(R.string.common_retry),
                                onClick = { retryTrigger++ }
                            )
                            // A successful but empty month offers to schedule an appointment
                            // instead of showing a list.
                            appointments.isEmpty() -> CalendarMessage(
                                title = stringResource(R.string.calendar_empty),
                                hint = null,
                                button = stringResource(R.string.calendar_randevu_olustur),
                                onClick = onScheduleAppointment
                            )
                            else -> LazyColumn(
                                modifier = Modifier.fillMaxSize(),
                                contentPadding = PaddingValues(16.dp),
                                verticalArrangement = Arrangement.spacedBy(12.dp)
                            ) {
                                // Ids act as the lazy list keys, so they must be distinct within a
                                // month's list; entries without an id were dropped during mapping.
                                items(appointments, key = { it.id }) { apt ->
                                    AppointmentCard(apt, onClick = { selectedAppointment.value = apt })
                                }
                            }
                        }
                    }
                }
            }
        }
        // The screen's onCases and onLawyers callbacks are passed to the tab bar's documents and
        // centre slots.
        BottomTabBar(
            onHome = onHome,
            onDocuments = onCases,
            onCenter = onLawyers,
            onCalendar = onCalendar,
            onProfile = onProfile,
            currentTab = "calendar"
        )
    }

    // The dialog is shown while an appointment is selected. The start actions run in the screen's
    // scope, so leaving the screen cancels a pending call setup.
    selectedAppointment.value?.let { apt ->
        AppointmentDetailModal(
            apt = apt,
            onDismiss = { selectedAppointment.value = null },
            onStartVideo = { scope.launch { joinAppointmentVideoCall(app, context, activity, apt, selectedAppointment) } },
            onStartVoice = { scope.launch { startMeetingCall(app, context, activity, apt, selectedAppointment) } }
        )
    }
}

/** A centred title, optional hint and one button: used for the signed-out, error and empty states. */
@Composable
private fun CalendarMessage(title: String, hint: String?, button: String, onClick: () -> Unit) {
    // This fills the available area and centres a title, an optional hint and one action button.
    Box(Modifier.fillMaxSize().padding(24.dp), contentAlignment = Alignment.Center) {
        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            Text(title, color = textPrimary, textAlign = TextAlign.Center, style = MaterialTheme.typography.titleMedium)
            if (hint != null) {
                Spacer(Modifier.height(8.dp))
                Text(hint, color = textSecondary, textAlign = TextAlign.Center, style = MaterialTheme.typography.bodySmall)
            }
            Spacer(Modifier.height(20.dp))
            Button(onClick = onClick) { Text(button) }
        }
    }
}

/**
 * Both the whole card and its entry button call the same onClick, which selects the appointment.
 */
@Composable
private fun AppointmentCard(apt: AppointmentItem, onClick: () -> Unit) {
    Surface(
        modifier = Modifier.fillMaxWidth().clickable(onClick = onClick),
        shape = RoundedCornerShape(16.dp),
        color = surfaceAlt.copy(alpha = 0.9f),
        border = BorderStroke(1.dp, border)
    ) {
        Row(Modifier.padding(16.dp), verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text(apt.lawyerName, color = textPrimary, style = MaterialTheme.typography.titleSmall)
                Text(
                    "${formatAppointmentDate(apt.appointmentDateIso, "d MMM yyyy")} · ${apt.time}",
                    color = textSecondary,
                    style = MaterialTheme.typography.bodySmall
                )
                // The case title line is left out when the appointment has none.
                if (apt.area.isNotEmpty()) Text(apt.area, color = textSecondary, style = MaterialTheme.typography.bodySmall)
            }
            Column(horizontalAlignment = Alignment.End) {
                Text(apt.category, color = accent, style = MaterialTheme.typography.labelMedium)
                TextButton(onClick = onClick) { Text(stringResource(R.string.calendar_card_entry), color = primary) }
            }
        }
    }
}

/**
 * Only dismissal and the close button act through onDismiss; the meeting buttons leave the
 * selection in place, so clearing it is up to the started action.
 */
@Composable
private fun AppointmentDetailModal(
    apt: AppointmentItem,
    onDismiss: () -> Unit,
    onStartVideo: () -> Unit,
    onStartVoice: () -> Unit
) {
    AlertDialog(
        onDismissRequest = AppointmentDetailModalDismissAction(onDismiss),
        title = { Text(stringResource(R.string.calendar_detail_title), color = textPrimary) },
        text = {
            Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
                AppointmentDetailRow(stringResource(R.string.calendar_detail_lawyer), apt.lawyerName)
                AppointmentDetailRow(stringResource(R.string.calendar_detail_date), formatAppointmentDate(apt.appointmentDateIso, "d MMM yyyy"))
                AppointmentDetailRow(stringResource(R.string.calendar_detail_time), apt.time)
                AppointmentDetailRow(stringResource(R.string.calendar_detail_type), apt.category)
                // An empty case title is shown as a dash so that the row is never blank.
                AppointmentDetailRow(stringResource(R.string.calendar_detail_case), apt.area.ifEmpty { "—" })
            }
        },
        confirmButton = {
            Row {
                TextButton(onClick = onStartVideo) { Text(stringResource(R.string.calendar_start_video), color = primary) }
                TextButton(onClick = onStartVoice) { Text(stringResource(R.string.calendar_start_voice), color = primary) }
            }
        },
        dismissButton = {
            TextButton(onClick = AppointmentDetailModalDismissAction(onDismiss)) {
                Text(stringResource(R.string.calendar_detail_close), color = textSecondary)
            }
        },
        containerColor = surfaceAlt
    )
}

/**
 * The label is drawn above its value as a small secondary line.
 */
@Composable
private fun AppointmentDetailRow(label: String, value: String) {
    Column {
        Text(label, color = textSecondary, style = MaterialTheme.typography.labelSmall)
        Text(value, color = textPrimary, style = MaterialTheme.typography.bodyMedium)
    }
}
