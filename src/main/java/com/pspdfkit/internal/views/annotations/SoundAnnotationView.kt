/*
 * Draws a loudspeaker glyph into the sheet rectangle passed to drawGlyph, with every point given
 * as a fraction of the sheet's size so the icon scales with it.
 */
package com.pspdfkit.internal.views.annotations

import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import com.pspdfkit.configuration.PdfConfiguration

/** Shows a sound annotation as a loudspeaker icon. */
class SoundAnnotationView(context: Context, configuration: PdfConfiguration) : IconAnnotationView(context, configuration) {
    override fun drawGlyph(canvas: Canvas, sheet: RectF) {
        val w = sheet.width()
        val h = sheet.height()
        // The body is a closed six-point outline: a box from 20% to 40% of the width, widening to
        // a cone whose edge at 60% spans 20% to 80% of the height.
        val speaker = Path().apply {
            moveTo(sheet.left + w * 0.2f, sheet.top + h * 0.4f)
            lineTo(sheet.left + w * 0.4f, sheet.top + h * 0.4f)
            lineTo(sheet.left + w * 0.6f, sheet.top + h * 0.2f)
            lineTo(sheet.left + w * 0.6f, sheet.top + h * 0.8f)
            lineTo(sheet.left + w * 0.4f, sheet.top + h * 0.6f)
            lineTo(sheet.left + w * 0.2f, sheet.top + h * 0.6f)
            close()
        }
        canvas.drawPath(speaker, linePaint)
        // A 120° arc from −60° to +60°, centred on the 3 o'clock direction, draws one sound wave
        // to the right of the cone.
        canvas.drawArc(RectF(sheet.left + w * 0.5f, sheet.top + h * 0.3f, sheet.left + w * 0.8f, sheet.top + h * 0.7f), -60f, 120f, false, linePaint)
    }
}
