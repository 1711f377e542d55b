// Stand-in for the native engine's annotation manager (a JNI class of the engine): lists, adds, removes and orders the
// annotations of a page, and regenerates their appearance, with Apache PDFBox 3.0.8.
package com.pspdfkit.internal.jni

import com.pspdfkit.annotations.AnnotationType
import com.pspdfkit.utils.PdfLog
import org.apache.pdfbox.cos.COSArray
import org.apache.pdfbox.cos.COSDictionary
import org.apache.pdfbox.cos.COSName
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation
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

    /** Writes the properties, then regenerates the appearance stream of types PDFBox can draw. */
    fun updateAnnotation(annotation: NativeAnnotation, properties: Map<Int, Any?>): Unit = synchronized(document) {
        properties.forEach { (key, value) -> annotation.setProperty(key, value) }
        try {
            PDAnnotation.createAnnotation(annotation.dictionary).constructAppearances(document.pdf)
        } catch (e: Exception) {
            // The properties stay written; only the drawing lags behind.
            PdfLog.w("PSPDF.NativeAnnotMgr", "No appearance for ${annotation.annotationType}: ${e.message}")
        }
        document.hasUnsavedChanges = true
    }

    private fun indexOf(annots: COSArray, annotation: NativeAnnotation) = (0 until annots.size()).firstOrNull { annots.getObject(it) === annotation.dictionary } ?: -1
}
