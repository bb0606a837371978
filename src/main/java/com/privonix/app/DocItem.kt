/*
 * Immutable value pairing a document's id, name and date text with its status.
 */
package com.privonix.app

data class DocItem(val id: String, val name: String, val date: String, val status: DocumentStatus)
