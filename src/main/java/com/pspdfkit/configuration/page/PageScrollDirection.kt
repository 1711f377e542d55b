/*
 * The two axes along which consecutive pages follow one another.
 */
package com.pspdfkit.configuration.page

/** The direction in which the viewer moves from one page to the next. */
enum class PageScrollDirection {
    HORIZONTAL,
    VERTICAL,
}
