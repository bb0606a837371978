package com.privonix.app

import android.widget.FrameLayout

// No-op update of the call view that MeetingScreen shows
internal object MeetingCallViewNoOpUpdate : (FrameLayout) -> Unit {
    /**
     * Accepts any FrameLayout and does nothing; one shared instance serves every caller.
     */
    override fun invoke(it: FrameLayout) {
    }
}
