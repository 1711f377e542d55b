// Stand-in for the native engine's annotation manager (a JNI class of the engine): lists, adds, removes and orders the
// annotations of a page, and regenerates their appearance, with Apache PDFBox 3.0.8 (and draws a plain one for stamps
// without an image, redactions and sound annotations, for which PDFBox draws none).
package com.pspdfkit.internal.jni

import android.graphics.Color
import android.graphics.RectF
import com.pspdfkit.annotations.AnnotationType
import com.pspdfkit.utils.PdfLog
import org.apache.pdfbox.cos.COSArray
import org.apache.pdfbox.cos.COSDictionary
import org.apache.pdfbox.cos.COSName
import org.apache.pdfbox.pdmodel.PDPageContentStream
import org.apache.pdfbox.pdmodel.PDResources
import org.apache.pdfbox.pdmodel.common.PDRectangle
import org.apache.pdfbox.pdmodel.font.PDType1Font
import org.apache.pdfbox.pdmodel.font.Standard14Fonts
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAppearanceDictionary
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAppearanceStream
import java.util.IdentityHashMap

class NativeAnnotationManager internal constructor(private val document: NativeDocument) {

    /** One wrapper per annotation dictionary, so an annotation keeps its identifier while the document is open. */
    private val wrappers = IdentityHashMap<COSDictionary, NativeAnnotation>()
    private var nextId = 1L

    private fun annots(pageIndex: Int): COSArray {
        val page = document.pdf.getPage(pageIndex).cosObject
        return page.getCOSArray(COSName.ANNOTS) ?: COSArray().also { page.setItem(COSName.ANNOTS, it) }
    }

    /** The annotations of a page, bottom-most first. */
    fun getAnnotations(pageIndex: Int): List<NativeAnnotation> = synchronized(document) {
        val annots = annots(pageIndex)
        (0 until annots.size()).mapNotNull { i ->
            val dictionary = annots.getObject(i) as? COSDictionary ?: return@mapNotNull null
            wrappers.getOrPut(dictionary) { NativeAnnotation(dictionary, nextId++, pageIndex) }
        }
    }

    fun getAnnotation(pageIndex: Int, annotationId: Long): NativeAnnotation? = getAnnotations(pageIndex).firstOrNull { it.annotationId == annotationId }

    /** Adds an empty annotation of the type on top of the page. */
    fun createAnnotation(pageIndex: Int, type: AnnotationType): NativeAnnotation = synchronized(document) {
        val subtype = requireNotNull(NativeAnnotation.SUBTYPES[type]) { "Annotations of type $type can't be created." }
        val dictionary = COSDictionary()
        dictionary.setItem(COSName.TYPE, COSName.ANNOT)
        dictionary.setName(COSName.SUBTYPE, subtype)
        dictionary.setItem(COSName.P, document.pdf.getPage(pageIndex).cosObject)
        annots(pageIndex).add(dictionary)
        document.hasUnsavedChanges = true
        NativeAnnotation(dictionary, nextId++, pageIndex).also { wrappers[dictionary] = it }
    }

    fun removeAnnotation(annotation: NativeAnnotation): Boolean = synchronized(document) {
        val index = getZIndex(annotation)
        if (index < 0) return@synchronized false
        annots(requireNotNull(annotation.pageIndex)).remove(index)
        wrappers.remove(annotation.dictionary)
        annotation.annotationId = null
        annotation.pageIndex = null
        document.hasUnsavedChanges = true
        true
    }

    /** The position of the annotation on its page, 0 being the bottom-most; -1 when it is on no page. */
    fun getZIndex(annotation: NativeAnnotation): Int = synchronized(document) {
        annotation.pageIndex?.let { indexOf(annots(it), annotation) } ?: -1
    }

    fun moveAnnotation(annotation: NativeAnnotation, zIndex: Int): Unit = synchronized(document) {
        val index = getZIndex(annotation)
        if (index < 0) return@synchronized
        val annots = annots(requireNotNull(annotation.pageIndex))
        val item = annots.get(index)
        annots.remove(index)
        annots.add(zIndex.coerceIn(0, annots.size()), item)
        document.hasUnsavedChanges = true
    }

    /** Writes the properties, then regenerates the appearance stream of types PDFBox can draw, or draws a plain one. */
    fun updateAnnotation(annotation: NativeAnnotation, properties: Map<Int, Any?>): Unit = synchronized(document) {
        properties.forEach { (key, value) -> annotation.setProperty(key, value) }
        try {
            val pdAnnotation = PDAnnotation.createAnnotation(annotation.dictionary)
            pdAnnotation.constructAppearances(document.pdf)
            drawPlainAppearance(annotation, pdAnnotation)
        } catch (e: Exception) {
            // The properties stay written; only the drawing lags behind.
            PdfLog.w("PSPDF.NativeAnnotMgr", "No appearance for ${annotation.annotationType}: ${e.message}")
        }
        document.hasUnsavedChanges = true
    }

