/*
 * Two ways to scale a page at zoom 1: the whole page, or its width.
 */
package com.pspdfkit.configuration.page

/** How a page is scaled at zoom 1: whole page on screen, or page width across the view. */
enum class PageFitMode {
    FIT_TO_SCREEN,
    FIT_TO_WIDTH,
}
