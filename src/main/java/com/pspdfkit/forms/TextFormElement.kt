/*
 * A text field element. text reads the native value. setText runs the field's keystroke script on
 * the whole value first, but only when the document has JavaScript enabled.
 */
package com.pspdfkit.forms

import com.pspdfkit.annotations.WidgetAnnotation

class TextFormElement internal constructor(formField: FormField, annotation: WidgetAnnotation) : FormElement(formField, annotation) {

    val text: String?
        get() = nativeFormField.text

    /**
     * Commits [text]: the field's keystroke script runs on the whole value first (where the document runs JavaScript)
     * and may refuse it. True when the field's text changed.
     */
    fun setText(text: String): Boolean {
        val document = annotation.internal.internalDocument
        // With no internal document, or with JavaScript off, the text is set exactly as given.
        val value = if (document != null && document.javaScriptProvider.isJavaScriptEnabled) {
            val result = formField.internal.nativeFormControl.executeKeystrokeEventForCommit(text)
            // A script error, or a script that sets rc to false, refuses the value and nothing is
            // written.
            if (result.error != null || result.event?.rc == false) return false
            // The script's result, not the input, is stored; a missing string result refuses the
            // value.
            result.value?.stringValue ?: return false
        } else {
            text
        }
        return nativeFormField.setText(value)
    }
}
