package com.pspdfkit.internal.bitmaps

import com.pspdfkit.internal.rendering.options.InternalPageRenderConfig
import java.util.Objects

/** Hash of the render options that decide whether a cached render can be reused. */
internal fun calculateCacheHash(renderOptions: InternalPageRenderConfig): Int =
    Objects.hash(
        renderOptions.document.uid, renderOptions.pageIndex, renderOptions.bitmapWidth, renderOptions.bitmapHeight,
        renderOptions.renderText,
    )
