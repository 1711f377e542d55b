/*
 * Renders the settings popup as a Compose screen: a caller-supplied top bar above a scrolling list
 * of sections for presets, page modes, theme and screen options, and snapping. Every control reads
 * the current values from settingsState.options and never changes them in place. Instead each
 * click handler calls copy() on the options, changes the relevant fields on that copy and passes
 * it to updateOptions. The new state is expected to come back through settingsState, which redraws
 * the controls. Visibility of the preset, page and misc sections follows options.visibleItems,
 * while the snapping section is always shown.
 */
package com.pspdfkit.ui.settings

import android.content.Context
import androidx.annotation.Keep
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.animateScrollBy
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.font.DeviceFontFamilyName
import androidx.compose.ui.text.font.Font
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.pspdfkit.R
import com.pspdfkit.compose.theme.UiTheme
import com.pspdfkit.configuration.page.PageLayoutMode
import com.pspdfkit.configuration.page.PageScrollDirection
import com.pspdfkit.configuration.page.PageScrollMode
import com.pspdfkit.configuration.settings.SettingsMenuItemType
import com.pspdfkit.configuration.theming.ThemeMode
import com.pspdfkit.internal.utilities.LocalizationUtils
import com.pspdfkit.internal.utilities.pxToDp
import com.pspdfkit.ui.settings.components.ImageView
import com.pspdfkit.ui.settings.components.SettingsDivider
import com.pspdfkit.ui.settings.components.SettingsFieldWithSwitch
import com.pspdfkit.ui.settings.components.SettingsIconButton
import com.pspdfkit.ui.settings.components.SettingsPresetSection
import com.pspdfkit.ui.settings.components.getDirectionIcon
import com.pspdfkit.ui.settings.components.getIcon
import com.pspdfkit.ui.settings.components.getLabel
import com.pspdfkit.ui.settings.components.getTitle
import kotlinx.coroutines.launch

