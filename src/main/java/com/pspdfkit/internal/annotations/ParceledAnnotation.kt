/*
 * Parcels an annotation by where it sits rather than by its content. Only the page index and
 * z-index are written, in that order, and getAnnotation resolves them against a document later,
 * off the calling thread, as a Maybe.
 */
package com.pspdfkit.internal.annotations

import android.os.Parcel
import android.os.Parcelable
import com.pspdfkit.annotations.Annotation
import com.pspdfkit.internal.model.InternalPdfDocument
import io.reactivex.rxjava3.core.Maybe

/**
 * An annotation put into a [Parcel] as its place in the document: its page and its position on the page (0 being the
 * bottom-most), which stay the same when the document is opened again. An annotation on no page finds nothing.
 */
internal class ParceledAnnotation : Parcelable {
    private val pageIndex: Int
    private val zIndex: Int

    constructor(annotation: Annotation) {
        pageIndex = annotation.pageIndex
        // This is -1 when the annotation belongs to no document, and getAnnotation then completes
        // empty.
        zIndex = annotation.internal.internalDocument?.annotationProvider?.getZIndex(annotation) ?: -1
    }

    private constructor(parcel: Parcel) {
        pageIndex = parcel.readInt()
        zIndex = parcel.readInt()
    }

    /** The annotation in [document], read on the document's metadata thread; empty when it has none there. */
    fun getAnnotation(document: InternalPdfDocument): Maybe<out Annotation> =
        Maybe.fromCallable<Annotation> {
            // A z-index or page index out of range yields null, which Maybe.fromCallable turns
            // into an empty completion rather than an error.
            if (zIndex < 0 || pageIndex >= document.pageCount) null else document.annotationProvider.getAnnotations(pageIndex).getOrNull(zIndex)
        }.subscribeOn(document.getMetadataScheduler(5))

    override fun describeContents(): Int = 0

    /**
     * The write order must match the parcel constructor, which reads the page index and then the
     * z-index.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(pageIndex)
        dest.writeInt(zIndex)
    }

    companion object CREATOR : Parcelable.Creator<ParceledAnnotation> {
        override fun createFromParcel(parcel: Parcel): ParceledAnnotation = ParceledAnnotation(parcel)

        override fun newArray(size: Int): Array<ParceledAnnotation?> = arrayOfNulls(size)
    }
}
