/*
 * Holds one rectangle in page and view space. The set methods write only pageRect, and the update
 * methods convert between the two through a page-to-view Matrix. So screenRect is stale until
 * updateScreenRect runs after any change to pageRect or the matrix.
 */
package com.pspdfkit.utils

import android.graphics.Matrix
import android.graphics.RectF

/**
 * One rectangle in two spaces: [pageRect] in PDF coordinates (origin bottom-left, top greater than bottom) and
 * [screenRect] in view coordinates (origin top-left, top less than bottom).
 */
class PageRect() {
    val pageRect: RectF = RectF()
    val screenRect: RectF = RectF()

    constructor(pageRect: RectF) : this() {
        set(pageRect)
    }

    fun set(rect: RectF) {
        pageRect.set(rect)
    }

    fun set(left: Float, top: Float, right: Float, bottom: Float) {
        pageRect.set(left, top, right, bottom)
    }

    /** Sets [screenRect] from [pageRect] through the page-to-view matrix. */
    fun updateScreenRect(pdfToViewMatrix: Matrix) {
        pdfToViewMatrix.mapRect(screenRect, pageRect)
        // Sorting leaves left at most right and top at most bottom in view space, whatever flip
        // the matrix applies.
        screenRect.sort()
    }

    /** Sets [pageRect] from [screenRect] through the inverse of the page-to-view matrix. */
    fun updatePageRect(pdfToViewMatrix: Matrix) {
        val viewToPdf = Matrix()
        pdfToViewMatrix.invert(viewToPdf)
        viewToPdf.mapRect(pageRect, screenRect)
        pageRect.sort()
        // PDF boxes keep top above bottom.
        pageRect.set(pageRect.left, pageRect.bottom, pageRect.right, pageRect.top)
    }
}
