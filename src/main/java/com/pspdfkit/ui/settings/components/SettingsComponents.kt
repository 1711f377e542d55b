/*
 * Provides the building blocks of the settings panel: themed rows, dividers and icon buttons, plus
 * lookups that map page modes, scroll directions and settings items to drawable or string
 * resources. Colours come from UiTheme's settings colour scheme. The lookups read the current
 * choices from SettingsState.options, so labels and icons follow the options as they change. The
 * when blocks are exhaustive over their enums, so a new enum value stops compilation here until it
 * is given a resource.
 */
package com.pspdfkit.ui.settings.components

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.selection.toggleable
import androidx.compose.material.Divider
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Switch
import androidx.compose.material.SwitchDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.pspdfkit.R
import com.pspdfkit.compose.theme.UiTheme
import com.pspdfkit.configuration.page.PageLayoutMode
import com.pspdfkit.configuration.page.PageScrollDirection
import com.pspdfkit.configuration.page.PageScrollMode
import com.pspdfkit.configuration.settings.SettingsMenuItemType
import com.pspdfkit.configuration.theming.ThemeMode
import com.pspdfkit.internal.utilities.LocalizationUtils
import com.pspdfkit.ui.settings.SettingsState
import com.pspdfkit.ui.settings.SettingsThemeConfiguration

/** A drawable resource drawn at its own size, untinted. */
@Composable
internal fun ImageView(@DrawableRes drawableId: Int) {
    // A null contentDescription marks the image as decorative for accessibility services.
    Image(painterResource(drawableId), contentDescription = null)
}

/** The line between two sections of the settings. */
@Composable
internal fun SettingsDivider() {
    Divider(color = UiTheme.colors.settingsColorScheme.dividerColor)
}

/** A row with the label [text], indented by [padding] on both sides, and a switch; a tap anywhere on the row toggles it. */
@Composable
internal fun SettingsFieldWithSwitch(checked: Boolean, @StringRes text: Int, padding: Dp, onCheckedChange: (Boolean) -> Unit) {
    val colorScheme = UiTheme.colors.settingsColorScheme
    // toggleable on the Row makes the whole row one switch target. The Switch gets a null
    // onCheckedChange, so it only shows the state and takes no taps of its own.
    Row(
        verticalAlignment = Alignment.CenterVertically,
        modifier = Modifier
            .toggleable(checked, role = Role.Switch, onValueChange = onCheckedChange)
            .padding(start = padding, end = padding)
    ) {
        // weight(1f) lets the label fill the row and pushes the switch to its end.
        Text(LocalizationUtils.getString(LocalContext.current, text), Modifier.weight(1f), colorScheme.titleTextColor)
        Switch(
            checked = checked,
            onCheckedChange = null,
            colors = SwitchDefaults.colors(
                checkedThumbColor = colorScheme.selectedColor,
                uncheckedThumbColor = colorScheme.unselectedColor
            )
        )
    }
}

/**
 * A mode button: [icon] tinted from the theme's mode picker tint for its selected and enabled
 * state, unless the theme says to ignore the tint.
 */
@Composable
internal fun SettingsIconButton(
    @DrawableRes icon: Int,
    selected: Boolean,
    enabled: Boolean = true,
    theme: SettingsThemeConfiguration,
    onClick: () -> Unit
) {
    // Builds the Android state set: selected and enabled gives state_selected and state_enabled,
    // while unselected and disabled gives an empty array.
    val states = listOfNotNull(
        android.R.attr.state_selected.takeIf { selected },
        android.R.attr.state_enabled.takeIf { enabled }
    ).toIntArray()
    // Falls back to Color.Unspecified, leaving the icon untinted, when the theme has no colour
    // state list or ignores tint. Otherwise it takes the colour for the state set, or the list's
    // default colour when no state matches.
    val tint = theme.colorStateList?.takeUnless { theme.ignoreTint }
        ?.let { Color(it.getColorForState(states, it.defaultColor)) }
        ?: Color.Unspecified
    IconButton(onClick = onClick, enabled = enabled) {
        // Disabled icons use the tint at 38% alpha, and IconButton ignores clicks while disabled.
        Icon(painterResource(icon), contentDescription = null, tint = if (enabled) tint else tint.copy(alpha = 0.38f))
    }
}

