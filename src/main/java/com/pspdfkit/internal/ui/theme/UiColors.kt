/*
 * Builds the viewer's colour scheme from four base colours: toolbar, accent, background and text.
 * defaultColorScheme uses fixed colours, while getCustomUiColors reads them from the context's
 * theme and falls back to the same fixed colours for each attribute. colorScheme then derives
 * every toolbar, settings and document info colour from those four.
 */
package com.pspdfkit.internal.ui.theme

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalContext
import com.pspdfkit.compose.theme.DocumentInfoColorScheme
import com.pspdfkit.compose.theme.MainToolbarColors
import com.pspdfkit.compose.theme.SettingsColorScheme
import com.pspdfkit.compose.theme.ToolbarPopupColors
import com.pspdfkit.compose.theme.UiColorScheme

/**
 * The fixed base colours, which also serve as the fallbacks in getCustomUiColors.
 */
private val DefaultToolbar = Color(0xFFF5F5F5)
private val DefaultAccent = Color(0xFF2B65D9)
private val DefaultBackground = Color.White
private val DefaultText = Color(0xDE000000)

/** The colours used where no theme gives others. Not composable: it seeds the colour scheme's composition local. */
fun defaultColorScheme(): UiColorScheme = colorScheme(DefaultToolbar, DefaultAccent, DefaultBackground, DefaultText)

/** The colours taken from the current context's theme (primary, accent, background and text colours). */
@Composable
fun getCustomUiColors(): UiColorScheme {
    val context = LocalContext.current
    // Keyed on the context, so the theme is read again only when the context changes.
    return remember(context) {
        // Order matters: the index given to getColor below is the position in this array.
        val attributes = intArrayOf(
            android.R.attr.colorPrimary,
            android.R.attr.colorAccent,
            android.R.attr.colorBackground,
            android.R.attr.textColorPrimary
        )
        val values = context.theme.obtainStyledAttributes(attributes)
        // The finally recycles the attributes even if building the scheme throws.
        try {
            colorScheme(
                toolbar = Color(values.getColor(0, DefaultToolbar.toArgb())),
                accent = Color(values.getColor(1, DefaultAccent.toArgb())),
                background = Color(values.getColor(2, DefaultBackground.toArgb())),
                text = Color(values.getColor(3, DefaultText.toArgb()))
            )
        } finally {
            values.recycle()
        }
    }
}

private fun colorScheme(toolbar: Color, accent: Color, background: Color, text: Color): UiColorScheme {
    // Secondary text and unselected states use the text colour at 60 % alpha, and dividers use 12
    // %. copy sets the alpha outright rather than scaling the text colour's own alpha.
    val hint = text.copy(alpha = 0.6f)
    return UiColorScheme(
        mainToolbar = MainToolbarColors(
            backgroundColor = toolbar,
            textColor = text,
            popup = ToolbarPopupColors(backgroundColor = background)
        ),
        settingsColorScheme = SettingsColorScheme(
            selectedColor = accent,
            unselectedColor = hint,
            unselectedTextColor = hint,
            background = background,
            dividerColor = text.copy(alpha = 0.12f),
            titleTextColor = text,
            labelTextColor = hint
        ),
        documentInfoColorScheme = DocumentInfoColorScheme(
            backgroundColor = background,
            groupTitleTextColor = accent,
            itemTitleTextColor = text,
            itemValueTextColor = text,
            itemValueHintTextColor = hint,
            groupIconColor = accent,
            fabBackgroundColor = accent,
            fabIconColor = background
        )
    )
}