    /**
     * Gives a stamp without an image, a redaction or a sound annotation a plain normal appearance: a stamp's rounded box
     * with its title and subtitle, a redaction's outlined box with its overlay text, a sound's solid square.
     */
    private fun drawPlainAppearance(annotation: NativeAnnotation, pdAnnotation: PDAnnotation) {
        val type = annotation.annotationType
        if (type !in listOf(AnnotationType.STAMP, AnnotationType.REDACT, AnnotationType.SOUND)) return
        if (type == AnnotationType.STAMP && pdAnnotation.normalAppearanceStream?.resources?.xObjectNames?.any() == true) return
        val box = annotation.getProperty(NativeAnnotation.PROPERTY_BOUNDING_BOX) as? RectF ?: return
        val (w, h) = box.width() to box.top - box.bottom
        fun property(key: Int) = annotation.getProperty(key)
        fun color(key: Int) = java.awt.Color((property(key) as Int?)?.takeIf { Color.alpha(it) != 0 } ?: Color.BLACK)
        val form = PDAppearanceStream(document.pdf).apply { bBox = PDRectangle(w, h); resources = PDResources() }
        PDPageContentStream(document.pdf, form).use { stream ->
            stream.setStrokingColor(color(NativeAnnotation.PROPERTY_COLOR))
            stream.setNonStrokingColor(color(NativeAnnotation.PROPERTY_COLOR))
            /** Writes [text] centred at [y] in [font], at [size] or smaller to fit the width. */
            fun text(text: Any?, y: Float, size: Float, font: Standard14Fonts.FontName = Standard14Fonts.FontName.HELVETICA_BOLD) {
                val pdFont = PDType1Font(font)
                val shown = (text as String?)?.filter { runCatching { pdFont.encode(it.toString()) }.isSuccess }?.takeIf { it.isNotBlank() && w > 8f } ?: return
                val fitted = minOf(size, (w - 8f) * 1000f / pdFont.getStringWidth(shown))
                stream.beginText()
                stream.setFont(pdFont, fitted)
                stream.newLineAtOffset((w - pdFont.getStringWidth(shown) * fitted / 1000f) / 2, y)
                stream.showText(shown)
                stream.endText()
            }
            when (type) {
                AnnotationType.SOUND -> stream.addRect(0f, 0f, w, h).also { stream.fill() }
                AnnotationType.REDACT -> {
                    stream.setStrokingColor(color(NativeAnnotation.PROPERTY_OUTLINE_COLOR))
                    stream.addRect(1f, 1f, w - 2f, h - 2f)
                    stream.stroke()
                    text(property(NativeAnnotation.PROPERTY_OVERLAY_TEXT), h / 2 - 4f, minOf(12f, h))
                }
                else -> {
                    // Sides inset by the half line width, joined by quarter circles of radius r (k: their control points).
                    val (r, l, t, rt) = listOf(minOf(8f, w / 4, h / 4), 1f, h - 1f, w - 1f)
                    val k = r * 0.45f
                    stream.setLineWidth(2f)
                    stream.moveTo(l + r, l)
                    stream.lineTo(rt - r, l); stream.curveTo(rt - k, l, rt, l + k, rt, l + r)
                    stream.lineTo(rt, t - r); stream.curveTo(rt, t - k, rt - k, t, rt - r, t)
                    stream.lineTo(l + r, t); stream.curveTo(l + k, t, l, t - k, l, t - r)
                    stream.lineTo(l, l + r); stream.curveTo(l, l + k, l + k, l, l + r, l)
                    stream.closeAndStroke()
                    val subtitle = property(NativeAnnotation.PROPERTY_SUBTITLE)
                    text(property(NativeAnnotation.PROPERTY_ICON_NAME), h * (if (subtitle == null) 0.3f else 0.45f), h * (if (subtitle == null) 0.5f else 0.4f))
                    text(subtitle, h * 0.15f, h * 0.22f, Standard14Fonts.FontName.HELVETICA)
                }
            }
        }
        pdAnnotation.appearance = PDAppearanceDictionary().apply { setNormalAppearance(form) }
    }

    private fun indexOf(annots: COSArray, annotation: NativeAnnotation) = (0 until annots.size()).firstOrNull { annots.getObject(it) === annotation.dictionary } ?: -1
}
