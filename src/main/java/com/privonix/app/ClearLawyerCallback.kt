/*
 * Sets the shared call-type state back to null when invoked as a no-argument function.
 */
package com.privonix.app

import androidx.compose.runtime.MutableState
import com.privonix.app.data.api.LawyerListItem

internal class ClearLawyerCallback(
    private val lawyerForCallType: MutableState<LawyerListItem?>,
) : () -> Unit {
    override fun invoke() {
        lawyerForCallType.value = null
    }
}
