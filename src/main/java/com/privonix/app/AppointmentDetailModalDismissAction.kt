/*
 * Wraps the given callback in a new lambda that simply calls it.
 */
package com.privonix.app

internal fun AppointmentDetailModalDismissAction(onDismiss: () -> Unit): () -> Unit = { onDismiss() }
