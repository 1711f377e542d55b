/*
 * Reads the settings dialog's appearance from the context theme once, at construction: the two
 * preset still images, the border widths, the two animation URLs and the mode picker item tint.
 * Kotlin runs property initialisers and the init block in source order. Every value is therefore
 * taken from the two TypedArrays before init recycles them, and nothing may read the arrays
 * afterwards.
 */
package com.pspdfkit.ui.settings

import android.content.Context
import android.content.res.ColorStateList
import android.content.res.TypedArray
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import com.pspdfkit.R

internal class SettingsThemeConfiguration(context: Context) {

    val typedArray: TypedArray =
        context.theme.obtainStyledAttributes(R.styleable.pspdf__SettingsDialog)

    val horizontalDrawable: Drawable? =
        typedArray.getDrawable(R.styleable.pspdf__SettingsDialog_pspdf__settings_preset_still_image_horizontal)

    val verticalDrawable: Drawable? =
        typedArray.getDrawable(R.styleable.pspdf__SettingsDialog_pspdf__settings_preset_still_image_vertical)

    /**
     * Falls back to 3 when the attribute is unset; getDimension returns a set attribute converted
     * to pixels, while the default is returned as given.
     */
    val selectedBorderWidth: Float = typedArray.getDimension(
        R.styleable.pspdf__SettingsDialog_pspdf__settings_preset_selected_border_width,
        3f
    )

    val unselectedBorderWidth: Float = typedArray.getDimension(
        R.styleable.pspdf__SettingsDialog_pspdf__settings_preset_unselected_border_width,
        1f
    )

    /**
     * getString yields null for a missing attribute, so the URL constants in SettingsState take
     * over here and below.
     */
    val animationUrlVertical: String =
        typedArray.getString(R.styleable.pspdf__SettingsDialog_pspdf__settings_preset_animation_url_vertical)
            ?: SettingsState.VERTICAL_ANIMATION_PATH

    val animationUrlHorizontal: String =
        typedArray.getString(R.styleable.pspdf__SettingsDialog_pspdf__settings_preset_animation_url_horizontal)
            ?: SettingsState.HORIZONTAL_ANIMATION_PATH

    /**
     * Resolved through the pspdf__settingsModePickerItemStyle theme attribute, with the
     * PSPDFKit_SettingsModePickerItem style used when that attribute is not set.
     */
    private val settingsModePickerItemTypedArray: TypedArray =
        context.theme.obtainStyledAttributes(
            null,
            R.styleable.pspdf__SettingsModePickerItem,
            R.attr.pspdf__settingsModePickerItemStyle,
            R.style.PSPDFKit_SettingsModePickerItem
        )

    /**
     * The tint from the theme wins; otherwise the packaged color resource is loaded.
     */
    val colorStateList: ColorStateList? =
        settingsModePickerItemTypedArray.getColorStateList(R.styleable.pspdf__SettingsModePickerItem_pspdf__itemTint)
            ?: ContextCompat.getColorStateList(context, R.color.pspdf__settings_mode_picker_item)

    val ignoreTint: Boolean =
        settingsModePickerItemTypedArray.getBoolean(R.styleable.pspdf__SettingsModePickerItem_pspdf__ignoreTint, false)

    /**
     * This block must stay below every property; moved above them, it would recycle the arrays
     * before their values are read.
     */
    init {
        // Everything is read above, so both pooled arrays go back.
        typedArray.recycle()
        settingsModePickerItemTypedArray.recycle()
    }
}
