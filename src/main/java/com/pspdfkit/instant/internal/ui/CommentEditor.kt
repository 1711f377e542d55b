/*
 * Shows a dialog with an edit field filled from the annotation's contents. OK writes the field's
 * text back, and cancel leaves the annotation untouched. The dialog is returned already shown, so
 * the caller can dismiss it.
 */
package com.pspdfkit.instant.internal.ui

import android.app.AlertDialog
import android.content.Context
import android.widget.EditText
import com.pspdfkit.annotations.Annotation

/** Opens the editor of the comment that [annotation] starts; the text confirmed is kept as the annotation's contents. */
internal fun showCommentEditor(context: Context, annotation: Annotation): AlertDialog {
    val editText = EditText(context).apply {
        id = android.R.id.edit
        setText(annotation.contents)
    }
    return AlertDialog.Builder(context)
        .setView(editText)
        .setPositiveButton(android.R.string.ok) { _, _ -> annotation.contents = editText.text.toString() }
        .setNegativeButton(android.R.string.cancel, null)
        .show()
}
