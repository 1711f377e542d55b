package com.pspdfkit.configuration.compose

import com.pspdfkit.configuration.activity.ThumbnailBarMode
import com.pspdfkit.configuration.page.PageFitMode
import com.pspdfkit.configuration.page.PageScrollDirection
import com.pspdfkit.configuration.page.PageScrollMode

/**
 * Configuration data for displaying a document.
 */
data class SdkConfiguration(
	/**
	 * Gets the preferred [PageScrollDirection].
	 */
	val scrollDirection: PageScrollDirection? = PageScrollDirection.HORIZONTAL,
	/**
	 * Gets whether the thumbnail grid should be enabled.
	 */
	val thumbnailGridEnabled: Boolean = false,
	/**
	 * Gets the display mode for the thumbnail bar.
	 */
	val thumbnailBarMode: ThumbnailBarMode? = ThumbnailBarMode.THUMBNAIL_BAR_MODE_FLOATING,
	/**
	 * Controls whether immersive mode should be enabled.
	 */
	val immersiveMode: Boolean = true,
	/**
	 * Controls the zero-based index of the page to display when opening the document.
	 */
	val selectedIndex: Int = 0,
	/**
	 * Controls how pages should fit in the view port. The default configuration is `FIT_TO_SCREEN`.
	 */
	val pageFitMode: PageFitMode = PageFitMode.FIT_TO_SCREEN,
	/**
	 * Controls how pages should scroll in the view. By default, pages are snapped to per page scrolling.
	 */
	val pageScrollMode: PageScrollMode = PageScrollMode.PER_PAGE,
	/**
	 * Gets the initial zoom scale factor. The default value is 1.0 (100%).
	 */
	val startZoom: Float = 1.0f,
	val pageZoom : PageZoom = PageZoom(),
	val scrollbarConfiguration: ScrollbarConfiguration = ScrollbarConfiguration(),
)
