/*
 * A stamp annotation whose title, subtitle and image are native properties, each null when unset.
 * The title shares the icon-name property that a note uses for its icon.
 * PredefinedStampType.fromStampName reads that same value to recognise a standard stamp. The init
 * block runs after the properties are declared and writes the box and title through their setters.
 */
package com.pspdfkit.annotations

import android.graphics.Bitmap
import android.graphics.RectF
import com.pspdfkit.internal.jni.NativeAnnotation

/** A stamp; its [title] is the stamp's name, e.g. "Approved". */
class StampAnnotation(pageIndex: Int, boundingBox: RectF, title: String) : Annotation(pageIndex) {
    override fun getType(): AnnotationType = AnnotationType.STAMP

    /**
     * Stored under the icon-name property; nothing here checks the value against the standard
     * stamp names.
     */
    var title: String?
        get() = getProperty(NativeAnnotation.PROPERTY_ICON_NAME, String::class.java)
        set(value) = setProperty(NativeAnnotation.PROPERTY_ICON_NAME, value)

    /** The line below the title, e.g. a date; null when the stamp has none. */
    var subtitle: String?
        get() = getProperty(NativeAnnotation.PROPERTY_SUBTITLE, String::class.java)
        set(value) = setProperty(NativeAnnotation.PROPERTY_SUBTITLE, value)

    /** The image that the stamp shows (an image stamp); null for a stamp that shows its title. */
    var bitmap: Bitmap?
        get() = getProperty(NativeAnnotation.PROPERTY_IMAGE, Bitmap::class.java)
        set(value) = setProperty(NativeAnnotation.PROPERTY_IMAGE, value)

    /** Whether this is an image stamp. */
    fun hasBitmap(): Boolean = bitmap != null

    init {
        this.boundingBox = boundingBox
        this.title = title
    }
}
