/*
 * Draws an image stamp from the synced document's asset store instead of the rendered page.
 * refresh looks the asset up under the annotation's name before the base class refreshes, onDraw
 * stretches it over the whole view, and recycle drops it so that a reused view starts without one.
 */
package com.pspdfkit.instant.internal.views.annotations

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import com.pspdfkit.configuration.PdfConfiguration
import com.pspdfkit.document.PdfDocument
import com.pspdfkit.instant.client.InstantClient
import com.pspdfkit.internal.views.annotations.RenderedAnnotationView

/**
 * Shows an image stamp of a synced document with its image taken from the document's assets (under the stamp's
 * name), stretched over the view; while the document holds no such asset, the page is rendered under the stamp.
 */
class InstantAssetAnnotationView(context: Context, configuration: PdfConfiguration, document: PdfDocument) :
    RenderedAnnotationView(context, configuration, document) {

    private var asset: Bitmap? = null
    private val assetPaint = Paint(Paint.FILTER_BITMAP_FLAG)
    private val viewRect = Rect()

    override fun refresh() {
        // This is null when the annotation has no name, the document is not a synced one, or no
        // asset has that name; onDraw then falls back to the base rendering.
        asset = annotation?.name?.let { InstantClient.getInstantDocument(document)?.getAsset(it) }
        super.refresh()
    }

    override fun recycle() {
        super.recycle()
        asset = null
    }

    override fun onDraw(canvas: Canvas) {
        // Without an asset, the base class draws the rendered page.
        val asset = asset ?: return super.onDraw(canvas)
        viewRect.set(0, 0, width, height)
        canvas.drawBitmap(asset, null, viewRect, assetPaint)
    }
}
