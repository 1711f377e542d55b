/*
 * Draws a stamp annotation with Canvas primitives alone. Every size is a fraction of the bounds'
 * height, so the stamp scales with its box. The title, subtitle and colour are resolved once, at
 * construction. draw strokes an inset rounded frame and then fits each line of text to the inner
 * width by shrinking its text size.
 */
package com.pspdfkit.internal.annotations.drawing

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.ColorFilter
import android.graphics.Paint
import android.graphics.PixelFormat
import android.graphics.RectF
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import com.pspdfkit.annotations.StampAnnotation
import com.pspdfkit.annotations.stamps.PredefinedStampType

/**
 * Draws a stamp annotation into its bounds: a rounded frame in the stamp's colour around its title (a standard
 * stamp's localized title, otherwise the annotation's own) and, below it, its subtitle, each fitted to the width.
 */
class StampDrawable(context: Context, annotation: StampAnnotation) : Drawable() {
    /**
     * A title that names no standard stamp is shown as it is, and a missing title draws as an
     * empty string.
     */
    private val title: String =
        PredefinedStampType.fromStampName(annotation.title)?.let { context.getString(it.titleRes) } ?: annotation.title.orEmpty()
    /**
     * An empty subtitle counts as none, which gives the larger, centred title-only layout.
     */
    private val subtitle: String? = annotation.subtitle?.takeIf { it.isNotEmpty() }
    /**
     * A fully transparent colour falls back to black.
     */
    private val color = annotation.color.takeIf { Color.alpha(it) != 0 } ?: Color.BLACK

    private val framePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE; color = this@StampDrawable.color }
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = this@StampDrawable.color
        textAlign = Paint.Align.CENTER
        typeface = Typeface.DEFAULT_BOLD
    }

    /**
     * Stays -1 until setIntrinsicSize is called; by the Drawable convention, -1 means no intrinsic
     * size.
     */
    private var width = -1
    private var height = -1

    /** The size that [getIntrinsicWidth] and [getIntrinsicHeight] report, e.g. for a bitmap of the stamp. */
    fun setIntrinsicSize(width: Int, height: Int) {
        this.width = width
        this.height = height
        invalidateSelf()
    }

    override fun getIntrinsicWidth(): Int = width

    override fun getIntrinsicHeight(): Int = height

    override fun draw(canvas: Canvas) {
        val box = RectF(bounds)
        // Empty bounds draw nothing.
        if (box.isEmpty) return
        // For bounds 200 wide and 100 high, the stroke is 5, the box is inset by 2.5 to 195 by 95,
        // the corner radius is 14.25 and the text width is 175.
        val stroke = box.height() * FRAME_WIDTH
        framePaint.strokeWidth = stroke
        // Insetting by half the stroke keeps the whole frame line inside the bounds, since a
        // stroke straddles its path.
        box.inset(stroke / 2, stroke / 2)
        canvas.drawRoundRect(box, box.height() * CORNER_RADIUS, box.height() * CORNER_RADIUS, framePaint)

        // This leaves two strokes of margin on each side between the frame and the text.
        val textWidth = box.width() - 4 * stroke
        val titleHeight = box.height() * if (subtitle == null) TITLE_ONLY_SIZE else TITLE_SIZE
        // With the title alone in a 95-high box, the size is 47.5 and the baseline sits a third of
        // that size below the centre. With a subtitle, the title is 36.1 with its baseline at
        // mid-height, and the subtitle is 19 with its baseline at 82% of the height.
        val titleBaseline = if (subtitle == null) box.centerY() + titleHeight / 3 else box.top + box.height() * 0.5f
        drawFitted(canvas, title, titleHeight, textWidth, box.centerX(), titleBaseline)
        subtitle?.let { drawFitted(canvas, it, box.height() * SUBTITLE_SIZE, textWidth, box.centerX(), box.top + box.height() * 0.82f) }
    }

    /** Draws [text] centred at [x] on [baseline], at [size] or smaller so it fits [maxWidth]. */
    private fun drawFitted(canvas: Canvas, text: String, size: Float, maxWidth: Float, x: Float, baseline: Float) {
        textPaint.textSize = size
        val measured = textPaint.measureText(text)
        // Scales the size by the overshoot, so a text 350 wide against a limit of 175 is drawn at
        // half size; text that fits keeps the given size.
        if (measured > maxWidth && measured > 0) textPaint.textSize = size * maxWidth / measured
        canvas.drawText(text, x, baseline, textPaint)
    }

    override fun setAlpha(alpha: Int) {
        // A paint's alpha replaces the alpha of its colour, so this overrides the stamp colour's
        // own transparency.
        framePaint.alpha = alpha
        textPaint.alpha = alpha
        invalidateSelf()
    }

    override fun setColorFilter(colorFilter: ColorFilter?) {
        framePaint.colorFilter = colorFilter
        textPaint.colorFilter = colorFilter
        invalidateSelf()
    }

    @Deprecated("Deprecated in Java")
    override fun getOpacity(): Int = PixelFormat.TRANSLUCENT

    private companion object {
        /** Fractions of the stamp's height. */
        const val FRAME_WIDTH = 0.05f
        const val CORNER_RADIUS = 0.15f
        const val TITLE_ONLY_SIZE = 0.5f
        const val TITLE_SIZE = 0.38f
        const val SUBTITLE_SIZE = 0.2f
    }
}
