/*
 * Preview of a finished signature. An image signature is drawn as its bitmap; otherwise the ink
 * lines are joined into one path. Either one is fitted, centred and with its proportions kept,
 * into the view minus an 8 dp margin. setSignature stores the signature and triggers a redraw.
 */
package com.pspdfkit.internal.ui.dialog.signatures

import android.content.Context
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.view.View
import com.pspdfkit.internal.utilities.ViewUtils
import com.pspdfkit.signatures.Signature

/** Shows a signature scaled to fit the view, keeping its proportions. */
internal class SignatureView(context: Context) : View(context) {

    var signature: Signature? = null
        private set

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG).apply {
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
        strokeJoin = Paint.Join.ROUND
    }

    private val path = Path()
    private val matrix = Matrix()
    private val padding = ViewUtils.dpToPx(context, PADDING_DP)

    fun setSignature(signature: Signature) {
        this.signature = signature
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val signature = signature ?: return
        val target = RectF(padding, padding, width - padding, height - padding)
        val bitmap = signature.bitmap
        if (bitmap != null) {
            matrix.setRectToRect(RectF(0f, 0f, bitmap.width.toFloat(), bitmap.height.toFloat()), target, Matrix.ScaleToFit.CENTER)
            canvas.drawBitmap(bitmap, matrix, paint)
            return
        }
        // rewind reuses one path across draws. Each line starts a new sub-path with moveTo, so
        // separate strokes are never joined.
        path.rewind()
        signature.lines.forEach { line ->
            line.forEachIndexed { i, p -> if (i == 0) path.moveTo(p.x, p.y) else path.lineTo(p.x, p.y) }
        }
        // Exact bounds of the ink points, which map onto the padded target below.
        val bounds = RectF().also { path.computeBounds(it, true) }
        matrix.setRectToRect(bounds, target, Matrix.ScaleToFit.CENTER)
        path.transform(matrix)
        paint.color = signature.inkColor
        // mapRadius(1f) gives the fit scale, so strokes grow with the path. For example, a width
        // of 3 fitted at scale 1.5 is drawn 4.5 px wide.
        paint.strokeWidth = signature.lineWidth * matrix.mapRadius(1f)
        canvas.drawPath(path, paint)
    }

    private companion object {
        const val PADDING_DP = 8f
    }
}
