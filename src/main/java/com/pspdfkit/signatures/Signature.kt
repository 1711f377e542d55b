/*
 * Holds an electronic signature and turns it into a page annotation, compares it with others, and
 * carries it through a Parcel. toAnnotation measures the signature's bounds (the bitmap's pixels
 * or the extent of all ink points), picks one scale that fits both page dimensions, then builds a
 * stamp box or maps each ink point around the target centre. Equality switches between the row id
 * and the contents. writeToParcel and CREATOR must write and read the same fields in the same
 * order.
 */
package com.pspdfkit.signatures

import android.graphics.Bitmap
import android.graphics.PointF
import android.graphics.RectF
import android.os.Parcel
import android.os.Parcelable
import androidx.annotation.ColorInt
import androidx.core.os.ParcelCompat
import com.pspdfkit.annotations.Annotation
import com.pspdfkit.annotations.InkAnnotation
import com.pspdfkit.annotations.StampAnnotation
import com.pspdfkit.document.PdfDocument
import java.util.Objects

/**
 * An electronic signature: ink [lines] (drawn or typed, in the coordinates of the view they were made in, y pointing
 * down) in [inkColor], or a [bitmap]. A signature kept in the signature storage has its row [id] there.
 */
class Signature internal constructor(
    @ColorInt val inkColor: Int,
    val lineWidth: Float,
    val lines: List<List<PointF>>,
    val bitmap: Bitmap?,
    val id: Long = NO_ID,
) : Parcelable {

    /**
     * Copies everything but the id; SignatureStorage uses it to hand back a saved signature.
     */
    internal fun withId(id: Long) = Signature(inkColor, lineWidth, lines, bitmap, id)

    /**
     * The annotation for this signature on page [pageIndex] of [document]: a stamp for an image, ink otherwise. It
     * is scaled to fit a part of the page, keeps its proportions, and is centred on [touchPoint] (PDF coordinates)
     * or, without one, on the page.
     */
    fun toAnnotation(document: PdfDocument, pageIndex: Int, touchPoint: PointF? = null): Annotation {
        val pageSize = document.getPageSize(pageIndex)
        // The centre is in PDF points; without a touch point it is the middle of the page.
        val center = touchPoint ?: PointF(pageSize.width / 2, pageSize.height / 2)
        val bounds = if (bitmap != null) {
            RectF(0f, 0f, bitmap.width.toFloat(), bitmap.height.toFloat())
        } else {
            val points = lines.flatten()
            RectF(points.minOf { it.x }, points.minOf { it.y }, points.maxOf { it.x }, points.maxOf { it.y })
        }
        // One scale for both axes keeps the proportions. For a 600 by 800 page and ink bounds of
        // 200 by 50, the scale is min(180/200, 240/50) = min(0.9, 4.8) = 0.9, giving 180 by 45
        // points. Sizes under 1 count as 1, so a single point or a straight line does not divide
        // by zero.
        val scale = minOf(
            pageSize.width * MAX_PAGE_FRACTION / bounds.width().coerceAtLeast(1f),
            pageSize.height * MAX_PAGE_FRACTION / bounds.height().coerceAtLeast(1f),
        )
        val annotation = if (bitmap != null) {
            val halfWidth = bounds.width() * scale / 2
            val halfHeight = bounds.height() * scale / 2
            // PDF y grows upward, so the top edge is the centre plus half the height.
            val box = RectF(center.x - halfWidth, center.y + halfHeight, center.x + halfWidth, center.y - halfHeight)
            StampAnnotation(pageIndex, box, STAMP_TITLE).also { it.bitmap = bitmap }
        } else {
            // Each ink point is moved so that the bounds' centre lands on the target centre. With
            // scale 0.9 and bounds centre (100,25), a point at (200,50) goes to (center.x + 90,
            // center.y − 22.5).
            InkAnnotation(pageIndex).also { ink ->
                ink.color = inkColor
                // The stroke width is scaled with the points, so it keeps its weight relative to
                // the drawing.
                ink.lineWidth = lineWidth * scale
                // The view's y axis points down, the page's up.
                ink.lines = lines.map { line ->
                    line.map { PointF(center.x + (it.x - bounds.centerX()) * scale, center.y - (it.y - bounds.centerY()) * scale) }
                }
            }
        }
        // Both the stamp and the ink result are marked as signatures.
        annotation.isSignature = true
        return annotation
    }

    /** Stored signatures are the same when their ids are; others when their contents are. */
    override fun equals(other: Any?): Boolean = other is Signature && if (id != NO_ID || other.id != NO_ID) {
        // A stored signature equals only one with the same id, never an unsaved one with the same
        // contents.
        id == other.id
    } else {
        inkColor == other.inkColor && lineWidth == other.lineWidth && lines == other.lines && bitmap == other.bitmap
    }

    /**
     * Agrees with equals: equal stored signatures share an id, and equal unsaved ones share every
     * hashed field.
     */
    override fun hashCode(): Int = if (id != NO_ID) id.hashCode() else Objects.hash(inkColor, lineWidth, lines, bitmap)

    override fun describeContents(): Int = 0

    /**
     * CREATOR reads this layout back in the same order: colour, width, line count, one flat x,y
     * float array per line, bitmap, id.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeInt(inkColor)
        dest.writeFloat(lineWidth)
        dest.writeInt(lines.size)
        // A line with points (1,2) and (3,4) is written as [1, 2, 3, 4].
        lines.forEach { line -> dest.writeFloatArray(line.flatMap { listOf(it.x, it.y) }.toFloatArray()) }
        dest.writeParcelable(bitmap, flags)
        dest.writeLong(id)
    }

    companion object {
        const val NO_ID: Long = -1

        /**
         * The largest share of each page dimension the signature may take.
         */
        private const val MAX_PAGE_FRACTION = 0.3f

        private const val STAMP_TITLE = "Signature"

        @JvmField
        val CREATOR: Parcelable.Creator<Signature> = object : Parcelable.Creator<Signature> {
            override fun createFromParcel(source: Parcel): Signature {
                val inkColor = source.readInt()
                val lineWidth = source.readFloat()
                val lines = List(source.readInt()) {
                    // A null array is read as an empty line; points are rebuilt from even and odd
                    // slots, so [1, 2, 3, 4] gives (1,2) and (3,4).
                    val coordinates = source.createFloatArray() ?: FloatArray(0)
                    List(coordinates.size / 2) { PointF(coordinates[it * 2], coordinates[it * 2 + 1]) }
                }
                val bitmap = ParcelCompat.readParcelable(source, Bitmap::class.java.classLoader, Bitmap::class.java)
                // The id is read last because it was written last.
                return Signature(inkColor, lineWidth, lines, bitmap, source.readLong())
            }

            override fun newArray(size: Int): Array<Signature?> = arrayOfNulls(size)
        }
    }
}
