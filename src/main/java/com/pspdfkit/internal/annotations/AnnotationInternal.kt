/*
 * Links an annotation of the public model to the engine. The provider and holder are set when the
 * annotation joins a document, and the other members read through them. While either is null, the
 * document, the native annotation and any action are null, and isAttached is false. The class also
 * keeps the comment-root flag and the rotation and content size used for layout.
 */
package com.pspdfkit.internal.annotations

import android.graphics.RectF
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
        // Every property change is forwarded to the provider; while an annotation has no provider,
        // a change stays local.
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

    /**
     * False both when there is no holder and when the engine's annotation has left its page.
     */
    fun isAttached(): Boolean = nativeAnnotation?.isAttached() == true

    /** Whether the annotation starts a comment thread of a synced document; its contents are the comment. */
    var isInstantCommentRoot: Boolean = false
        private set

    fun markAsInstantCommentRoot() {
        // The flag can only be turned on; nothing here clears it again.
        isInstantCommentRoot = true
    }

    /** Degrees counter-clockwise by which the content (e.g. the text of a free text or a stamp) is turned in its box. */
    var rotation: Int
        get() = annotation.properties.get<Int>(NativeAnnotation.PROPERTY_ROTATION) ?: 0
        set(value) = annotation.properties.put(NativeAnnotation.PROPERTY_ROTATION, value.mod(360).takeIf { it != 0 })

    /** The rotation of the page that the content follows; the engine keeps annotations in the unrotated page space. */
    val pageRotation: Int
        get() = 0

    /** The unrotated content size set through [Annotation.setContentSize]; null while it follows the box. */
    var storedContentSize: RectF? = null
        private set

    fun setContentSize(size: RectF) {
        // The rect is copied, so later changes to the caller's object do not alter the stored
        // size.
        storedContentSize = RectF(size)
    }

    /** True when the content is turned by a quarter, so its width runs along the box's height. */
    fun needsFlippedContentSize(): Boolean = (rotation + pageRotation).mod(180) == 90

    /** Writes the unrotated content size into [reuse]: the one set, else the box's size (swapped for a quarter turn). */
    fun getContentSize(reuse: RectF): RectF? {
        // A stored size always wins over the box, and it is not swapped for rotation.
        storedContentSize?.let { return reuse.apply { set(it) } }
        val box = annotation.boundingBox
        val width = box.width()
        // PDF boxes keep the top above the bottom, so RectF.height() is negative. For example, a
        // box running from y 100 down to 50 has height() -50, which gives a height of 50.
        val height = -box.height()
        // A rotation of 90 or 270 swaps the sides: a box 200 wide and 50 high gives a content size
        // 50 wide and 200 high.
        return if (needsFlippedContentSize()) reuse.apply { set(0f, 0f, height, width) } else reuse.apply { set(0f, 0f, width, height) }
    }
}
