// Stands in for the native engine's form control (a JNI class of the engine): runs the keystroke JavaScript of a form
// field with the Rhino JavaScript engine (org.mozilla:rhino), see NativeJavaScript.
package com.pspdfkit.internal.jni

import com.pspdfkit.annotations.actions.AnnotationTriggerEvent

class NativeJSValue(val stringValue: String?)

class NativeJSEvent(val rc: Boolean)

class NativeJSError(val message: String?)

/** What a script made of an event: the field's new [value], the [event] with its `rc`, or the script's [error]. */
class NativeJSResult(val value: NativeJSValue?, val event: NativeJSEvent?, val error: NativeJSError?)

class NativeFormControl(private val formField: NativeFormField) {

    /**
     * A keystroke in a text field: [change] replaces the characters of [contents] in [range] (the whole of [contents]
     * when [expandSelection]). The value is the text after the change, as the script left the change and selection.
     */
    fun executeKeystrokeEventForTextSelection(contents: String, change: String, range: NativeTextRange, expandSelection: Boolean): NativeJSResult {
        val selStart = if (expandSelection) 0 else range.index.coerceIn(0, contents.length)
        val selEnd = if (expandSelection) contents.length else (range.index + range.length).coerceIn(selStart, contents.length)
        return run(NativeJavaScript.KeystrokeEvent(contents, change, selStart, selEnd, willCommit = false))
    }

    /** The committing keystroke of a combo or list box whose value becomes [contents]. */
    fun executeKeystrokeEventForComboOrListFields(contents: String): NativeJSResult = executeKeystrokeEventForCommit(contents)

    /** The committing keystroke of a field whose whole value becomes [value]; the value is what the script left. */
    fun executeKeystrokeEventForCommit(value: String): NativeJSResult =
        run(NativeJavaScript.KeystrokeEvent(value, "", 0, 0, willCommit = true))

    private fun run(event: NativeJavaScript.KeystrokeEvent): NativeJSResult {
        val script = formField.getJavaScriptAction(AnnotationTriggerEvent.FORM_CHANGED)
        return try {
            val result = if (script == null) event else NativeJavaScript.runKeystroke(script, event)
            NativeJSResult(NativeJSValue(if (result.rc) result.newValue else null), NativeJSEvent(result.rc), null)
        } catch (e: RuntimeException) {
            NativeJSResult(null, null, NativeJSError(e.message))
        }
    }
}
