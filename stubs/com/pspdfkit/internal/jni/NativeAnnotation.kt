// Stand-in for the native engine's annotation (a JNI class of the engine): one annotation dictionary of a page, read
// and written with Apache PDFBox 3.0.8. Properties are addressed by the numeric keys below.
package com.pspdfkit.internal.jni

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.PointF
import android.graphics.RectF
import com.pspdfkit.annotations.AnnotationType
import com.pspdfkit.annotations.LineEndType
import com.pspdfkit.annotations.SoundAnnotation
import com.pspdfkit.annotations.actions.AnnotationTriggerEvent
import org.apache.pdfbox.cos.COSArray
import org.apache.pdfbox.cos.COSBoolean
import org.apache.pdfbox.cos.COSDictionary
import org.apache.pdfbox.cos.COSFloat
import org.apache.pdfbox.cos.COSName
import org.apache.pdfbox.cos.COSNumber
import org.apache.pdfbox.cos.COSStream
import org.apache.pdfbox.pdmodel.common.PDStream
import org.apache.pdfbox.pdmodel.interactive.action.PDActionFactory
import org.apache.pdfbox.pdmodel.interactive.action.PDActionJavaScript
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject
import java.util.Calendar
import java.util.Date

class NativeAnnotation internal constructor(
    internal val dictionary: COSDictionary,
    annotationId: Long,
    pageIndex: Int,
) {
    /** Null once the annotation was removed from its page. */
    var annotationId: Long? = annotationId
        internal set

    var pageIndex: Int? = pageIndex
        internal set

    val annotationType: AnnotationType
        get() = SUBTYPES.entries.firstOrNull { it.value == dictionary.getNameAsString(COSName.SUBTYPE) }?.key ?: AnnotationType.NONE

    /** True when the annotation carries a measurement (a /Measure dictionary). */
    val isMeasurement: Boolean
        get() = dictionary.containsKey(MEASURE)

    /** The keys of the properties this annotation has. */
    val propertyKeys: List<Int>
        get() = (1..LAST_PROPERTY).filter { getProperty(it) != null }

    fun getProperty(key: Int): Any? {
        val d = dictionary
        return when (key) {
            PROPERTY_BOUNDING_BOX -> d.getCOSArray(COSName.RECT)?.let { toRect(it.toFloatArray()) }
            PROPERTY_COLOR -> d.getCOSArray(COSName.C)?.let { toColor(it.toFloatArray()) }
            PROPERTY_FILL_COLOR -> d.getCOSArray(COSName.IC)?.let { toColor(it.toFloatArray()) }
            PROPERTY_OUTLINE_COLOR -> d.getCOSArray(OC)?.let { toColor(it.toFloatArray()) }
            PROPERTY_ALPHA -> (d.getDictionaryObject(COSName.CA) as? COSNumber)?.floatValue()
            PROPERTY_CONTENTS -> d.getString(COSName.CONTENTS)
            PROPERTY_CREATOR -> d.getString(COSName.T)
            PROPERTY_NAME -> d.getString(COSName.NM)
            PROPERTY_MODIFIED_DATE -> d.getDate(COSName.M)?.time
            PROPERTY_FLAGS -> d.getInt(COSName.F, 0).takeIf { it != 0 }
            PROPERTY_BORDER_WIDTH -> (d.getCOSDictionary(COSName.BS)?.getDictionaryObject(COSName.W) as? COSNumber)?.floatValue()
            PROPERTY_RECTS -> d.getCOSArray(COSName.QUADPOINTS)?.toFloatArray()?.let { quads ->
                (0 until quads.size / 8).map { i ->
                    val xs = (0 until 4).map { quads[i * 8 + it * 2] }
                    val ys = (0 until 4).map { quads[i * 8 + it * 2 + 1] }
                    RectF(xs.min(), ys.max(), xs.max(), ys.min())
                }
            }
            PROPERTY_LINES -> d.getCOSArray(COSName.INKLIST)?.let { lines ->
                (0 until lines.size()).mapNotNull { (lines.getObject(it) as? COSArray)?.toFloatArray()?.let(::toPoints) }
            }
            PROPERTY_LINE -> d.getCOSArray(COSName.L)?.toFloatArray()?.let(::toPoints)
            PROPERTY_LINE_ENDS -> d.getCOSArray(COSName.LE)?.let { ends ->
                fun end(i: Int) = LineEndType.entries.getOrElse(LINE_ENDS.indexOf(ends.getName(i))) { LineEndType.NONE }
                end(0) to end(1)
            }
            PROPERTY_ICON_NAME -> d.getNameAsString(COSName.NAME)
            PROPERTY_TEXT_SIZE -> d.getString(COSName.DA)?.let { Regex("([0-9.]+)\\s+Tf").find(it)?.groupValues?.get(1)?.toFloatOrNull() }
            PROPERTY_FONT_NAME -> d.getString(COSName.DA)?.let { Regex("/(\\S+)\\s+[0-9.]+\\s+Tf").find(it)?.groupValues?.get(1) }
            PROPERTY_ROTATION -> d.getInt(ROTATE, 0).takeIf { it != 0 }
            PROPERTY_INTENT -> d.getNameAsString(COSName.IT)
            PROPERTY_CALLOUT_POINTS -> d.getCOSArray(COSName.CL)?.toFloatArray()?.let(::toPoints)
            PROPERTY_TEXT_INSETS -> d.getCOSArray(COSName.RD)?.toFloatArray()?.takeIf { it.size == 4 }?.let { RectF(it[0], it[1], it[2], it[3]) }
            PROPERTY_BORDER_STYLE -> d.getCOSDictionary(COSName.BS)?.getNameAsString(COSName.S)
            PROPERTY_BORDER_DASH_ARRAY -> d.getCOSDictionary(COSName.BS)?.getCOSArray(COSName.D)?.toFloatArray()?.map { it.toInt() }
            PROPERTY_BORDER_EFFECT -> d.getCOSDictionary(BE)?.getNameAsString(COSName.S)
            PROPERTY_BORDER_EFFECT_INTENSITY -> (d.getCOSDictionary(BE)?.getDictionaryObject(COSName.I) as? COSNumber)?.floatValue()
            PROPERTY_OVERLAY_TEXT -> d.getString(OVERLAY_TEXT)
            PROPERTY_REPEAT_OVERLAY_TEXT -> (d.getDictionaryObject(REPEAT) as? COSBoolean)?.value
            PROPERTY_IS_SIGNATURE -> (d.getDictionaryObject(SIGNATURE) as? COSBoolean)?.value
            PROPERTY_SUBTITLE -> d.getString(SUBTITLE)
            PROPERTY_IMAGE -> if (annotationType == AnnotationType.STAMP) readAppearanceImage() else null
            PROPERTY_SOUND_DATA -> sound?.createInputStream()?.use { it.readBytes() }
            PROPERTY_SOUND_SAMPLE_RATE -> sound?.let { (it.getDictionaryObject(COSName.R) as? COSNumber)?.intValue() }
            PROPERTY_SOUND_CHANNELS -> sound?.getInt(COSName.C, 1)
            PROPERTY_SOUND_SAMPLE_SIZE -> sound?.getInt(COSName.B, 8)
            PROPERTY_SOUND_ENCODING -> sound?.let { it.getNameAsString(COSName.E) ?: SoundAnnotation.ENCODING_RAW }
            else -> null
        }
    }

    /** Writes one property; null removes it. The caller regenerates the appearance afterwards. */
    fun setProperty(key: Int, value: Any?) {
        val d = dictionary
        when (key) {
            PROPERTY_BOUNDING_BOX -> (value as RectF?).let { d.setItem(COSName.RECT, it?.let { r -> floats(r.left, r.bottom, r.right, r.top) }) }
            PROPERTY_COLOR -> d.setItem(COSName.C, (value as Int?)?.let(::fromColor))
            PROPERTY_FILL_COLOR -> d.setItem(COSName.IC, (value as Int?)?.let(::fromColor))
            PROPERTY_OUTLINE_COLOR -> d.setItem(OC, (value as Int?)?.let(::fromColor))
            PROPERTY_ALPHA -> d.setItem(COSName.CA, (value as Float?)?.let { COSFloat(it) })
            PROPERTY_CONTENTS -> d.setString(COSName.CONTENTS, value as String?)
            PROPERTY_CREATOR -> d.setString(COSName.T, value as String?)
            PROPERTY_NAME -> d.setString(COSName.NM, value as String?)
            PROPERTY_MODIFIED_DATE -> d.setDate(COSName.M, (value as Date?)?.let { Calendar.getInstance().apply { time = it } })
            PROPERTY_FLAGS -> d.setInt(COSName.F, (value as Int?) ?: 0)
            PROPERTY_BORDER_WIDTH -> border().setItem(COSName.W, (value as Float?)?.let { COSFloat(it) })
            PROPERTY_RECTS -> d.setItem(COSName.QUADPOINTS, (value as List<*>?)?.let { rects ->
                floats(*rects.flatMap { val r = it as RectF; listOf(r.left, r.top, r.right, r.top, r.left, r.bottom, r.right, r.bottom) }.toFloatArray())
            })
            PROPERTY_LINES -> d.setItem(COSName.INKLIST, (value as List<*>?)?.let { lines ->
                COSArray().apply { lines.forEach { add(fromPoints(it as List<*>)) } }
            })
            PROPERTY_LINE -> d.setItem(COSName.L, (value as List<*>?)?.let(::fromPoints))
            PROPERTY_LINE_ENDS -> d.setItem(COSName.LE, (value as Pair<*, *>?)?.let { (start, end) ->
                COSArray().apply {
                    add(COSName.getPDFName(LINE_ENDS[(start as LineEndType).ordinal]))
                    add(COSName.getPDFName(LINE_ENDS[(end as LineEndType).ordinal]))
                }
            })
            PROPERTY_ICON_NAME -> d.setName(COSName.NAME, value as String?)
            PROPERTY_TEXT_SIZE -> d.setString(COSName.DA, (value as Float?)?.let { "/${getProperty(PROPERTY_FONT_NAME) ?: "Helv"} $it Tf 0 g" })
            PROPERTY_FONT_NAME -> d.setString(COSName.DA, "/${value ?: "Helv"} ${getProperty(PROPERTY_TEXT_SIZE) ?: 12f} Tf 0 g")
            PROPERTY_ROTATION -> d.setInt(ROTATE, (value as Int?) ?: 0)
            PROPERTY_INTENT -> d.setName(COSName.IT, value as String?)
            PROPERTY_CALLOUT_POINTS -> d.setItem(COSName.CL, (value as List<*>?)?.let(::fromPoints))
            PROPERTY_TEXT_INSETS -> d.setItem(COSName.RD, (value as RectF?)?.let { floats(it.left, it.top, it.right, it.bottom) })
            PROPERTY_BORDER_STYLE -> border().setName(COSName.S, value as String?)
            PROPERTY_BORDER_DASH_ARRAY -> border().setItem(COSName.D, (value as List<*>?)?.let { dash -> floats(*dash.map { (it as Int).toFloat() }.toFloatArray()) })
            PROPERTY_BORDER_EFFECT -> effect().setName(COSName.S, value as String?)
            PROPERTY_BORDER_EFFECT_INTENSITY -> effect().setItem(COSName.I, (value as Float?)?.let { COSFloat(it) })
            PROPERTY_OVERLAY_TEXT -> d.setString(OVERLAY_TEXT, value as String?)
            PROPERTY_REPEAT_OVERLAY_TEXT -> d.setItem(REPEAT, (value as Boolean?)?.let { COSBoolean.getBoolean(it) })
            PROPERTY_IS_SIGNATURE -> d.setItem(SIGNATURE, (value as Boolean?)?.takeIf { it }?.let { COSBoolean.TRUE })
            PROPERTY_SUBTITLE -> d.setString(SUBTITLE, value as String?)
            PROPERTY_IMAGE -> d.setItem(COSName.AP, (value as Bitmap?)?.let(::imageAppearance))
            PROPERTY_SOUND_DATA -> (value as ByteArray?)?.let { data -> soundStream().createOutputStream().use { it.write(data) } }
                ?: d.removeItem(COSName.SOUND)
            PROPERTY_SOUND_SAMPLE_RATE -> (value as Int?)?.let { soundStream().setInt(COSName.R, it) }
            PROPERTY_SOUND_CHANNELS -> (value as Int?)?.let { soundStream().setInt(COSName.C, it) }
            PROPERTY_SOUND_SAMPLE_SIZE -> (value as Int?)?.let { soundStream().setInt(COSName.B, it) }
            PROPERTY_SOUND_ENCODING -> (value as String?)?.let { soundStream().setName(COSName.E, it) }
            else -> throw IllegalArgumentException("Unknown annotation property $key")
        }
    }

    private fun border() = dictionary.getCOSDictionary(COSName.BS) ?: COSDictionary().also { dictionary.setItem(COSName.BS, it) }

    private fun effect() = dictionary.getCOSDictionary(BE) ?: COSDictionary().also { dictionary.setItem(BE, it) }
    /** The first image that the normal appearance draws. */
    private fun readAppearanceImage(): Bitmap? {
        val form = dictionary.getCOSDictionary(COSName.AP)?.getDictionaryObject(COSName.N) as? COSStream ?: return null
        val xObjects = form.getCOSDictionary(COSName.RESOURCES)?.getCOSDictionary(COSName.XOBJECT) ?: return null
        val stream = xObjects.keySet().map { xObjects.getDictionaryObject(it) }.filterIsInstance<COSStream>()
            .firstOrNull { it.getCOSName(COSName.SUBTYPE) == COSName.IMAGE } ?: return null
        val image = PDImageXObject(PDStream(stream), null).image
        val pixels = image.getRGB(0, 0, image.width, image.height, null, 0, image.width)
        return Bitmap.createBitmap(pixels, image.width, image.height, Bitmap.Config.ARGB_8888)
    }

    /** The script of the annotation's own JavaScript action for [event], or null where it has none. */
    fun getJavaScriptAction(event: AnnotationTriggerEvent): String? = NativeFormField.javaScriptOf(dictionary, event)

    /** The script of the annotation's JavaScript action run when it is activated (its /A), or null where it has none. */
    val javaScriptActivationAction: String?
        get() = (dictionary.getCOSDictionary(COSName.A)?.let { PDActionFactory.createAction(it) } as? PDActionJavaScript)?.action

    /** The sound stream of a sound annotation: samples as the PDF format holds them (multi-byte samples big-endian). */
    private val sound: COSStream?
        get() = dictionary.getDictionaryObject(COSName.SOUND) as? COSStream

    private fun soundStream(): COSStream = sound ?: COSStream().also {
        it.setItem(COSName.TYPE, COSName.SOUND)
        dictionary.setItem(COSName.SOUND, it)
    }

    companion object {
        const val PROPERTY_BOUNDING_BOX: Int = 1
        const val PROPERTY_COLOR: Int = 2
        const val PROPERTY_FILL_COLOR: Int = 3
        const val PROPERTY_OUTLINE_COLOR: Int = 4
        const val PROPERTY_ALPHA: Int = 5
        const val PROPERTY_CONTENTS: Int = 6
        const val PROPERTY_CREATOR: Int = 7
        const val PROPERTY_NAME: Int = 8
        const val PROPERTY_MODIFIED_DATE: Int = 9
        const val PROPERTY_FLAGS: Int = 10
        const val PROPERTY_BORDER_WIDTH: Int = 11
        const val PROPERTY_RECTS: Int = 12
        const val PROPERTY_LINES: Int = 13
        const val PROPERTY_LINE: Int = 14
        const val PROPERTY_LINE_ENDS: Int = 15
        const val PROPERTY_ICON_NAME: Int = 16
        const val PROPERTY_TEXT_SIZE: Int = 17
        const val PROPERTY_OVERLAY_TEXT: Int = 18
        const val PROPERTY_REPEAT_OVERLAY_TEXT: Int = 19
        /** Marks an ink or stamp annotation as an electronic signature, kept in an entry of its own. */
        const val PROPERTY_IS_SIGNATURE: Int = 20
        /** A stamp's second line (e.g. a date), kept in an entry of its own. */
        const val PROPERTY_SUBTITLE: Int = 21
        /** The font resource name of the default appearance (/DA), e.g. "Helv". */
        const val PROPERTY_FONT_NAME: Int = 22
        /** Degrees counter-clockwise, kept in /Rotate (free text and stamps). */
        const val PROPERTY_ROTATION: Int = 23
        /** The PDF name of the border style (/BS /S), e.g. "D" for dashed. */
        const val PROPERTY_BORDER_STYLE: Int = 24
        const val PROPERTY_BORDER_DASH_ARRAY: Int = 25
        /** The PDF name of the border effect (/BE /S), "C" for cloudy. */
        const val PROPERTY_BORDER_EFFECT: Int = 26
        const val PROPERTY_BORDER_EFFECT_INTENSITY: Int = 27
        /** The intent of a free text (/IT), e.g. "FreeTextCallout". */
        const val PROPERTY_INTENT: Int = 28
        /** The callout line of a free text (/CL), 2 or 3 points. */
        const val PROPERTY_CALLOUT_POINTS: Int = 29
        /** The insets of a free text's text box inside its box (/RD), as left, top, right, bottom. */
        const val PROPERTY_TEXT_INSETS: Int = 30
        /** The image of an image stamp, drawn as its appearance. */
        const val PROPERTY_IMAGE: Int = 31
        /** A sound annotation's samples, its samples per second, channels, bits per sample and PDF encoding name. */
        const val PROPERTY_SOUND_DATA: Int = 32
        const val PROPERTY_SOUND_SAMPLE_RATE: Int = 33
        const val PROPERTY_SOUND_CHANNELS: Int = 34
        const val PROPERTY_SOUND_SAMPLE_SIZE: Int = 35
        const val PROPERTY_SOUND_ENCODING: Int = 36
        private const val LAST_PROPERTY = 36

        private val OC = COSName.getPDFName("OC")
        private val ROTATE = COSName.getPDFName("Rotate")
        private val BE = COSName.getPDFName("BE")
        private val OVERLAY_TEXT = COSName.getPDFName("OverlayText")
        private val REPEAT = COSName.getPDFName("Repeat")
        private val MEASURE = COSName.getPDFName("Measure")
        private val SIGNATURE = COSName.getPDFName("ElectronicSignature")
        private val SUBTITLE = COSName.getPDFName("Subtitle")

        /** PDF names of the line ends, in the order of [LineEndType]. */
        private val LINE_ENDS = listOf(
            "None", "Square", "Circle", "Diamond", "OpenArrow", "ClosedArrow", "Butt", "ROpenArrow", "RClosedArrow", "Slash",
        )

        internal val SUBTYPES: Map<AnnotationType, String> = mapOf(
            AnnotationType.NOTE to "Text", AnnotationType.HIGHLIGHT to "Highlight", AnnotationType.STRIKEOUT to "StrikeOut",
            AnnotationType.UNDERLINE to "Underline", AnnotationType.SQUIGGLY to "Squiggly", AnnotationType.FREETEXT to "FreeText",
            AnnotationType.INK to "Ink", AnnotationType.SQUARE to "Square", AnnotationType.CIRCLE to "Circle",
            AnnotationType.LINE to "Line", AnnotationType.POLYGON to "Polygon", AnnotationType.POLYLINE to "PolyLine",
            AnnotationType.STAMP to "Stamp", AnnotationType.FILE to "FileAttachment", AnnotationType.SOUND to "Sound",
            AnnotationType.LINK to "Link", AnnotationType.WIDGET to "Widget", AnnotationType.REDACT to "Redact",
        )

        /** A normal appearance that draws [bitmap] over its whole box: RGB with the alpha as a soft mask. */
        private fun imageAppearance(bitmap: Bitmap): COSDictionary {
            val pixels = IntArray(bitmap.width * bitmap.height).also { bitmap.getPixels(it, 0, bitmap.width, 0, 0, bitmap.width, bitmap.height) }
            fun imageStream(colorSpace: COSName, bytes: ByteArray) = COSStream().apply {
                setName(COSName.TYPE, "XObject")
                setItem(COSName.SUBTYPE, COSName.IMAGE)
                setInt(COSName.WIDTH, bitmap.width)
                setInt(COSName.HEIGHT, bitmap.height)
                setInt(COSName.BITS_PER_COMPONENT, 8)
                setItem(COSName.COLORSPACE, colorSpace)
                createOutputStream(COSName.FLATE_DECODE).use { it.write(bytes) }
            }
            val rgb = ByteArray(pixels.size * 3)
            pixels.forEachIndexed { i, p -> rgb[i * 3] = (p shr 16).toByte(); rgb[i * 3 + 1] = (p shr 8).toByte(); rgb[i * 3 + 2] = p.toByte() }
            val image = imageStream(COSName.DEVICERGB, rgb)
            image.setItem(COSName.SMASK, imageStream(COSName.DEVICEGRAY, ByteArray(pixels.size) { (pixels[it] ushr 24).toByte() }))
            val form = COSStream().apply {
                setName(COSName.TYPE, "XObject")
                setItem(COSName.SUBTYPE, COSName.FORM)
                setItem(COSName.BBOX, floats(0f, 0f, bitmap.width.toFloat(), bitmap.height.toFloat()))
                setItem(COSName.RESOURCES, COSDictionary().apply { setItem(COSName.XOBJECT, COSDictionary().apply { setItem(IMAGE_NAME, image) }) })
                createOutputStream().use { it.write("q ${bitmap.width} 0 0 ${bitmap.height} 0 0 cm /${IMAGE_NAME.name} Do Q".toByteArray()) }
            }
            return COSDictionary().apply { setItem(COSName.N, form) }
        }

        private val IMAGE_NAME = COSName.getPDFName("Im0")

        private fun floats(vararg values: Float) = COSArray().apply { values.forEach { add(COSFloat(it)) } }

        private fun toRect(v: FloatArray) = if (v.size < 4) null else RectF(minOf(v[0], v[2]), maxOf(v[1], v[3]), maxOf(v[0], v[2]), minOf(v[1], v[3]))

        private fun toPoints(v: FloatArray) = (0 until v.size / 2).map { PointF(v[it * 2], v[it * 2 + 1]) }

        private fun fromPoints(points: List<*>) = floats(*points.flatMap { val p = it as PointF; listOf(p.x, p.y) }.toFloatArray())

        /** Gray, RGB or CMYK components to an opaque ARGB colour; an empty array (no colour) to 0. */
        private fun toColor(v: FloatArray): Int = when (v.size) {
            1 -> Color.rgb(v[0], v[0], v[0])
            3 -> Color.rgb(v[0], v[1], v[2])
            4 -> Color.rgb((1 - v[0]) * (1 - v[3]), (1 - v[1]) * (1 - v[3]), (1 - v[2]) * (1 - v[3]))
            else -> Color.TRANSPARENT
        }

        private fun fromColor(color: Int) =
            if (Color.alpha(color) == 0) COSArray() else floats(Color.red(color) / 255f, Color.green(color) / 255f, Color.blue(color) / 255f)
    }
}
