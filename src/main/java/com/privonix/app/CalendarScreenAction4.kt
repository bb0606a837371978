/*
 * Provides an internal callback whose body is empty and takes nothing.
 */
package com.privonix.app

internal val CalendarScreenAction4: () -> Unit = {}
