/*
 * Collects touch points into Line objects, one per touch from down to up, and repaints every line
 * on each draw. getCurrentlyDrawnSignature turns the lines into a Signature.
 * createCurrentlyDrawnSignatureUiData gives their pressures and timestamps, plus whether a stylus
 * was seen. The SignatureCanvasView listener is told when drawing starts, when it updates and when
 * the canvas is cleared.
 */
package com.pspdfkit.internal.ui.dialog.signatures

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.PointF
import android.view.MotionEvent
import androidx.annotation.ColorInt
import com.pspdfkit.internal.utilities.ViewUtils
import com.pspdfkit.signatures.Signature

/**
 * Canvas on which a signature is drawn with the finger or a stylus, one ink line per touch. With
 * [enableStylusAutoDetection], once a stylus has touched the canvas, touches of anything else are ignored.
 */
internal class DrawElectronicSignatureCanvasView(context: Context) : SignatureCanvasView(context) {

    /** One drawn line with the pressure and time of each of its points. */
    class Line {
        /**
         * addPoint appends to all three lists, so they always have the same length and match index
         * for index.
         */
        val points = ArrayList<PointF>()
        val pressures = ArrayList<Float>()
        val timestamps = ArrayList<Long>()
        val pointCount: Int get() = points.size
    }

    private val lines = ArrayList<Line>()

    /**
     * Returns the live list itself, never null, so later touches show up in it.
     */
    val currentLines: List<Line>? get() = lines

    var enableStylusAutoDetection = false

    private var stylusDetected = false

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeCap = Paint.Cap.ROUND
        strokeJoin = Paint.Join.ROUND
        strokeWidth = ViewUtils.dpToPx(context, LINE_WIDTH_DP)
    }

    private val path = Path()

    fun setInkColor(@ColorInt color: Int) {
        paint.color = color
        invalidate()
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        val isStylus = event.getToolType(0) == MotionEvent.TOOL_TYPE_STYLUS
        // Set only here and never cleared, not even by clearCanvas, so after one stylus touch any
        // other input stays ignored for the view's life.
        if (enableStylusAutoDetection && isStylus) stylusDetected = true
        // Only the first pointer's tool type is checked; returning false leaves the event
        // unhandled.
        if (stylusDetected && !isStylus) return false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                lines += Line()
                addPoint(event.x, event.y, event.pressure, event.eventTime)
                listener?.onDrawingStart()
            }
            MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP -> {
                // With no line yet there is nothing to extend.
                if (lines.isEmpty()) return false
                // MotionEvent batches samples between events; adding them first keeps the line's
                // points in time order.
                for (i in 0 until event.historySize) {
                    addPoint(event.getHistoricalX(i), event.getHistoricalY(i), event.getHistoricalPressure(i), event.getHistoricalEventTime(i))
                }
                addPoint(event.x, event.y, event.pressure, event.eventTime)
                listener?.onDrawingUpdated()
            }
        }
        // Other actions, such as cancel, change no line but are still consumed.
        invalidate()
        return true
    }

    private fun addPoint(x: Float, y: Float, pressure: Float, time: Long) {
        val line = lines.last()
        line.points += PointF(x, y)
        line.pressures += pressure
        line.timestamps += time
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        lines.forEach { line ->
            path.rewind()
            line.points.forEachIndexed { i, p -> if (i == 0) path.moveTo(p.x, p.y) else path.lineTo(p.x, p.y) }
            // A one-point line would draw nothing as a path, so it is drawn as a dot, which the
            // round cap makes round.
            if (line.pointCount == 1) canvas.drawPoint(line.points[0].x, line.points[0].y, paint) else canvas.drawPath(path, paint)
        }
    }

    /** The lines drawn so far as a signature in the current ink colour; null when nothing is drawn. */
    fun getCurrentlyDrawnSignature(): Signature? =
        if (lines.isEmpty()) null else Signature(paint.color, paint.strokeWidth, lines.map { line -> line.points.map { PointF(it.x, it.y) } }, null)

    fun createCurrentlyDrawnSignatureUiData(): SignatureUiData = SignatureUiData(
        lines.map { it.pressures.toList() },
        lines.map { it.timestamps.toList() },
        stylusDetected,
    )

    override fun clearCanvas() {
        lines.clear()
        invalidate()
        listener?.onSignatureCanvasCleared()
    }

    private companion object {
        const val LINE_WIDTH_DP = 3f
    }
}
