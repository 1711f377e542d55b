/*
 * Side-by-side page choices: AUTO defers to the viewer, while SINGLE and DOUBLE fix one or two
 * pages.
 */
package com.pspdfkit.configuration.page

/**
 * How many pages stand side by side. [AUTO] lets the viewer choose from the available space; the
 * settings offer [SINGLE] and [DOUBLE] only with per-page scrolling.
 */
enum class PageLayoutMode {
    SINGLE,
    DOUBLE,
    AUTO,
}
