/*
 * Draws one lawyer card for a given list index, sending a card tap to the profile callback and a
 * call-type pick into mutable state that the caller holds.
 */
package com.privonix.app

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.privonix.app.data.api.LawyerListItem

/**
 * LazyColumn item for the lawyers list.
 */
internal class OnlineLawyersItemContent(
    private val items: List<LawyerListItem>,
    private val onLawyerProfile: (LawyerListItem) -> Unit,
    private val lawyerForCallType: MutableState<LawyerListItem?>
) {
    @Composable
    fun LazyItemScope.Item(index: Int) {
        // The index must fall within items, or the list lookup throws.
        val lawyer = items[index]
        // A missing name or specialization list becomes empty text, and two specializations show
        // as "A, B".
        LawyerCard(
            name = lawyer.full_name ?: "",
            specialization = lawyer.specializations?.joinToString(", ") ?: "",
            rating = lawyer.rating,
            onClick = { onLawyerProfile(lawyer) },
            onCallTypeSelected = { lawyerForCallType.value = lawyer }
        )
    }
}
