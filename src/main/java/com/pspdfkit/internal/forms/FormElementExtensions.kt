/*
 * Reads a form element's FORM_CHANGED JavaScript action to work out an input format or a format
 * string. It runs keystroke events for choice and text fields through the native form control. It
 * converts choice-field contents to and from selected option indexes. Each keystroke call returns
 * a KeystrokeEventResult that holds either the new contents or an error message. The async setters
 * wrap their work in RxJava sources subscribed on the document's metadata scheduler, and they fail
 * at once when the element has no document.
 */
@file:JvmName("FormElementExtensions")

package com.pspdfkit.internal.forms

import com.pspdfkit.annotations.actions.AnnotationTriggerEvent
import com.pspdfkit.annotations.actions.JavaScriptAction
import com.pspdfkit.datastructures.Range
import com.pspdfkit.forms.CheckBoxFormElement
import com.pspdfkit.forms.ChoiceFormElement
import com.pspdfkit.forms.ComboBoxFormElement
import com.pspdfkit.forms.FormElement
import com.pspdfkit.forms.RadioButtonFormElement
import com.pspdfkit.forms.TextFormElement
import com.pspdfkit.forms.TextInputFormat
import com.pspdfkit.internal.jni.NativeTextRange
import io.reactivex.rxjava3.core.Completable
import io.reactivex.rxjava3.core.Single

/**
 * The annotation's action is checked first; the form field's action is used only when the
 * annotation has no JavaScript action for that event, and null results when neither has one.
 */
internal fun FormElement.getJavaScriptActionString(): String? {
    val action = annotation.internal.getAdditionalAction(AnnotationTriggerEvent.FORM_CHANGED) as? JavaScriptAction
        ?: formField.getAdditionalAction(AnnotationTriggerEvent.FORM_CHANGED) as? JavaScriptAction
    return action?.script
}

/**
 * Returns the [TextInputFormat] based on JavaScript actions set on event
 * [com.pspdfkit.annotations.actions.AnnotationTriggerEvent.FORM_CHANGED] on the given [FormElement]'s annotation,
 * or on it's [FormField], if any.
 * If no related JavaScript actions is found, `TextInputFormat.NORMAL` is returned.
 */
@get:Suppress("unused")
internal val FormElement.inputFormat: TextInputFormat
    get() {
        val actionScript = getJavaScriptActionString() ?: return TextInputFormat.NORMAL

        // These are plain substring checks tried in order, so a script that mentions both
        // AFNumber_Keystroke and AFDate_Keystroke yields NUMBER.
        return when {
            actionScript.contains("AFNumber_Keystroke") -> TextInputFormat.NUMBER
            actionScript.contains("AFDate_Keystroke") -> TextInputFormat.DATE
            actionScript.contains("AFTime_Keystroke") -> TextInputFormat.TIME
            else -> TextInputFormat.NORMAL
        }
    }

internal fun FormElement.getFormatString(): String? {
    val javaScriptActionString = getJavaScriptActionString() ?: return null
    // The group captures the text between the quotes in the call, so for
    // AFDate_KeystrokeEx("mm/dd/yyyy") the result is mm/dd/yyyy; a script with no matching call
    // gives null.
    val javaScriptKeystrokeMatch = "AF\\w+_Keystroke.*\\(\"(.*)\"\\)".toRegex()
        .find(javaScriptActionString)

    return javaScriptKeystrokeMatch?.groupValues?.get(1)
}

internal fun ChoiceFormElement.executeKeystrokeEventAndUpdateContents() {
    val (newContents, _) = executeKeystrokeEvent(contents)
    // Contents are only written back when the keystroke event accepts them: a script error and a
    // rejected event (rc false, maybe with no message) both give no contents.
    if (newContents != null) {
        setContents(newContents)
    }
}

/**
 * A combo box's non-null custom text takes priority; otherwise the selected labels are joined, so
 * indexes [0, 2] over labels A, B, C give "A,C" and an empty selection gives "".
 */
internal val ChoiceFormElement.contents: String
    get() {
        if (this is ComboBoxFormElement) {
            customText?.let { return it }
        }
        return selectedIndexes.joinToString(",") {
            options[it].label
        }
    }

internal fun ChoiceFormElement.setContents(contents: String?) {
    // Null clears both the custom text (combo boxes only) and the selection.
    if (contents == null) {
        if (this is ComboBoxFormElement) {
            setCustomText(null)
        }
        selectedIndexes = emptyList()
        return
    }

    // The whole string is tried as a label first, so a single option whose label contains a comma
    // is still selected intact.
    val optionIndex = getOptionIndex(contents)
    if (optionIndex >= 0) {
        selectedIndexes = listOf(optionIndex)
    } else {
        // Comma-separated contents select several options; anything else becomes the custom text.
        val parts = contents.split(",")
        // If any part, such as X in "A,X", is not a label, a combo box stores the whole string as
        // custom text, while a list box keeps its current selection.
        if (parts.any { !isOption(it) }) {
            if (this is ComboBoxFormElement) {
                setCustomText(contents)
            }
            return
        }
        // Every part is a label here, so "A,C" becomes [0, 2]; a repeated part such as "A,A" gives
        // repeated indexes.
        selectedIndexes = parts.map { getOptionIndex(it) }
    }
}

