/*
 * Base of form fields. Its native handle lives in an Internal object made once at construction,
 * along with a form control built from the same handle. getAdditionalAction wraps the field's
 * JavaScript action for a trigger event and returns null when there is none.
 */
package com.pspdfkit.forms

import com.pspdfkit.annotations.actions.Action
import com.pspdfkit.annotations.actions.AnnotationTriggerEvent
import com.pspdfkit.annotations.actions.JavaScriptAction
import com.pspdfkit.internal.jni.NativeFormControl
import com.pspdfkit.internal.jni.NativeFormField

/** A field of a document's form; its widget annotations show it on the pages. */
open class FormField internal constructor(nativeFormField: NativeFormField) {

    /**
     * Created once per field, so every element of the field shares this holder and its form
     * control.
     */
    internal val internal: Internal = Internal(nativeFormField)

    /** The field's own action for [event], or null where it has none. */
    fun getAdditionalAction(event: AnnotationTriggerEvent): Action? =
        internal.nativeFormField.getJavaScriptAction(event)?.let { JavaScriptAction(it) }

    /** What ties the field to the engine. */
    internal class Internal(val nativeFormField: NativeFormField) {
        /**
         * Built from the same handle as the field; TextFormElement runs its keystroke scripts
         * through it.
         */
        val nativeFormControl: NativeFormControl = NativeFormControl(nativeFormField)
    }
}
