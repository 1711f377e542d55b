/*
 * A widget annotation that looks up its form element on demand. The first non-null answer from
 * createFormElement is cached and returned from then on. While the answer is null, every read
 * tries again.
 */
package com.pspdfkit.annotations

import android.graphics.RectF
import com.pspdfkit.forms.FormElement
import com.pspdfkit.internal.forms.createFormElement

class WidgetAnnotation(pageIndex: Int, boundingBox: RectF) : Annotation(pageIndex) {
    init {
        this.boundingBox = boundingBox
    }

    override fun getType(): AnnotationType = AnnotationType.WIDGET

    /**
     * Set only after a non-null lookup and never cleared, so the widget keeps its first element.
     */
    private var cachedFormElement: FormElement? = null

    /** The form element this widget shows, once the widget is on a page of a document whose form has its field. */
    val formElement: FormElement?
        get() = cachedFormElement ?: createFormElement(this)?.also { cachedFormElement = it }
}
