/*
 * Draws a rounded sheet inset from the view's edges, filled with the annotation's colour and
 * opacity and outlined in dark gray. On top it draws a glyph that subclasses may replace; the
 * default glyph is three ruled lines.
 */
package com.pspdfkit.internal.views.annotations

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import com.pspdfkit.annotations.Annotation
import com.pspdfkit.configuration.PdfConfiguration

/** Shows a note or file annotation as its icon: a sheet in the annotation's colour with lines of text. */
open class IconAnnotationView(context: Context, configuration: PdfConfiguration) : BaseAnnotationView<Annotation>(context, configuration) {
    protected val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG)
    protected val linePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        color = Color.DKGRAY
    }

    override fun onDraw(canvas: Canvas) {
        val annotation = annotation ?: return
        // A colour with zero alpha falls back to yellow.
        fillPaint.color = annotation.color.takeIf { Color.alpha(it) != 0 } ?: Color.YELLOW
        // Set after the colour, since setting a colour also replaces the paint's alpha; an alpha
        // of 0.5 gives 127.
        fillPaint.alpha = (annotation.alpha * 255).toInt()
        // For a 40 px wide view the inset and corner radius are 4 and the stroke is 2.
        val inset = width / 10f
        val sheet = RectF(inset, inset, width - inset, height - inset)
        linePaint.strokeWidth = width / 20f
        canvas.drawRoundRect(sheet, inset, inset, fillPaint)
        canvas.drawRoundRect(sheet, inset, inset, linePaint)
        drawGlyph(canvas, sheet)
    }

    protected open fun drawGlyph(canvas: Canvas, sheet: RectF) {
        for (line in 1..3) {
            // Lines lie at one, two and three quarters of the sheet's height, each a fifth of its
            // width short of either side.
            val y = sheet.top + sheet.height() * line / 4
            canvas.drawLine(sheet.left + sheet.width() / 5, y, sheet.right - sheet.width() / 5, y, linePaint)
        }
    }
}
