package com.privonix.app

import standin.StandInServer

/**
 * The stand-in backend (stubs/) for tests: started once per JVM on a free 127.0.0.1 port, and the
 * app pointed at it through the "privonix.backend" system property. RetrofitModule reads its base
 * URLs once, so call TestBackend.start() first in each test class's @Before, before anything
 * touches RetrofitModule (or starts an activity).
 */
object TestBackend {
    val server: StandInServer by lazy {
        StandInServer.start(0).also { System.setProperty("privonix.backend", it.baseUrl()) }
    }

    fun start(): StandInServer = server
}
