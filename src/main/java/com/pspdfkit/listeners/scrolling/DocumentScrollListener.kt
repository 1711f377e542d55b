package com.pspdfkit.listeners.scrolling

/** Listener for scroll events of the document view. */
interface DocumentScrollListener {
    /** Called with the new and previous scroll offsets and the largest possible offsets, in pixels. */
    fun onDocumentScrolled(scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int, maxScrollX: Int, maxScrollY: Int)

    /** Called when the scroll state changes. */
    fun onScrollStateChanged(state: ScrollState)
}
