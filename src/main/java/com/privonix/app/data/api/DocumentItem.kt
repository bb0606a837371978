/*
 * One stored document; only id, file name and upload time are non-null, the rest optional.
 */
package com.privonix.app.data.api

data class DocumentItem(
    val id: String,
    val case_id: String?,
    val file_name: String,
    val file_type: String?,
    val file_size: Int?,
    val uploaded_at: String,
    val document_type: String?,
    val status: String?,
    val tags: List<String>?,
)