/**
 * Linear scan returning the first option whose label is exactly equal, or -1 when there is none.
 */
private fun ChoiceFormElement.getOptionIndex(optionLabel: String): Int {
    options.forEachIndexed { i, formOption ->
        if (formOption.label == optionLabel) {
            return i
        }
    }
    return -1
}

private fun ChoiceFormElement.isOption(optionLabel: String): Boolean = getOptionIndex(optionLabel) >= 0

internal fun ChoiceFormElement.executeKeystrokeEvent(contents: String): KeystrokeEventResult {
    // Without a document, or with JavaScript disabled, the contents come back unchanged and no
    // script runs.
    val document = annotation.internal.internalDocument ?: return KeystrokeEventResult(contents, null)
    if (!document.javaScriptProvider.isJavaScriptEnabled) {
        return KeystrokeEventResult(contents, null)
    }

    val result = formField.internal.nativeFormControl.executeKeystrokeEventForComboOrListFields(contents)
    // A script error or an event with rc false yields null contents; the message is null when the
    // event was rejected without an error. The accepted value itself may also be null.
    return if (result.error != null || result.event?.rc == false) {
        KeystrokeEventResult(null, result.error?.message)
    } else {
        KeystrokeEventResult(result.value?.stringValue, null)
    }
}

internal fun TextFormElement.executeKeystrokeEvent(
    contents: String,
    change: String,
    range: Range,
    expandSelection: Boolean
): KeystrokeEventResult {
    // Without JavaScript the change is applied directly, so "abc" with range 1..2 and change "X"
    // becomes "aXc".
    val document = annotation.internal.internalDocument
        ?: return KeystrokeEventResult(contents.replaceRange(range.startPosition, range.endPosition, change), null)
    if (!document.javaScriptProvider.isJavaScriptEnabled) {
        return KeystrokeEventResult(contents.replaceRange(range.startPosition, range.endPosition, change), null)
    }

    // The native range is given as a start and a length, not as start and end positions.
    val nativeRange: NativeTextRange =
        NativeTextRange(range.startPosition, range.length, ArrayList(), ArrayList())
    val result = formField.internal.nativeFormControl.executeKeystrokeEventForTextSelection(contents, change, nativeRange, expandSelection)
    return if (result.error != null || result.event?.rc == false) {
        KeystrokeEventResult(null, result.error?.message)
    } else {
        KeystrokeEventResult(result.value?.stringValue, null)
    }
}

/**
 * Runs [block] on the document's metadata scheduler.
 */
internal fun FormElement.executeAsync(block: FormElement.() -> Unit): Completable {
    val document = annotation.internal.internalDocument
    if (document == null) {
        return Completable.error(IllegalStateException("Can't set value to form elements that are not attached to a document!"))
    }

    // fromAction defers the block, so nothing runs until the caller subscribes.
    return Completable.fromAction { block() }
        .subscribeOn(document.getMetadataScheduler(5))
}

/**
 * Runs [block] on the document's metadata scheduler and emits its result.
 */
internal fun <R : Any> FormElement.executeAsync(block: FormElement.() -> R): Single<R> {
    val document = annotation.internal.internalDocument
    if (document == null) {
        return Single.error(IllegalStateException("Can't set value to form elements that are not attached to a document!"))
    }

    return Single.fromCallable { block() }
        .subscribeOn(document.getMetadataScheduler(5))
}

/**
 * Sets a new text for a [TextFormElement] asynchronously.
 *
 * @param text [String] to set as the current text.
 * @return [Single] [Boolean] result that emits `true` if the contents of the [TextFormElement] was set
 * with [text]. If no change was made the result will be `false`.
 */
internal fun TextFormElement.setTextAsync(text: String): Single<Boolean> =
    executeAsync<Boolean> { setText(text) }

internal fun ChoiceFormElement.setSelectedIndexesAsync(selectedIndexes: List<Int>): Completable =
    executeAsync {
        // The keystroke event runs after the assignment and may replace the new selection with the
        // script's result, or clear it if the script returns no value.
        this@setSelectedIndexesAsync.selectedIndexes = selectedIndexes
        this@setSelectedIndexesAsync.executeKeystrokeEventAndUpdateContents()
    }

internal fun ComboBoxFormElement.setCustomValueAsync(customValue: String?): Single<Boolean> =
    executeAsync<Boolean> {
        // The keystroke event runs only when setCustomText reports a change, and that flag is what
        // the Single emits.
        if (setCustomText(customValue)) {
            this@setCustomValueAsync.executeKeystrokeEventAndUpdateContents()
            true
        } else {
            false
        }
    }

internal fun CheckBoxFormElement.toggleSelectionAsync(): Single<Boolean> =
    executeAsync<Boolean> { toggleSelection() }

internal fun RadioButtonFormElement.selectAsync(): Single<Boolean> =
    executeAsync<Boolean> { select() }
