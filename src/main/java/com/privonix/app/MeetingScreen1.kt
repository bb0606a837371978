package com.privonix.app

import android.widget.FrameLayout

// No-op callbacks used by MeetingScreen
internal object MeetingScreen1 : (FrameLayout) -> Unit {
    /**
     * Accepts any FrameLayout and does nothing; one shared instance serves every caller.
     */
    override fun invoke(it: FrameLayout) {
    }
}