/** The icon of [mode] for the scroll direction chosen in [settingsState]. */
@DrawableRes
internal fun getDirectionIcon(settingsState: SettingsState, mode: PageScrollMode): Int {
    // Any direction other than VERTICAL picks the horizontal icon.
    val vertical = settingsState.options.scrollDirection == PageScrollDirection.VERTICAL
    return when (mode) {
        PageScrollMode.PER_PAGE -> if (vertical) R.drawable.pspdf__ic_settings_per_page_vertical else R.drawable.pspdf__ic_settings_per_page_horizontal
        PageScrollMode.CONTINUOUS -> if (vertical) R.drawable.pspdf__ic_settings_continuous_vertical else R.drawable.pspdf__ic_settings_continuous_horizontal
    }
}

/**
 * The mode icon for a page layout choice.
 */
@DrawableRes
internal fun getIcon(layout: PageLayoutMode): Int = when (layout) {
    PageLayoutMode.SINGLE -> R.drawable.pspdf__ic_settings_layout_single
    PageLayoutMode.DOUBLE -> R.drawable.pspdf__ic_settings_layout_double
    PageLayoutMode.AUTO -> R.drawable.pspdf__ic_settings_layout_auto
}

/**
 * The icon for a scroll direction choice.
 */
@DrawableRes
internal fun getIcon(direction: PageScrollDirection): Int = when (direction) {
    PageScrollDirection.HORIZONTAL -> R.drawable.pspdf__ic_settings_horizontal
    PageScrollDirection.VERTICAL -> R.drawable.pspdf__ic_settings_vertical
}

/** The title of a settings row. */
@StringRes
internal fun getTitle(setting: SettingsMenuItemType): Int = when (setting) {
    SettingsMenuItemType.PAGE_TRANSITION -> R.string.pspdf__settings_menu_page_transition
    SettingsMenuItemType.PAGE_LAYOUT -> R.string.pspdf__settings_menu_page_layout
    SettingsMenuItemType.SCROLL_DIRECTION -> R.string.pspdf__settings_menu_scroll_direction
    SettingsMenuItemType.THEME -> R.string.pspdf__settings_menu_theme
    SettingsMenuItemType.SCREEN_AWAKE -> R.string.pspdf__settings_menu_keep_screen_on
    SettingsMenuItemType.PRESETS -> R.string.pspdf__settings_menu_presets
}

/** The name of the value that [settingsState] holds for a settings row, shown under its title. */
@StringRes
internal fun getLabel(settingsState: SettingsState, setting: SettingsMenuItemType): Int {
    val options = settingsState.options
    return when (setting) {
        SettingsMenuItemType.PAGE_TRANSITION -> when (options.scrollMode) {
            PageScrollMode.PER_PAGE -> R.string.pspdf__settings_menu_per_page
            PageScrollMode.CONTINUOUS -> R.string.pspdf__settings_menu_continuous
        }
        SettingsMenuItemType.PAGE_LAYOUT -> when (options.layoutMode) {
            PageLayoutMode.SINGLE -> R.string.pspdf__settings_menu_single
            PageLayoutMode.DOUBLE -> R.string.pspdf__settings_menu_double
            PageLayoutMode.AUTO -> R.string.pspdf__settings_menu_auto
        }
        SettingsMenuItemType.SCROLL_DIRECTION -> when (options.scrollDirection) {
            PageScrollDirection.HORIZONTAL -> R.string.pspdf__settings_menu_horizontal
            PageScrollDirection.VERTICAL -> R.string.pspdf__settings_menu_vertical
        }
        // Any theme mode other than DEFAULT is labelled night.
        SettingsMenuItemType.THEME ->
            if (options.themeMode == ThemeMode.DEFAULT) R.string.pspdf__settings_menu_default else R.string.pspdf__settings_menu_night
        // Keep-screen-on and presets have no value of their own to name, so their title is
        // returned as the label.
        SettingsMenuItemType.SCREEN_AWAKE, SettingsMenuItemType.PRESETS -> getTitle(setting)
    }
}
