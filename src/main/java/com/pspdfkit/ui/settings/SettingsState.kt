/*
 * Holds the snapshot the settings screen renders: the chosen options, whether saving is enabled,
 * and the theme values read from styled attributes. The default options use vertical continuous
 * scrolling, the automatic page layout, the default theme mode and an empty visible item set. The
 * companion supplies fallback animation URLs used when the theme gives none.
 */
package com.pspdfkit.ui.settings

import com.pspdfkit.configuration.page.PageLayoutMode
import com.pspdfkit.configuration.page.PageScrollDirection
import com.pspdfkit.configuration.page.PageScrollMode
import com.pspdfkit.configuration.settings.SettingsMenuItemType
import com.pspdfkit.configuration.theming.ThemeMode
import java.util.EnumSet

/** State class for settings. */
internal data class SettingsState(
    val options: SettingsOptions =
        SettingsOptions(
            PageScrollDirection.VERTICAL,
            PageScrollMode.CONTINUOUS,
            PageLayoutMode.AUTO,
            ThemeMode.DEFAULT,
            0L,
            EnumSet.noneOf(SettingsMenuItemType::class.java),
            false,
            false,
            false,
        ),
    val saveEnabled: Boolean = false,
    val theme: SettingsThemeConfiguration? = null
) {
    companion object {
        /**
         * Used by SettingsThemeConfiguration when the theme sets no vertical animation URL.
         */
        const val VERTICAL_ANIMATION_PATH =
            "https://appassets.androidplatform.net/assets/pspdfkit/settings-animations/vertical-single-scroll-light.html"
        const val HORIZONTAL_ANIMATION_PATH =
            "https://appassets.androidplatform.net/assets/pspdfkit/settings-animations/horizontal-single-scroll-light.html"
    }

    /**
     * Declared in the body rather than the constructor, so this set and the next are left out of
     * equals, hashCode and copy.
     */
    val defaultPageSectionList: Set<SettingsMenuItemType> =
        setOf(
            SettingsMenuItemType.PAGE_TRANSITION,
            SettingsMenuItemType.PAGE_LAYOUT,
            SettingsMenuItemType.SCROLL_DIRECTION,
        )

    val defaultMiscSectionList: Set<SettingsMenuItemType> =
        setOf(
            SettingsMenuItemType.THEME,
            SettingsMenuItemType.SCREEN_AWAKE,
        )
}
