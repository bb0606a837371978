/*
 * Loads the profile with the stored access token as a Bearer header, then the credits balance, in
 * an effect keyed on retryTrigger. The results set state that picks one of four displays in a
 * fixed priority: session expired, loading, error, profile. Editing copies the profile into five
 * text buffers through startEdit, and save sends them and replaces the profile with the server's
 * copy. A 401 from either the load or the save sets sessionExpired, which outranks every other
 * display. Logout and sign-in both run onLogout.
 */
package com.privonix.app

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.privonix.app.data.api.AuthUpdateProfileRequest
import com.privonix.app.data.api.ProfileResponse
import com.privonix.app.data.api.RetrofitModule
import com.privonix.app.data.api.toProfileResponse
import com.privonix.app.ui.components.BottomTabBar
import com.privonix.app.ui.components.SimpleLoadingIndicator
import com.privonix.app.ui.theme.border
import com.privonix.app.ui.theme.error as errorColor
import com.privonix.app.ui.theme.primary
import com.privonix.app.ui.theme.success
import com.privonix.app.ui.theme.surfaceAlt
import com.privonix.app.ui.theme.textPrimary
import com.privonix.app.ui.theme.textSecondary
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The signed-in user's profile (AuthApi) and credits balance (dashboard). With no token, or when
 * the server answers 401, it shows profile_session_expired with a sign-in button, which runs
 * onLogout. The tab bar's home tab is onChatClick, its centre button onLegalChatClick.
 */
