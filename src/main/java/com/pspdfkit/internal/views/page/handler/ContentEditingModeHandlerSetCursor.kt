/*
 * Returns a lambda that, when invoked, puts the cursor at selStart, or at the end when selStart is
 * negative.
 */
package com.pspdfkit.internal.views.page.handler

import com.pspdfkit.internal.views.contentediting.ContentEditingEditText

internal fun ContentEditingModeHandler.setSelection(widget: ContentEditingEditText, selStart: Int) = {
    widget.setSelection(if (selStart < 0) widget.length() else selStart)
}
