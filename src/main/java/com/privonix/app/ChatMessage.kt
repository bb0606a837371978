/*
 * Holds one chat entry's role and text, plus optional card flags, retryUserMessage and
 * clauseTitle, all defaulting off or null.
 */
package com.privonix.app

data class ChatMessage(
    val id: String,
    val role: String,
    val content: String,
    val isContractCard: Boolean = false,
    val isServiceUnavailable: Boolean = false,
    val retryUserMessage: String? = null,
    val clauseTitle: String? = null
)
