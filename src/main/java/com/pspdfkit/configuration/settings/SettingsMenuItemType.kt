/*
 * Names the six entries the settings panel can show, one constant each.
 */
package com.pspdfkit.configuration.settings

/** The entries that the settings panel can show. */
enum class SettingsMenuItemType {
    PAGE_TRANSITION,
    PAGE_LAYOUT,
    SCROLL_DIRECTION,
    THEME,
    SCREEN_AWAKE,
    PRESETS,
}