@Composable
fun ProfileScreen(
    onLawyersClick: () -> Unit,
    onLogout: () -> Unit,
    onChatClick: () -> Unit,
    onDocumentsClick: () -> Unit,
    onLegalChatClick: () -> Unit,
    onCalendarClick: () -> Unit,
    onProfileClick: () -> Unit
) {
    val context = LocalContext.current
    // Read on every composition; the load effect and save use the token of the composition that
    // launched them.
    val token = (context.applicationContext as PrivonixApp).tokenManager.getAccessToken()
    val scope = rememberCoroutineScope()
    var profile by remember { mutableStateOf<ProfileResponse?>(null) }
    var credits by remember { mutableStateOf<Int?>(null) }
    var loading by remember { mutableStateOf(true) }
    // Starts true when there is no token, so the sign-in prompt shows at once, even though loading
    // also stays true.
    var sessionExpired by remember { mutableStateOf(token.isNullOrBlank()) }
    // A string resource id: profile_load_failed or profile_server_404.
    var loadError by remember { mutableStateOf<Int?>(null) }
    // Key of the load effect; each increment reloads.
    var retryTrigger by remember { mutableStateOf(0) }
    var editing by remember { mutableStateOf(false) }
    // Feedback from the last save, whether success or error; startEdit clears it.
    var message by remember { mutableStateOf<String?>(null) }
    // Edit buffers; only startEdit fills them, and save sends them as they stand.
    var fullName by remember { mutableStateOf("") }
    var phone by remember { mutableStateOf("") }
    var jurisdiction by remember { mutableStateOf("") }
    var language by remember { mutableStateOf("") }
    var timezone by remember { mutableStateOf("") }

    // Runs on the first composition and again on each retry.
    LaunchedEffect(retryTrigger) {
        // Without a token nothing is requested and loading is never cleared, but the
        // session-expired branch is drawn first, so the spinner never shows.
        if (token.isNullOrBlank()) return@LaunchedEffect
        // Reset before each request, so a retry shows the spinner and the earlier error goes away.
        loading = true
        loadError = null
        try {
            val res = withContext(Dispatchers.IO) { RetrofitModule.authApi.getProfile("Bearer $token") }
            // Read before the status is checked; on an error response body() gives null, so user
            // is null too.
            val user = res.body()?.user
            // 401 is tested first, so an expired session never shows as a load error, and 404 gets
            // its own message before the generic failure.
            when {
                res.code() == 401 -> sessionExpired = true
                res.code() == 404 -> loadError = R.string.profile_server_404
                // A 2xx answer without a user object is treated as a failed load.
                !res.isSuccessful || user == null -> loadError = R.string.profile_load_failed
                else -> {
                    profile = user.toProfileResponse()
                    // The balance is shown only when it loads; the profile does not depend on it.
                    credits = try {
                        // Any failure of the balance request leaves credits null, and the credits
                        // card then shows only its title.
                        withContext(Dispatchers.IO) { RetrofitModule.userDashboardApi.getPaymentBalance("Bearer $token") }.body()?.credits
                    } catch (_: Exception) { null }
                }
            }
        } catch (_: Exception) {
            // Thrown errors, network failures included, show the generic load error with retry.
            loadError = R.string.profile_load_failed
        }
        // Reached after every request outcome; only the no-token return skips it.
        loading = false
    }

    fun startEdit(p: ProfileResponse) {
        // Missing fields become empty strings, so saving an untouched form sends "" where the
        // profile had null.
        fullName = p.full_name.orEmpty()
        phone = p.phone.orEmpty()
        jurisdiction = p.jurisdiction.orEmpty()
        language = p.language_preference.orEmpty()
        timezone = p.timezone.orEmpty()
        message = null
        editing = true
    }

    fun save() {
        // Runs in the composition's scope, so leaving the screen cancels a save that is still in
        // flight.
        scope.launch {
            try {
                val res = withContext(Dispatchers.IO) {
                    // All five fields are sent on every save, including unchanged or empty ones.
                    RetrofitModule.authApi.updateProfile(
                        "Bearer $token",
                        AuthUpdateProfileRequest(fullName, phone, jurisdiction, language, timezone)
                    )
                }
                val user = res.body()?.user
                when {
                    // Sets the session-expired flag, which hides the form; the typed values are
                    // kept only in the buffers.
                    res.code() == 401 -> sessionExpired = true
                    res.isSuccessful && user != null -> {
                        // The profile is replaced with the server's answer, not with the typed
                        // values, so anything the server normalises shows at once.
                        profile = user.toProfileResponse()
                        editing = false
                        message = context.getString(R.string.profile_updated)
                    }
                    else -> message = parseDetailFromErrorBody(res.errorBody()?.string()) ?: context.getString(R.string.common_error)
                }
            } catch (_: Exception) {
                message = context.getString(R.string.common_error)
            }
        }
    }

    Column(modifier = Modifier.fillMaxSize()) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(8.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The back arrow runs onLawyersClick, not a plain back navigation.
            IconButton(onClick = onLawyersClick) {
                Icon(Icons.Default.ArrowBack, contentDescription = stringResource(R.string.common_back), tint = textPrimary)
            }
            Text(
                stringResource(R.string.profile_title),
                color = textPrimary,
                style = MaterialTheme.typography.titleLarge,
                fontWeight = FontWeight.Bold
            )
        }
        // weight(1f) keeps the tab bar pinned to the bottom whatever the content height.
        Box(modifier = Modifier.weight(1f).fillMaxWidth(), contentAlignment = Alignment.Center) {
            // A local val, so the delegated state can be treated as non-null in the branches
            // below.
            val p = profile
            when {
                sessionExpired -> Column(horizontalAlignment = Alignment.CenterHorizontally, modifier = Modifier.padding(24.dp)) {
                    Text(stringResource(R.string.profile_session_expired), color = textPrimary, textAlign = TextAlign.Center)
                    Button(onClick = onLogout, colors = ButtonDefaults.buttonColors(containerColor = primary)) {
                        Text(stringResource(R.string.profile_sign_in))
                    }
                }
                loading -> SimpleLoadingIndicator(primary)
                // Also catches a missing profile with no error set, which then falls back to the
                // generic load-failed text.
                loadError != null || p == null -> Column(horizontalAlignment = Alignment.CenterHorizontally, modifier = Modifier.padding(24.dp)) {
                    Text(stringResource(loadError ?: R.string.profile_load_failed), color = errorColor, textAlign = TextAlign.Center)
                    OutlinedButton(onClick = { retryTrigger++ }) { Text(stringResource(R.string.profile_retry), color = primary) }
                }
                else -> Column(
                    modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp),
                    verticalArrangement = Arrangement.spacedBy(12.dp)
                ) {
                    Text(p.full_name.orEmpty(), color = textPrimary, style = MaterialTheme.typography.headlineSmall, fontWeight = FontWeight.Bold)
                    Text(p.email.orEmpty(), color = textSecondary)
                    Text(stringResource(R.string.profile_member_badge), color = primary)
                    ProfileCard {
                        Text(stringResource(R.string.profile_credits_title), color = textSecondary)
                        // The balance line appears only after credits loads; the value is passed
                        // as the format argument of the string.
                        credits?.let { Text(stringResource(R.string.profile_credits_balance, it), color = textPrimary, fontWeight = FontWeight.Bold) }
                    }
                    ProfileCard {
                        Text(stringResource(R.string.profile_personal_info), color = textPrimary, fontWeight = FontWeight.Bold)
                        if (editing) {
                            ProfileField(R.string.profile_name, fullName) { fullName = it }
                            ProfileField(R.string.profile_phone, phone) { phone = it }
                            ProfileField(R.string.profile_jurisdiction, jurisdiction) { jurisdiction = it }
                            ProfileField(R.string.profile_language_preference, language) { language = it }
                            ProfileField(R.string.profile_timezone, timezone) { timezone = it }
                            Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                                Button(onClick = { save() }, colors = ButtonDefaults.buttonColors(containerColor = primary)) {
                                    Text(stringResource(R.string.profile_save))
                                }
                                // Cancel only leaves edit mode; the buffers keep the typed text
                                // until the next startEdit overwrites them.
                                OutlinedButton(onClick = { editing = false }) { Text(stringResource(R.string.profile_cancel), color = textSecondary) }
                            }
                        } else {
                            ProfileRow(R.string.profile_name, p.full_name)
                            ProfileRow(R.string.profile_email, p.email)
                            ProfileRow(R.string.profile_phone, p.phone)
                            ProfileRow(R.string.profile_jurisdiction, p.jurisdiction)
                            ProfileRow(R.string.profile_language_preference, p.language_preference)
                            ProfileRow(R.string.profile_timezone, p.timezone)
                            // Fills the form from the profile as it is shown now.
                            OutlinedButton(onClick = { startEdit(p) }) { Text(stringResource(R.string.profile_edit), color = primary) }
                        }
                    }
                    message?.let { Text(it, color = success) }
                    // Logging out uses the same callback as the sign-in button of the
                    // expired-session state.
                    Button(
                        onClick = onLogout,
                        modifier = Modifier.fillMaxWidth(),
                        colors = ButtonDefaults.buttonColors(containerColor = errorColor)
                    ) {
                        Text(stringResource(R.string.profile_logout))
                    }
                }
            }
        }
        // Marks the profile tab as current; each tab runs its own callback.
        BottomTabBar(
            onHome = onChatClick,
            onDocuments = onDocumentsClick,
            onCenter = onLegalChatClick,
            onCalendar = onCalendarClick,
            onProfile = onProfileClick,
            currentTab = "profile"
        )
    }
}

/**
 * Rounded, padded container whose children are spaced 8 dp apart.
 */
@Composable
private fun ProfileCard(content: @Composable () -> Unit) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(16.dp))
            .background(surfaceAlt)
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp)
    ) { content() }
}

/**
 * Label on the left, value on the right; a null value shows as empty.
 */
@Composable
private fun ProfileRow(label: Int, value: String?) {
    Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
        Text(stringResource(label), color = textSecondary)
        Text(value.orEmpty(), color = textPrimary)
    }
}

/**
 * A single-line field that reports every keystroke to onChange; the caller holds the text.
 */
@Composable
private fun ProfileField(label: Int, value: String, onChange: (String) -> Unit) {
    OutlinedTextField(
        value = value,
        onValueChange = onChange,
        label = { Text(stringResource(label)) },
        singleLine = true,
        modifier = Modifier.fillMaxWidth(),
        colors = OutlinedTextFieldDefaults.colors(
            unfocusedTextColor = textPrimary, focusedTextColor = textPrimary, unfocusedBorderColor = border
        )
    )
}