@Keep
@Composable
internal fun SettingsView(
    settingsState: SettingsState,
    settingsTopBar: @Composable () -> Unit,
    updateOptions: (SettingsOptions) -> Unit
) {
    val context = LocalContext.current
    val listState = rememberLazyListState()
    val coroutineScope = rememberCoroutineScope()
    val density = LocalDensity.current
    val colorScheme = UiTheme.colors.settingsColorScheme
    // The dimension resource is read in pixels and converted to dp with the current density, so it
    // can be used directly in Modifier.padding. It serves as both the section's vertical padding
    // and the text rows' horizontal inset.
    val windowPadding = context.resources.getDimension(R.dimen.pspdf__settings_mode_popup_window_padding).pxToDp(density)
    // intersect returns a set in the iteration order of visibleItems, with duplicates dropped.
    // Page rows therefore appear in the order the caller lists them, and only types that also
    // belong to the default page list are kept.
    val pageSectionSet = settingsState.options.visibleItems.intersect(settingsState.defaultPageSectionList)
    val miscSectionSet = settingsState.options.visibleItems.intersect(settingsState.defaultMiscSectionList)
    // A medium-weight device font for section titles. It is rebuilt on each composition.
    val titleFontFamily = FontFamily(Font(DeviceFontFamilyName("sans-serif-medium"), weight = FontWeight.Medium))
    // Falls back to a theme configuration built from the context whenever the state carries none,
    // so the icon buttons always receive a theme.
    val theme = settingsState.theme ?: SettingsThemeConfiguration(context)

    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start,
        modifier = Modifier.background(colorScheme.background)) {
        settingsTopBar()
        // weight(1f) gives the list all the height left under the top bar, so only the list
        // scrolls and the top bar stays in place.
        LazyColumn(state = listState, modifier = Modifier
            .weight(1f, fill = true)
            .background(colorScheme.background)) {
            item {
                if (settingsState.options.visibleItems.contains(SettingsMenuItemType.PRESETS)) {
                    // The preset callback copies only the scroll mode, layout mode and scroll
                    // direction from the chosen preset. All other options keep their current
                    // values.
                    SettingsPresetSection(settingsState) {
                        val modifiedOptions = settingsState.options.copy().apply {
                            scrollMode = it.scrollMode
                            layoutMode = it.layoutMode
                            scrollDirection = it.scrollDirection
                        }
                        updateOptions(modifiedOptions)
                    }
                    SettingsDivider()
                }
            }
            // Page modes
            item {
                // When the intersection is empty, the item emits nothing, not even its divider, so
                // hidden sections leave no gap.
                if (pageSectionSet.isNotEmpty()) {
                    Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start,
                        modifier = Modifier
                            .padding(0.dp, windowPadding)) {
                        for ((index, setting) in pageSectionSet.withIndex()) {
                            Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top,
                                modifier = (
                                        if (index != pageSectionSet.size - 1) {
                                            Modifier.padding(0.dp, bottom = 24.dp)
                                        } else {
                                            Modifier
                                        }
                                    )
                                    .padding(0.dp, 0.dp, 8.dp, 0.dp)) {
                                // Takes the remaining width, which pushes the option buttons to
                                // the right edge of the row.
                                Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start, modifier = Modifier
                                    .weight(1f, fill = true)) {
                                    val margin = context.resources.getDimension(R.dimen.pspdf__settings_mode_section_title_margin_bottom).pxToDp(density)
                                    Text(LocalizationUtils.getString(context, getTitle(setting)), Modifier.padding(windowPadding, 0.dp, windowPadding, margin), colorScheme.titleTextColor, fontSize = 16.sp, fontFamily = titleFontFamily)
                                    // The label text depends on both the setting and the current
                                    // state, so it changes after a selection.
                                    Text(LocalizationUtils.getString(context, getLabel(settingsState, setting)), Modifier.padding(windowPadding, 0.dp), colorScheme.labelTextColor)
                                }
                                // Only the three page types draw buttons. Any other type that
                                // passes the intersection gets a title and label but no controls.
                                when (setting) {
                                    // One button per scroll mode, selected when it equals the
                                    // current scroll mode.
                                    SettingsMenuItemType.PAGE_TRANSITION -> {
                                        for (mode in PageScrollMode.entries) {
                                            SettingsIconButton(getDirectionIcon(settingsState, mode), settingsState.options.scrollMode == mode, theme = theme, onClick = {
                                                val modifiedOptions = settingsState.options.copy().apply {
                                                    scrollMode = mode
                                                    // Choosing a scroll mode also resets the layout to
                                                    // AUTO. Otherwise a layout chosen under PER_PAGE
                                                    // could stay selected while its button becomes
                                                    // disabled.
                                                    layoutMode = PageLayoutMode.AUTO
                                                }
                                                updateOptions(modifiedOptions)
                                            })
                                        }
                                    }
                                    SettingsMenuItemType.PAGE_LAYOUT -> {
                                        for (layout in PageLayoutMode.entries) {
                                            // Layout buttons are enabled only under PER_PAGE
                                            // scrolling, with the exception of AUTO, which is
                                            // always enabled. Under any other scroll mode, AUTO is
                                            // the only enabled choice.
                                            SettingsIconButton(getIcon(layout), settingsState.options.layoutMode == layout,
                                                enabled = settingsState.options.scrollMode == PageScrollMode.PER_PAGE || layout == PageLayoutMode.AUTO,
                                                theme = theme, onClick = {
                                                    val modifiedOptions = settingsState.options.copy().apply {
                                                        // Only the layout changes here. Scroll mode and
                                                        // direction are kept as they are.
                                                        layoutMode = layout
                                                    }
                                                    updateOptions(modifiedOptions)
                                                })
                                        }
                                    }
                                    SettingsMenuItemType.SCROLL_DIRECTION -> {
                                        for (direction in PageScrollDirection.entries) {
                                            // Direction buttons are always enabled, and the
                                            // current direction is shown as selected.
                                            SettingsIconButton(getIcon(direction), settingsState.options.scrollDirection == direction,
                                                theme = theme, onClick = {
                                                    val modifiedOptions = settingsState.options.copy().apply {
                                                        scrollDirection = direction
                                                    }
                                                    updateOptions(modifiedOptions)
                                                })
                                        }
                                    }
                                    else -> {}
                                }
                            }
                        }
                    }
                    // The divider sits outside the padded column, so it spans the section without
                    // its vertical padding.
                    SettingsDivider()
                }
            }
            // Misc modes
            item {
                // Misc items follow the same intersection rule as the page section, using the
                // default misc list.
                if (miscSectionSet.isNotEmpty()) {
                    Column(verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start,
                        modifier = Modifier.padding(0.dp, windowPadding)) {
                        // Theme mode selection
                        if (miscSectionSet.contains(SettingsMenuItemType.THEME)) {
                            Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.CenterVertically,
                                modifier = Modifier.padding(0.dp, 0.dp, 8.dp, 0.dp)) {
                                Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start, modifier = Modifier.weight(1f, fill = true)) {
                                    val isDefault = settingsState.options.themeMode == ThemeMode.DEFAULT
                                    // The label shows the default-theme string only for
                                    // ThemeMode.DEFAULT. Every other mode uses the night string.
                                    val label = if (isDefault) R.string.pspdf__settings_menu_default else R.string.pspdf__settings_menu_night
                                    val margin = context.resources.getDimension(R.dimen.pspdf__settings_mode_section_title_margin_bottom).pxToDp(density)
                                    Text(LocalizationUtils.getString(context, R.string.pspdf__settings_menu_theme), Modifier.padding(windowPadding, 0.dp, windowPadding, margin), colorScheme.titleTextColor, fontSize = 16.sp, fontFamily = titleFontFamily)

                                    Text(LocalizationUtils.getString(context, label), Modifier.padding(windowPadding, 0.dp), colorScheme.labelTextColor)
                                }
                                for (mode in ThemeMode.entries) {
                                    // Each theme mode gets its own icon: the default icon for
                                    // DEFAULT, and the night icon for every other mode.
                                    val icon = if (ThemeMode.DEFAULT == mode) R.drawable.pspdf__ic_settings_default_theme2 else R.drawable.pspdf__ic_settings_night_theme2
                                    // The current mode gets the selected ring and every other mode
                                    // gets the unselected one.
                                    val selectedIcon = if (settingsState.options.themeMode == mode) R.drawable.pspdf__ic_settings_selected_circular else R.drawable.pspdf__ic_settings_not_selected_circular
                                    // A Box stacks its children in order, so the ring image is
                                    // drawn over the 40dp button inside the 48dp cell.
                                    Box(modifier = Modifier.size(48.dp), contentAlignment = Alignment.Center) {
                                        IconButton(onClick = {
                                            val modifiedOptions = settingsState.options.copy().apply {
                                                themeMode = mode
                                            }
                                            updateOptions(modifiedOptions)
                                        }, modifier = Modifier.size(40.dp)) {
                                            ImageView(drawableId = icon)
                                        }
                                        ImageView(drawableId = selectedIcon)
                                    }
                                    // Each theme cell is followed by an 8dp gap, including the
                                    // last one.
                                    Spacer(modifier = Modifier.width(8.dp))
                                }
                            }
                        }
                        // Spacer
                        if (miscSectionSet.size == 2) {
                            // The gap is added only when the misc set holds exactly two entries.
                            // With a single entry nothing is drawn between rows.
                            Spacer(modifier = Modifier.height(24.dp))
                        }
                        // Keep screen on
                        if (miscSectionSet.contains(SettingsMenuItemType.SCREEN_AWAKE)) {
                            // The switch shows as on only when the timeout equals Long.MAX_VALUE.
                            // Turning it off writes 0L, and any other stored timeout also shows
                            // the switch as off.
                            SettingsFieldWithSwitch(settingsState.options.screenTimeoutMillis == Long.MAX_VALUE, R.string.pspdf__settings_menu_keep_screen_on, windowPadding) { checked ->
                                val modifiedOptions = settingsState.options.copy().apply {
                                    screenTimeoutMillis = if (checked) Long.MAX_VALUE else 0L
                                }
                                updateOptions(modifiedOptions)
                            }
                        }
                    }
                    SettingsDivider()
                }
            }
            // Snap options
            item {
                // Unlike the sections above, snapping is not gated by visibleItems and is always
                // composed.
                Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start,
                    modifier = Modifier.padding(0.dp, windowPadding)) {
                    // Toggling snap-to-point changes only that one flag.
                    SettingsFieldWithSwitch(settingsState.options.snapToPoint, R.string.pspdf__snap_to_point, windowPadding) { checked ->
                        val modifiedOptions = settingsState.options.copy().apply {
                            snapToPoint = checked
                        }
                        updateOptions(modifiedOptions)
                    }
                    Spacer(modifier = Modifier.height(24.dp))
                    // The smart-guides switch below is visible only while snap-to-self is on.
                    SettingsFieldWithSwitch(settingsState.options.snapToSelf, R.string.pspdf__snap_to_self, windowPadding) { checked ->
                        val modifiedOptions = settingsState.options.copy().apply {
                            snapToSelf = checked
                            // Any change to snap-to-self also turns smart guides off. When
                            // snap-to-self is switched on, the revealed smart-guides switch
                            // therefore starts unchecked.
                            showSmartGuides = false
                        }
                        updateOptions(modifiedOptions)
                        // Only switching on triggers the scroll, since that is when content is
                        // added below.
                        if (checked) {
                            coroutineScope.launch {
                                // animateScrollBy moves the list 600 pixels. The tween runs for
                                // 500 ms after a 200 ms delay, which gives the smart-guides switch
                                // room to start appearing before the list moves toward it.
                                listState.animateScrollBy(600f, animationSpec = tween(500, 200))
                            }
                        }
                    }
                    // Visibility follows the stored option, not the switch event, so the switch
                    // appears or hides once updateOptions has fed the new state back.
                    AnimatedVisibility(visible = settingsState.options.snapToSelf) {
                        Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                            Spacer(modifier = Modifier.height(24.dp))
                            // This toggle changes only showSmartGuides and leaves snap-to-self on.
                            SettingsFieldWithSwitch(settingsState.options.showSmartGuides, R.string.pspdf__show_smart_guides, windowPadding) { checked ->
                                val modifiedOptions = settingsState.options.copy().apply {
                                    showSmartGuides = checked
                                }
                                updateOptions(modifiedOptions)
                            }
                        }
                    }
                    // Trailing 24dp space, so the last switch does not sit against the bottom of
                    // the list.
                    Spacer(modifier = Modifier.height(24.dp))
                }
            }
        }
    }
}
