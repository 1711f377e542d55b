package com.pspdfkit.listeners.scrolling

/** Scroll state of the document view. */
enum class ScrollState {
    /** Not scrolling. */
    IDLE,

    /** Scrolled by the user's finger. */
    DRAGGED,

    /** Moving on its own, after a fling or a programmatic change. */
    SETTLING
}
