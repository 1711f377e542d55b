/*
 * A push button whose action is the widget annotation's JavaScript activation action, wrapped as a
 * JavaScriptAction. The action is null when the annotation has no native counterpart or no such
 * action.
 */
package com.pspdfkit.forms

import com.pspdfkit.annotations.WidgetAnnotation
import com.pspdfkit.annotations.actions.Action
import com.pspdfkit.annotations.actions.JavaScriptAction

class PushButtonFormElement internal constructor(formField: FormField, annotation: WidgetAnnotation) : FormElement(formField, annotation) {

    /** What pressing the button does, or null where it does nothing. */
    val action: Action?
        get() = annotation.internal.nativeAnnotation?.javaScriptActivationAction?.let { JavaScriptAction(it) }
}
