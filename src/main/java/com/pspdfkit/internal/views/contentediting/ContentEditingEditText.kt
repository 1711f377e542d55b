/*
 * Wraps an edit text with no background or padding and turns each TextWatcher change into an
 * onTextEdited call, which setTextSilently suspends while the program replaces the text.
 */
package com.pspdfkit.internal.views.contentediting

import android.content.Context
import android.text.Editable
import android.text.TextWatcher
import androidx.appcompat.widget.AppCompatEditText

/** The widget that a text block is edited in, over the block on the page: it reports the text typed into it. */
internal class ContentEditingEditText(context: Context) : AppCompatEditText(context) {

    /**
     * Gets each change typed: the text put in (empty for a deletion), the position it went to and the length of the
     * text it replaced there. Text set by the program is not reported.
     */
    var onTextEdited: ((text: String, cursor: Int, replaced: Int) -> Unit)? = null

    init {
        background = null
        setPadding(0, 0, 0, 0)
        addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) = Unit

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                // Changes that neither remove nor add characters are skipped. Typing "a" at 5
                // reports ("a", 5, 0); deleting two characters at 3 reports ("", 3, 2).
                if (before > 0 || count > 0) onTextEdited?.invoke(s.substring(start, start + count), start, before)
            }

            override fun afterTextChanged(s: Editable) = Unit
        })
    }

    /** Shows [text] without reporting it. */
    fun setTextSilently(text: String) {
        val listener = onTextEdited
        onTextEdited = null
        // The watcher runs inside setText, so clearing the callback first keeps this change
        // unreported.
        setText(text)
        onTextEdited = listener
    }
}
