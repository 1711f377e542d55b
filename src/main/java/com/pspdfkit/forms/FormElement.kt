/*
 * Base of form elements, pairing a field with one of its widgets. Subclasses reach the engine
 * through nativeFormField, which is looked up on each access through the field's Internal holder.
 */
package com.pspdfkit.forms

import com.pspdfkit.annotations.WidgetAnnotation
import com.pspdfkit.internal.jni.NativeFormField

/** A [formField] as one of its widget [annotation]s shows it; changes go to the document at once. */
abstract class FormElement internal constructor(val formField: FormField, val annotation: WidgetAnnotation) {

    internal val nativeFormField: NativeFormField
        get() = formField.internal.nativeFormField

    /** The kind of the field, or null for one of no kind known here. */
    val type: FormType?
        get() = nativeFormField.type?.let { FormType.valueOf(it.name) }
}
