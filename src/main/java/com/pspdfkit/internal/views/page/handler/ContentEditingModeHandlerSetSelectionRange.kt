/*
 * Returns a lambda that, when invoked, selects from selStart to selEnd; a negative start becomes 0
 * and a negative end becomes the text length.
 */
package com.pspdfkit.internal.views.page.handler

import com.pspdfkit.internal.views.contentediting.ContentEditingEditText

internal fun ContentEditingModeHandler.setSelection(widget: ContentEditingEditText, selStart: Int, selEnd: Int) = {
    widget.setSelection(
        if (selStart < 0) 0 else selStart,
        if (selEnd < 0) widget.length() else selEnd,
    )
}
