/*
 * Snapped pages or one strip; DocumentPages picks its layout from this value.
 */
package com.pspdfkit.configuration.page

/** How pages scroll: snapped one page at a time, or as one continuous strip. */
enum class PageScrollMode {
    PER_PAGE,
    CONTINUOUS,
}
