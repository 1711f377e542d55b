/*
 * Holds the viewer screen's settings as an immutable data class. Builder starts from the
 * all-default value, and each setter replaces it with a copy that changes one field. Setters may
 * therefore come in any order, and the last call for a field wins.
 */
package com.pspdfkit.configuration.activity

import android.content.Context
import com.pspdfkit.configuration.PdfConfiguration

/**
 * The configuration of the viewer screen: the document [configuration] and the items of the
 * viewer's menu that may be shown. Built with [Builder].
 */
data class PdfActivityConfiguration(
    val configuration: PdfConfiguration = PdfConfiguration(),
    val isSearchEnabled: Boolean = true,
    val isSettingsItemEnabled: Boolean = true,
    val isThumbnailGridEnabled: Boolean = false,
) {
    /** Builds a [PdfActivityConfiguration]; every value not set keeps its default. */
    class Builder(@Suppress("UNUSED_PARAMETER") context: Context) {
        /**
         * Replaced, never mutated, so a value returned by build keeps its settings when further
         * setters run.
         */
        private var built = PdfActivityConfiguration()

        /** Sets the document configuration (page layout, scrolling, theme, editing). */
        fun configuration(configuration: PdfConfiguration): Builder = apply { built = built.copy(configuration = configuration) }

        fun searchEnabled(enabled: Boolean): Builder = apply { built = built.copy(isSearchEnabled = enabled) }

        fun settingsItemEnabled(enabled: Boolean): Builder = apply { built = built.copy(isSettingsItemEnabled = enabled) }

        fun thumbnailGridEnabled(enabled: Boolean): Builder = apply { built = built.copy(isThumbnailGridEnabled = enabled) }

        /**
         * Returns the value built so far; two calls with no setter in between return the same
         * instance.
         */
        fun build(): PdfActivityConfiguration = built
    }
}
