package com.pspdfkit.internal.annotations

import com.pspdfkit.annotations.Annotation
import com.pspdfkit.annotations.AnnotationProvider
import com.pspdfkit.annotations.actions.Action
import com.pspdfkit.annotations.actions.AnnotationTriggerEvent
import com.pspdfkit.annotations.actions.JavaScriptAction
import com.pspdfkit.internal.jni.NativeAnnotation
import com.pspdfkit.internal.model.InternalPdfDocument

/** What ties an [Annotation] to its document: a change of a property of an attached annotation goes to the engine. */
class AnnotationInternal(private val annotation: Annotation) {

    internal var provider: AnnotationProvider? = null

    internal var holder: NativeAnnotationHolder? = null

    init {
        annotation.properties.propertyChangeListener = AnnotationPropertyMap.OnPropertyChangeListener { _, _, _ ->
            provider?.onAnnotationChanged(annotation)
        }
    }

    val internalDocument: InternalPdfDocument?
        get() = provider?.document

    val nativeAnnotation: NativeAnnotation?
        get() = holder?.getNativeAnnotation()

    /** The annotation's own action for [event], or null where it has none or is on no page. */
    fun getAdditionalAction(event: AnnotationTriggerEvent): Action? =
        nativeAnnotation?.getJavaScriptAction(event)?.let { JavaScriptAction(it) }

    fun isAttached(): Boolean = nativeAnnotation?.isAttached() == true
}
