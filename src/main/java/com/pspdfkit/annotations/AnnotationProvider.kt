package com.pspdfkit.annotations

import android.graphics.PointF
import android.graphics.RectF
import com.pspdfkit.internal.annotations.AnnotationPropertyMap
import com.pspdfkit.internal.annotations.NativeAnnotationCacheImpl
import com.pspdfkit.internal.jni.NativeAnnotation
import com.pspdfkit.internal.model.InternalPdfDocument
import com.pspdfkit.utils.PdfLog
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers
import java.util.EnumSet
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The annotations of a document, per page and in their order on the page (bottom-most first). Annotations of types
 * without a class here stay in the document but are not listed.
 */
class AnnotationProvider internal constructor(internal val document: InternalPdfDocument) {

    private val nativeManager
        get() = document.nativeDocument.annotationManager

    private val cache = NativeAnnotationCacheImpl(CACHE_SIZE)

    /** The annotation objects of each page read so far, so every call hands out the same objects. */
    private val pages = HashMap<Int, MutableList<Annotation>>()

    private val listeners = CopyOnWriteArrayList<OnAnnotationUpdatedListener>()

    /** Told of every annotation added, changed, moved or removed, e.g. so its page is drawn again. */
    fun interface OnAnnotationUpdatedListener {
        fun onAnnotationUpdated(annotation: Annotation)
    }

    fun addOnAnnotationUpdatedListener(listener: OnAnnotationUpdatedListener) {
        listeners.addIfAbsent(listener)
    }

    fun removeOnAnnotationUpdatedListener(listener: OnAnnotationUpdatedListener) {
        listeners.remove(listener)
    }

    @Synchronized
    fun getAnnotations(pageIndex: Int): List<Annotation> = page(pageIndex).toList()

    /** Every annotation of the given types, page by page. */
    fun getAllAnnotationsOfType(types: EnumSet<AnnotationType>): List<Annotation> =
        (0 until document.pageCount).flatMap { getAnnotations(it) }.filter { it.type in types }

    fun getAllAnnotationsOfTypeAsync(types: EnumSet<AnnotationType>): Observable<Annotation> =
        Observable.defer { Observable.fromIterable(getAllAnnotationsOfType(types)) }.subscribeOn(Schedulers.io())

    /** Puts the annotation on top of its page and writes all its values to the document. */
    @Synchronized
    fun addAnnotationToPage(annotation: Annotation) {
        require(annotation.internal.provider == null) { "The annotation is already on a page." }
        val nativeAnnotation = nativeManager.createAnnotation(annotation.pageIndex, annotation.type)
        attach(annotation, nativeAnnotation)
        page(annotation.pageIndex).add(annotation)
        write(annotation, annotation.properties.propertiesMap.let { map -> (0 until map.size()).map { map.keyAt(it) } })
        notify(annotation)
    }

    @Synchronized
    fun removeAnnotationFromPage(annotation: Annotation) {
        if (annotation.internal.provider !== this) return
        val holder = annotation.internal.holder
        annotation.internal.nativeAnnotation?.let { nativeManager.removeAnnotation(it) }
        holder?.let { cache.removeNativeAnnotation(it) }
        annotation.internal.provider = null
        annotation.internal.holder = null
        pages[annotation.pageIndex]?.remove(annotation)
        notify(annotation)
    }

    /** The annotation's position on its page, 0 being the bottom-most; -1 when it is on no page. */
    fun getZIndex(annotation: Annotation): Int = annotation.internal.nativeAnnotation?.let { nativeManager.getZIndex(it) } ?: -1

    /** Moves the annotation to [zIndex] on its page, 0 being the bottom-most. */
    @Synchronized
    fun moveAnnotation(annotation: Annotation, zIndex: Int) {
        val nativeAnnotation = annotation.internal.nativeAnnotation ?: return
        nativeManager.moveAnnotation(nativeAnnotation, zIndex)
        // The page's list follows the engine's order.
        pages[annotation.pageIndex]?.sortBy { getZIndex(it) }
        notify(annotation)
    }

