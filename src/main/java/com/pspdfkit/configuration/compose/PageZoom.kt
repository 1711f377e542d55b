package com.pspdfkit.configuration.compose

/**
 * Data class to configure the zoom behavior of [PspdfKitView].
 *
 * @property zoomBy By how much the view should zoom into its content.
 * @property pageIndex The page index around which the zooming should happen.
 */
data class PageZoom(
    val zoomBy: Float = 1f,
    val pageIndex: Int = 0
)
