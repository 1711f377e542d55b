package com.pspdfkit.ui.settings

import com.pspdfkit.configuration.page.PageLayoutMode
import com.pspdfkit.configuration.page.PageScrollDirection
import com.pspdfkit.configuration.page.PageScrollMode
import com.pspdfkit.configuration.settings.SettingsMenuItemType
import com.pspdfkit.configuration.theming.ThemeMode
import java.util.EnumSet

/** The options that the settings panel shows and changes, and the items it shows. */
internal data class SettingsOptions(
    var scrollDirection: PageScrollDirection,
    var scrollMode: PageScrollMode,
    var layoutMode: PageLayoutMode,
    var themeMode: ThemeMode,
    var screenTimeoutMillis: Long,
    var visibleItems: EnumSet<SettingsMenuItemType>,
    var snapToPoint: Boolean,
    var snapToSelf: Boolean,
    var showSmartGuides: Boolean,
) {
    /** Whether [other] chooses the same options. The shown items are no option, so they are not compared. */
    fun compare(other: SettingsOptions): Boolean =
        this == other.copy(visibleItems = visibleItems)
}
