/*
 * Shows a single form that switches between signing in and registering, and submits it through
 * RetrofitModule.authApi. submit raises loading, then runs the request on the IO dispatcher inside
 * the composition's coroutine scope. It folds the outcome into one nullable message stored in
 * error. Only after that message is set does loading clear, and onSuccess runs only when the
 * message is null. While loading, a spinner replaces both buttons, so a second request or a mode
 * switch cannot start until the first one finishes.
 */
package com.privonix.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.OutlinedTextFieldDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import com.privonix.app.data.api.LoginRequest
import com.privonix.app.data.api.RegisterRequest
import com.privonix.app.data.api.RetrofitModule
import com.privonix.app.ui.components.SimpleLoadingIndicator
import com.privonix.app.ui.theme.border
import com.privonix.app.ui.theme.error as errorColor
import com.privonix.app.ui.theme.primary
import com.privonix.app.ui.theme.surfaceAlt
import com.privonix.app.ui.theme.textPrimary
import com.privonix.app.ui.theme.textSecondary
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Sign in with email and password, or register with full name, email and password. On success the
 * tokens are stored through TokenManager and onSuccess runs; a refused request shows the server's
 * `detail` (or common_error) and stores nothing.
 */
@Composable
fun LoginScreen(redirectAfterLogin: String?, onSuccess: () -> Unit) {
    val context = LocalContext.current
    // The cast requires the application class to be PrivonixApp, and any other class throws
    // ClassCastException.
    val tokenManager = (context.applicationContext as PrivonixApp).tokenManager
    val scope = rememberCoroutineScope()
    var register by remember { mutableStateOf(false) }
    var fullName by remember { mutableStateOf("") }
    var email by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    var loading by remember { mutableStateOf(false) }
    var error by remember { mutableStateOf<String?>(null) }
    // These colors are built once per composition and shared by all three fields. The focused
    // container and focused border use the defaults.
    val fieldColors = OutlinedTextFieldDefaults.colors(
        unfocusedTextColor = textPrimary, focusedTextColor = textPrimary,
        unfocusedContainerColor = surfaceAlt, unfocusedBorderColor = border
    )

    fun submit() {
        // Both are set before launch so the spinner appears and any old message disappears at
        // once.
        loading = true
        error = null
        scope.launch {
            // null when signed in, else the message to show.
            error = try {
                withContext(Dispatchers.IO) {
                    val res = if (register) {
                        // Email and name are trimmed, but the password is sent exactly as typed,
                        // so leading or trailing spaces stay part of it.
                        RetrofitModule.authApi.register(RegisterRequest(email.trim(), password, fullName.trim()))
                    } else {
                        RetrofitModule.authApi.login(LoginRequest(email.trim(), password))
                    }
                    // Retrofit's body is null on error responses, and the safe calls carry that
                    // null through to access.
                    val tokens = res.body()?.tokens
                    val access = tokens?.accessToken
                    // A success code alone is not enough, because without a non-blank access token
                    // the attempt counts as failed. The refresh token may still be null and is
                    // passed on as is.
                    if (res.isSuccessful && !access.isNullOrBlank()) {
                        tokenManager.saveTokens(access, tokens?.refreshToken)
                        null
                    } else {
                        parseDetailFromErrorBody(res.errorBody()?.string()) ?: context.getString(R.string.common_error)
                    }
                }
            } catch (_: Exception) {
                // Any exception, whether from the network, from parsing or from saving the tokens,
                // becomes the generic common_error message.
                context.getString(R.string.common_error)
            }
            loading = false
            // error was just assigned in this coroutine, so this check reads the outcome of this
            // very attempt.
            if (error == null) onSuccess()
        }
    }

    Column(
        modifier = Modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            stringResource(if (register) R.string.auth_register else R.string.auth_login),
            color = textPrimary,
            style = MaterialTheme.typography.headlineMedium,
            fontWeight = FontWeight.Bold
        )
        // Here redirectAfterLogin only decides whether the appointment hint shows. Any other
        // value, or null, shows nothing extra.
        if (redirectAfterLogin == LoginActivity.REDIRECT_CALENDAR) {
            Text(stringResource(R.string.auth_login_for_appointment), color = textSecondary)
        }
        // Switching modes hides the name field but keeps its text, which is sent only when
        // registering.
        if (register) {
            OutlinedTextField(
                value = fullName,
                onValueChange = { fullName = it },
                label = { Text(stringResource(R.string.auth_full_name)) },
                singleLine = true,
                modifier = Modifier.fillMaxWidth(),
                colors = fieldColors
            )
        }
        OutlinedTextField(
            value = email,
            onValueChange = { email = it },
            label = { Text(stringResource(R.string.auth_email)) },
            singleLine = true,
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
            modifier = Modifier.fillMaxWidth(),
            colors = fieldColors
        )
        OutlinedTextField(
            value = password,
            onValueChange = { password = it },
            label = { Text(stringResource(R.string.auth_password)) },
            singleLine = true,
            visualTransformation = PasswordVisualTransformation(),
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
            modifier = Modifier.fillMaxWidth(),
            colors = fieldColors
        )
        error?.let { Text(it, color = errorColor) }
        if (loading) {
            SimpleLoadingIndicator(primary)
        } else {
            // Whether the button is enabled depends only on email and password being non-blank, in
            // both modes.
            Button(
                onClick = { submit() },
                enabled = email.isNotBlank() && password.isNotBlank(),
                modifier = Modifier.fillMaxWidth(),
                shape = RoundedCornerShape(24.dp),
                colors = ButtonDefaults.buttonColors(containerColor = primary)
            ) {
                Text(stringResource(if (register) R.string.auth_register else R.string.auth_login))
            }
            // Switches between sign-in and registration.
            TextButton(onClick = { register = !register; error = null }) {
                // The label names the other mode, the one a tap switches to.
                Text(stringResource(if (register) R.string.auth_login else R.string.auth_register), color = primary)
            }
        }
    }
}
