/*
 * A note annotation whose icon name is a native property. The init block writes the box, contents
 * and icon through the property setters.
 */
package com.pspdfkit.annotations

import android.graphics.RectF
import com.pspdfkit.internal.jni.NativeAnnotation

/** A note shown as an icon ([iconName], e.g. "Note" or "Comment"), its text in the contents. */
class NoteAnnotation(pageIndex: Int, boundingBox: RectF, contents: String?, iconName: String) : Annotation(pageIndex) {
    override fun getType(): AnnotationType = AnnotationType.NOTE

    /**
     * Reads "Note" when the property is unset.
     */
    var iconName: String
        get() = getProperty(NativeAnnotation.PROPERTY_ICON_NAME, String::class.java) ?: "Note"
        set(value) = setProperty(NativeAnnotation.PROPERTY_ICON_NAME, value)

    init {
        this.boundingBox = boundingBox
        this.contents = contents
        this.iconName = iconName
    }
}
