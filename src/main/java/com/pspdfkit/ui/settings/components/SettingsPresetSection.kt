/*
 * Draws the presets row of the settings panel. Each preset is the current options with only scroll
 * mode, layout and direction replaced, so picking one keeps every other option, such as the theme
 * and the snapping settings. Because a preset differs from the current options only in those three
 * fields, comparing the two shows it as selected exactly when those fields already match. Images
 * come from the state's theme, or from a theme built for the context when the state has none.
 */
package com.pspdfkit.ui.settings.components

import android.graphics.drawable.Drawable
import androidx.compose.foundation.Image
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.dp
import androidx.core.graphics.drawable.toBitmap
import com.pspdfkit.R
import com.pspdfkit.compose.theme.UiTheme
import com.pspdfkit.configuration.page.PageLayoutMode
import com.pspdfkit.configuration.page.PageScrollDirection
import com.pspdfkit.configuration.page.PageScrollMode
import com.pspdfkit.internal.utilities.LocalizationUtils
import com.pspdfkit.internal.utilities.pxToDp
import com.pspdfkit.ui.settings.SettingsOptions
import com.pspdfkit.ui.settings.SettingsState
import com.pspdfkit.ui.settings.SettingsThemeConfiguration

/**
 * The two presets, vertical continuous scrolling and horizontal page-by-page scrolling, as the
 * theme's still images; the one that the options match is drawn with the selected border. A tap
 * hands the preset's scroll mode, layout and direction to [onPresetSelected].
 */
@Composable
internal fun SettingsPresetSection(settingsState: SettingsState, onPresetSelected: (SettingsOptions) -> Unit) {
    val context = LocalContext.current
    // The fallback theme is remembered per context, so it is built once rather than on every
    // recomposition.
    val theme = settingsState.theme ?: remember(context) { SettingsThemeConfiguration(context) }
    val options = settingsState.options
    // Both presets use AUTO layout, so options with SINGLE or DOUBLE layout match neither preset
    // and neither image is drawn as selected.
    val presets = listOf(
        options.copy(scrollMode = PageScrollMode.CONTINUOUS, layoutMode = PageLayoutMode.AUTO, scrollDirection = PageScrollDirection.VERTICAL)
            to theme.verticalDrawable,
        options.copy(scrollMode = PageScrollMode.PER_PAGE, layoutMode = PageLayoutMode.AUTO, scrollDirection = PageScrollDirection.HORIZONTAL)
            to theme.horizontalDrawable,
    )
    val colorScheme = UiTheme.colors.settingsColorScheme
    val density = LocalDensity.current
    Row(horizontalArrangement = Arrangement.spacedBy(16.dp), modifier = Modifier.padding(16.dp)) {
        for ((preset, drawable) in presets) {
            // compare ignores visibleItems, so only the option fields decide the selection.
            val selected = preset.compare(options)
            val shape = RoundedCornerShape(8.dp)
            // The theme's border widths are converted by pxToDp with the current density before
            // they are drawn.
            val borderWidth = if (selected) theme.selectedBorderWidth else theme.unselectedBorderWidth
            // The label names the preset by its direction only and becomes the image's content
            // description.
            val label = if (preset.scrollDirection == PageScrollDirection.VERTICAL) R.string.pspdf__settings_menu_vertical else R.string.pspdf__settings_menu_horizontal
            // The modifiers apply in order: the border and the click area wrap the 8 dp padding,
            // so the image sits inset from its border and taps on the padding still select the
            // preset.
            PresetImage(
                drawable,
                LocalizationUtils.getString(context, label),
                Modifier
                    .weight(1f)
                    .border(borderWidth.pxToDp(density), if (selected) colorScheme.selectedColor else colorScheme.unselectedColor, shape)
                    .clickable { onPresetSelected(preset) }
                    .padding(8.dp)
            )
        }
    }
}

@Composable
private fun PresetImage(drawable: Drawable?, description: String, modifier: Modifier) {
    // The bitmap is remembered per drawable, so it is built once. A null drawable emits nothing,
    // leaving that preset without an image or a tap target.
    val bitmap = remember(drawable) { drawable?.toBitmap()?.asImageBitmap() } ?: return
    Image(bitmap, description, modifier)
}
