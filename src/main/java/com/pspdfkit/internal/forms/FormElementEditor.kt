/*
 * Shows an inline editor for one form field, laid out in view pixels over the field's widget. A
 * text field uses a platform EditText inside Compose: each change passes through the field's
 * keystroke check, and the final text is written when the view is released. A choice field uses a
 * dropdown, and the picked option is written at once. Both writes end in the same helper, which
 * calls onWritten on the main thread and logs failures.
 */
package com.pspdfkit.internal.forms

import android.graphics.Matrix
import android.graphics.RectF
import android.text.InputFilter
import android.util.TypedValue
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.DpSize
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.viewinterop.AndroidView
import com.pspdfkit.datastructures.Range
import com.pspdfkit.forms.ChoiceFormElement
import com.pspdfkit.forms.FormElement
import com.pspdfkit.forms.TextFormElement
import com.pspdfkit.utils.PdfLog
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Single
import kotlin.math.roundToInt

private const val LOG_TAG = "PSPDF.FormElementEditor"

/**
 * Edits [element] over its widget on the page, placed with [pageToView]: a text field in an EditText whose keystrokes
 * pass only where the field's keystroke script takes them, written (through the script) when the editor goes; a
 * choice field as the list of its options, the one picked written at once. [onClose] asks for the editor to go, and
 * [onWritten] follows each value written.
 */
@Composable
internal fun FormElementEditor(element: FormElement, pageToView: Matrix, onClose: () -> Unit, onWritten: () -> Unit) = key(element) {
    // The bounding box is copied before mapping because mapRect changes its argument; sort() then
    // makes left ≤ right and top ≤ bottom whatever the matrix does to the axes, so the width and
    // height below are never negative.
    val bounds = RectF(element.annotation.boundingBox).also { pageToView.mapRect(it); it.sort() }
    // Modifier.size takes dp while the offset takes pixels: a box 300 pixels wide at density 2
    // becomes 150 dp.
    val size = with(LocalDensity.current) { DpSize(bounds.width().toDp(), bounds.height().toDp()) }
    Box(Modifier.offset { IntOffset(bounds.left.roundToInt(), bounds.top.roundToInt()) }.size(size)) {
        when (element) {
            is TextFormElement -> AndroidView(
                factory = { context ->
                    EditText(context).apply {
                        // The stored text is set before the filter is installed, so it is not run
                        // through the keystroke script.
                        setText(element.text)
                        filters = arrayOf(InputFilter { source, start, end, dest, dstart, dend ->
                            val change = source.subSequence(start, end).toString()
                            // Range holds the start and the length of the replaced span: replacing
                            // characters 2 to 5 gives Range(2, 3).
                            val result = element.executeKeystrokeEvent(dest.toString(), change, Range(dstart, dend - dstart), false)
                            // By the InputFilter contract, null keeps the change and returning the
                            // replaced part of dest undoes it. A refused character typed at the
                            // cursor has dstart == dend, so an empty sequence comes back and
                            // nothing is inserted.
                            if (result.value == null) dest.subSequence(dstart, dend) else null
                        })
                        isSingleLine = true
                        setPadding(0, 0, 0, 0)
                        imeOptions = EditorInfo.IME_ACTION_DONE
                        // Done only asks to close; the text is written by onRelease when the view
                        // leaves the composition.
                        setOnEditorActionListener { _, _, _ -> onClose(); true }
                        requestFocus()
                    }
                },
                modifier = Modifier.fillMaxSize(),
                // The text fits the widget's height, at whatever zoom the page is shown.
                update = { editText -> editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, bounds.height() * 0.7f) },
                onRelease = { editText -> element.setTextAsync(editText.text.toString()).written(onWritten) },
            )
            is ChoiceFormElement -> DropdownMenu(expanded = true, onDismissRequest = onClose) {
                // The option's position is written as the only selected index; toSingleDefault
                // lets this completion go through the same helper as the text write.
                element.options.forEachIndexed { index, option ->
                    DropdownMenuItem(text = { Text(option.label) }, onClick = {
                        element.setSelectedIndexesAsync(listOf(index)).toSingleDefault(true).written(onWritten)
                        onClose()
                    })
                }
            }
        }
    }
}

private fun Single<Boolean>.written(onWritten: () -> Unit) {
    // The disposable is not kept, so a write goes on after the editor is gone; onWritten runs on
    // the main thread, and errors are only logged.
    observeOn(AndroidSchedulers.mainThread()).subscribe({ onWritten() }, { PdfLog.e(LOG_TAG, "The form field could not be written.", it) })
}
