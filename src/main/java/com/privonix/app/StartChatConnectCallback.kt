/*
 * Clears the pending lawyer choice and sets connecting to true, then asks the activity for a chat
 * connection, passing a callback that resets the same flag.
 */
package com.privonix.app

import androidx.compose.runtime.MutableState
import com.privonix.app.data.api.LawyerListItem

internal class StartChatConnectCallback(
    private val activity: OnlineLawyersActivity,
    private val lawyer: LawyerListItem,
    private val lawyerForCallType: MutableState<LawyerListItem?>,
    private val connecting: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        lawyerForCallType.value = null
        connecting.value = true
        // The !! throws if lawyer.id is null, so the lawyer must carry an id.
        activity.startDirectConnect(lawyer.id!!, "chat", EndChatConnectCallback(connecting))
    }
}
