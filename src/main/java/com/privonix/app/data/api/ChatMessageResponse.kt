/*
 * One chat message; every field, attachment name and storage path included, may be null.
 */
package com.privonix.app.data.api

data class ChatMessageResponse(
    val id: String?,
    val sender_id: String?,
    val sender_type: String?,
    val content: String?,
    val created_at: String?,
    val attachment_original_filename: String?,
    val attachment_storage_path: String?,
)
