/*
 * Sends the trimmed query to the research API and writes the outcome into Compose state holders
 * owned by the caller. A successful response fills analysis and sources, while a non-2xx response
 * or caught exception sets error instead. The function never clears error and never sets loading
 * to true, so both stay as the caller left them.
 */
package com.privonix.app

import android.content.Context
import androidx.compose.runtime.MutableState
import com.privonix.app.data.api.ResearchRequest
import com.privonix.app.data.api.RetrofitModule
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun runLegalSearch(
    context: Context,
    query: MutableState<String>,
    analysis: MutableState<String?>,
    sourcesState: MutableState<List<Map<String, Any>>>,
    error: MutableState<String?>,
    loading: MutableState<Boolean>
) {
    try {
        // Only the network call moves to the IO dispatcher, so the state writes below run back on
        // the caller's context.
        val res = withContext(Dispatchers.IO) {
            RetrofitModule.researchApi.search(
                ResearchRequest(
                    query = query.value.trim(),
                    jurisdiction = "TR",
                    limit = 20
                )
            )
        }
        if (res.isSuccessful) {
            val body = res.body()
            analysis.value = body?.analysis
            // If the body or sources is null, or sources is not a List, this yields an empty list;
            // the element types are not checked.
            @Suppress("UNCHECKED_CAST")
            sourcesState.value = (body?.sources as? List<Map<String, Any>>) ?: emptyList()
        } else {
            error.value = context.getString(R.string.search_error)
        }
    } catch (e: Exception) {
        // Rethrowing lets cancellation reach the caller's scope instead of showing up as an error
        // message.
        if (e is CancellationException) throw e
        // The localized message is used only when the exception carries no message of its own.
        error.value = e.message ?: context.getString(R.string.search_error)
    }
    // This runs after success, after a non-2xx response and after any caught exception, so loading
    // ends false unless the search was cancelled.
    loading.value = false
}
