/*
 * Draws shape annotations by rebuilding a Path from the annotation's current geometry on every
 * onDraw and mapping it from PDF coordinates into the view. onPageViewUpdated copies the page
 * transformation and zoom. The drawing itself relies on pageRect's PDF box and the view's size to
 * find its scale. Fill goes first and stroke on top, with colors and widths read from the
 * annotation each time.
 */
package com.pspdfkit.internal.views.annotations

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.graphics.RectF
import android.view.ViewGroup
import com.pspdfkit.annotations.Annotation
import com.pspdfkit.annotations.CircleAnnotation
import com.pspdfkit.annotations.FreeTextAnnotation
import com.pspdfkit.annotations.InkAnnotation
import com.pspdfkit.configuration.PdfConfiguration
import com.pspdfkit.internal.utilities.PresentationUtils

/**
 * Draws a shape annotation (square, circle, line, ink, or the line of a free text callout) live from its values, so
 * it follows every step of an edit. [documentView] is the view group of the pages, where there is one.
 */
class ShapeAnnotationView(context: Context, configuration: PdfConfiguration, @Suppress("UNUSED_PARAMETER") documentView: ViewGroup?) :
    BaseAnnotationView<Annotation>(context, configuration) {

    private val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
        strokeJoin = Paint.Join.ROUND
    }
    private val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val pdfToView = Matrix()
    private var zoomScale = 1f

    override fun onPageViewUpdated(pdfToViewTransformation: Matrix, zoomScale: Float) {
        pdfToView.set(pdfToViewTransformation)
        this.zoomScale = zoomScale
        super.onPageViewUpdated(pdfToViewTransformation, zoomScale)
    }

    override fun onDraw(canvas: Canvas) {
        val annotation = annotation ?: return
        // The shape is drawn in PDF coordinates, moved so that the box's top-left corner is the view's origin.
        val box = pageRect.pageRect
        // Take a PDF box from (100, 700) to (300, 600) in a 400 × 200 px view. That gives x scale
        // 2 and y scale 200 / (600 − 700) = −2, so (100, 700) lands at (0, 0) and (300, 600) at
        // (400, 200). A side of zero size keeps scale 1.
        val matrix = Matrix().apply {
            setTranslate(-box.left, -box.top)
            postScale(if (box.width() == 0f) 1f else width / box.width(), if (box.height() == 0f) 1f else -height / -box.height())
        }
        strokePaint.color = annotation.color.takeIf { Color.alpha(it) != 0 } ?: Color.BLACK
        // Setting alpha after the color replaces the color's own alpha with the annotation's
        // opacity.
        strokePaint.alpha = (annotation.alpha * 255).toInt()
        // Stroke width follows the horizontal scale only.
        strokePaint.strokeWidth = annotation.borderWidth * (if (box.width() == 0f) 1f else width / box.width())
        fillPaint.color = annotation.fillColor
        // Fill opacity combines both values: a fill alpha of 255 at annotation alpha 0.5 gives
        // 127.
        fillPaint.alpha = (Color.alpha(annotation.fillColor) * annotation.alpha).toInt()
        // Half the border width keeps the stroke inside the box. Top and bottom move inward for a
        // PDF box whose top lies above its bottom, and sort then orders the edges.
        val inset = annotation.borderWidth / 2
        val path = Path()
        when (annotation) {
            is FreeTextAnnotation -> addPolyline(path, annotation.callOutPoints)
            is InkAnnotation -> annotation.lines.forEach { addPolyline(path, it) }
            is CircleAnnotation -> path.addOval(RectF(box.left + inset, box.top - inset, box.right - inset, box.bottom + inset).apply { sort() }, Path.Direction.CW)
            else -> {
                val points = PresentationUtils.getPoints(annotation)
                if (points.isNotEmpty()) {
                    addPolyline(path, points)
                } else {
                    path.addRect(RectF(box.left + inset, box.top - inset, box.right - inset, box.bottom + inset).apply { sort() }, Path.Direction.CW)
                }
            }
        }
        path.transform(matrix)
        // Free text callouts are never filled, and a transparent fill isn't drawn; drawing the
        // fill first keeps the stroke on top.
        if (annotation !is FreeTextAnnotation && Color.alpha(annotation.fillColor) != 0) canvas.drawPath(path, fillPaint)
        canvas.drawPath(path, strokePaint)
    }

    private fun addPolyline(path: Path, points: List<PointF>) {
        // Each list starts a new subpath with moveTo, so separate ink lines aren't joined; an
        // empty list adds nothing.
        points.forEachIndexed { index, point -> if (index == 0) path.moveTo(point.x, point.y) else path.lineTo(point.x, point.y) }
    }
}