    /** Called for each change of an attached annotation's values: the changed values go to the document. */
    internal fun onAnnotationChanged(annotation: Annotation) {
        val dirty = annotation.properties.dirtyFields.toList()
        if (dirty.isNotEmpty()) {
            write(annotation, dirty)
            notify(annotation)
        }
    }

    private fun notify(annotation: Annotation) {
        listeners.forEach { it.onAnnotationUpdated(annotation) }
    }

    private fun page(pageIndex: Int): MutableList<Annotation> = pages.getOrPut(pageIndex) {
        nativeManager.getAnnotations(pageIndex).mapNotNull { nativeAnnotation ->
            create(nativeAnnotation)?.also { annotation ->
                attach(annotation, nativeAnnotation)
                read(annotation, nativeAnnotation)
            }
        }.toMutableList()
    }

    private fun attach(annotation: Annotation, nativeAnnotation: NativeAnnotation) {
        annotation.internal.holder = cache.putNativeAnnotation(nativeAnnotation, nativeManager)
        annotation.internal.provider = this
    }

    /** Writes the values under [keys], then reads back what the engine made of them (e.g. a box fitted to the drawing). */
    private fun write(annotation: Annotation, keys: List<Int>) {
        val nativeAnnotation = annotation.internal.nativeAnnotation ?: return
        val map = annotation.properties.propertiesMap
        nativeManager.updateAnnotation(nativeAnnotation, keys.associateWith { map.get(it) })
        annotation.properties.clearModified()
        read(annotation, nativeAnnotation)
    }

    private fun read(annotation: Annotation, nativeAnnotation: NativeAnnotation) {
        val values = AnnotationPropertyMap()
        nativeAnnotation.propertyKeys.forEach { values.put(it, nativeAnnotation.getProperty(it)) }
        val properties = annotation.properties
        properties.isUpdatingFromNative = true
        try {
            properties.reset(values, false)
        } finally {
            properties.isUpdatingFromNative = false
        }
    }

    /** A model object for the engine's annotation; its values are read afterwards. */
    private fun create(nativeAnnotation: NativeAnnotation): Annotation? {
        val pageIndex = nativeAnnotation.pageIndex ?: return null
        val box = RectF()
        return when (nativeAnnotation.annotationType) {
            AnnotationType.NOTE -> NoteAnnotation(pageIndex, box, null, "Note")
            AnnotationType.HIGHLIGHT -> HighlightAnnotation(pageIndex, emptyList())
            AnnotationType.STRIKEOUT -> StrikeOutAnnotation(pageIndex, emptyList())
            AnnotationType.UNDERLINE -> UnderlineAnnotation(pageIndex, emptyList())
            AnnotationType.SQUIGGLY -> SquigglyAnnotation(pageIndex, emptyList())
            AnnotationType.REDACT -> RedactionAnnotation(pageIndex, emptyList())
            AnnotationType.FREETEXT -> FreeTextAnnotation(pageIndex, box, null)
            AnnotationType.INK -> InkAnnotation(pageIndex)
            AnnotationType.SQUARE -> SquareAnnotation(pageIndex, box)
            AnnotationType.CIRCLE -> CircleAnnotation(pageIndex, box)
            AnnotationType.LINE -> LineAnnotation(pageIndex, PointF(), PointF())
            AnnotationType.STAMP -> StampAnnotation(pageIndex, box, "")
            AnnotationType.SOUND -> SoundAnnotation(pageIndex, box)
            AnnotationType.WIDGET -> WidgetAnnotation(pageIndex, box)
            else -> {
                PdfLog.d(LOG_TAG, "Annotation of type ${nativeAnnotation.annotationType} on page $pageIndex is not listed.")
                null
            }
        }
    }

    private companion object {
        const val LOG_TAG = "PSPDF.AnnotProvider"
        const val CACHE_SIZE = 100
    }
}
