/*
 * A list box: choice options and selection with nothing added.
 */
package com.pspdfkit.forms

import com.pspdfkit.annotations.WidgetAnnotation

class ListBoxFormElement internal constructor(formField: FormField, annotation: WidgetAnnotation) : ChoiceFormElement(formField, annotation)
