/*
 * Two thumbnail bar modes: hidden, or floating above the pages.
 */
package com.pspdfkit.configuration.activity

/** How the page thumbnail bar is shown: not at all, or floating above the pages. */
enum class ThumbnailBarMode {
    THUMBNAIL_BAR_MODE_NONE,
    THUMBNAIL_BAR_MODE_FLOATING,
}
