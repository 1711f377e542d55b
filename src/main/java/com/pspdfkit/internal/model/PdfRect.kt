package com.pspdfkit.internal.model

import android.graphics.RectF

/** A rectangle in PDF coordinates: origin at the bottom-left of the page, so top is greater than bottom. */
class PdfRect : RectF {
    constructor() : super()

    constructor(rect: RectF) : super(rect)

    constructor(left: Float, top: Float, right: Float, bottom: Float) : super(left, top, right, bottom)
}
