/*
 * Runs a single three-second countdown, then hides the scrollbar by setting the visibility state
 * to false.
 */
package com.pspdfkit.compose.ui

import android.os.CountDownTimer
import androidx.compose.runtime.MutableState

/**
 * Auto-hides the scrollbar after 3 seconds of inactivity.
 */
class ScrollbarHideTimer(
    private val isScrollbarVisible: MutableState<Boolean>,
) : CountDownTimer(3_000L, 3_000L) {
    /**
     * There are no intermediate ticks, because only the finish matters.
     */
    override fun onTick(remaining: Long) {}
    override fun onFinish() {
        isScrollbarVisible.value = false
    }
}
