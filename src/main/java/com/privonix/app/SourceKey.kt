/*
 * Turns a list index into a string key, for example 3 becomes "src_3".
 */
package com.privonix.app

internal object SourceKey : (Int) -> Any {
    override fun invoke(index: Int): Any = "src_$index"
}
