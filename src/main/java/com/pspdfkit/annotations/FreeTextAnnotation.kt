/*
 * A free-text annotation whose text size, font, outline colour, intent, callout points and insets
 * are property-map values read with defaults (12 pt, "Helv", 0, FREE_TEXT). The rotation is held
 * on the internal object, beside the content size. Getters pass boxed classes such as
 * Float::class.javaObjectType, because the primitive class would never match a stored value.
 * Collections are copied in both directions, and empty or default values are stored as null.
 */
package com.pspdfkit.annotations

import android.graphics.PointF
import android.graphics.RectF
import com.pspdfkit.internal.jni.NativeAnnotation

/** Text written on the page inside the bounding box. */
class FreeTextAnnotation(pageIndex: Int, boundingBox: RectF, contents: String?) : Annotation(pageIndex) {
    override fun getType(): AnnotationType = AnnotationType.FREETEXT

    /** The font size in points. */
    var textSize: Float
        get() = getProperty(NativeAnnotation.PROPERTY_TEXT_SIZE, Float::class.javaObjectType) ?: DEFAULT_TEXT_SIZE
        set(value) = setProperty(NativeAnnotation.PROPERTY_TEXT_SIZE, value)

    /** The name of the font the text is written in. */
    var fontName: String
        get() = getProperty(NativeAnnotation.PROPERTY_FONT_NAME, String::class.java) ?: DEFAULT_FONT_NAME
        set(value) = setProperty(NativeAnnotation.PROPERTY_FONT_NAME, value)

    /** The colour of the text box's border. */
    var outlineColor: Int
        get() = getProperty(NativeAnnotation.PROPERTY_OUTLINE_COLOR, Int::class.javaObjectType) ?: 0
        set(value) = setProperty(NativeAnnotation.PROPERTY_OUTLINE_COLOR, value)

    /** Degrees counter-clockwise by which the text is turned. */
    var rotation: Int
        get() = internal.rotation
        set(value) {
            // Kept on the internal object rather than in the map; setContentSize and
            // updateTransformationProperties read it when turning the content.
            internal.rotation = value
        }

    /**
     * The setter stores null for FREE_TEXT; the getter maps absent or unknown names back to
     * FREE_TEXT.
     */
    var intent: FreeTextAnnotationIntent
        get() = FreeTextAnnotationIntent.entries.firstOrNull { it.pdfName == getProperty(NativeAnnotation.PROPERTY_INTENT, String::class.java) }
            ?: FreeTextAnnotationIntent.FREE_TEXT
        set(value) = setProperty(NativeAnnotation.PROPERTY_INTENT, value.pdfName.takeIf { value != FreeTextAnnotationIntent.FREE_TEXT })

    /** The callout line, from the point it points at to the text box: 2 or 3 points; empty without a callout. */
    var callOutPoints: List<PointF>
        get() = getProperty(NativeAnnotation.PROPERTY_CALLOUT_POINTS, List::class.java)?.map { PointF((it as PointF).x, it.y) } ?: emptyList()
        set(value) = setProperty(NativeAnnotation.PROPERTY_CALLOUT_POINTS, value.map { PointF(it.x, it.y) }.takeIf { it.isNotEmpty() })

    /** How far the text box lies inside the box on each side (left, top, right, bottom), in points; null for none. */
    var textInsets: RectF?
        get() = getProperty(NativeAnnotation.PROPERTY_TEXT_INSETS, RectF::class.java)?.let { RectF(it) }
        set(value) = setProperty(NativeAnnotation.PROPERTY_TEXT_INSETS, value?.let { RectF(it) })

    /**
     * pdfName is the string the map holds for the intent.
     */
    enum class FreeTextAnnotationIntent(val pdfName: String) {
        FREE_TEXT("FreeText"),
        FREE_TEXT_CALLOUT("FreeTextCallout"),
        FREE_TEXT_TYPE_WRITER("FreeTextTypeWriter"),
    }

    init {
        this.boundingBox = boundingBox
        this.contents = contents
        // Stored explicitly rather than left to the getter's default, so the size is among the
        // keys written when the annotation is added to a page.
        textSize = DEFAULT_TEXT_SIZE
    }

    private companion object {
        const val DEFAULT_TEXT_SIZE = 12f
        const val DEFAULT_FONT_NAME = "Helv"
    }
}
