/*
 * A content-type function that ignores its argument and always returns null.
 */
package com.privonix.app

object AppointmentChatNoContentType : (Any?) -> Nothing? {
    override fun invoke(it: Any?): Nothing? = null
}
