/*
 * Connects the settings panel to a viewer. settingsOptionsOf reads the configuration and the
 * window flag into SettingsOptions. showSettingsDialog lets the user edit them in a view model and
 * hands the result to onSave. applyTo writes the chosen options into a copied configuration and
 * into the window. The keep-screen-on choice travels as screenTimeoutMillis, where Long.MAX_VALUE
 * means on and any other value means off.
 */
package com.pspdfkit.ui.settings

import android.app.Dialog
import android.content.Context
import android.view.Window
import android.view.WindowManager
import androidx.appcompat.app.AppCompatDialog
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.platform.ComposeView
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import com.pspdfkit.R
import com.pspdfkit.compose.theme.UiTheme
import com.pspdfkit.compose.theme.uiColors
import com.pspdfkit.configuration.PdfConfiguration
import com.pspdfkit.configuration.settings.SettingsMenuItemType
import java.util.EnumSet

/**
 * Shows the settings panel in a dialog, seeded with [options]; its state is kept by [owner] (the
 * viewer). Save is enabled while the chosen options differ from [options]; it hands them to
 * [onSave] and closes the dialog.
 */
internal fun showSettingsDialog(
    context: Context,
    owner: ViewModelStoreOwner,
    options: SettingsOptions,
    onSave: (SettingsOptions) -> Unit
): Dialog {
    // The view model is scoped to owner, so showing the dialog again from the same owner reuses
    // the same instance; init receives the fresh options on every show.
    val viewModel = ViewModelProvider(owner, SettingsViewModel.Factory)[SettingsViewModel::class.java]
    viewModel.init(options, null, context)
    val dialog = AppCompatDialog(context)
    dialog.setContentView(ComposeView(context).apply {
        setContent {
            // Collecting the state recomposes the panel whenever the view model emits, which keeps
            // the save button's enabled flag current.
            val state by viewModel.state.collectAsState()
            UiTheme(uiColors) {
                // The panel's edits go to updateOptions. Back dismisses without calling onSave, so
                // edits are dropped. Save passes state.options as of the click and then dismisses.
                SettingsView(state, {
                    TopAppBar(
                        title = { Text(stringResource(R.string.pspdf__settings)) },
                        navigationIcon = {
                            IconButton(onClick = dialog::dismiss) {
                                Icon(painterResource(R.drawable.pspdf__ic_arrow_back), stringResource(R.string.pspdf__cancel))
                            }
                        },
                        actions = {
                            IconButton(onClick = { onSave(state.options); dialog.dismiss() }, enabled = state.saveEnabled) {
                                Icon(painterResource(R.drawable.pspdf__ic_done), stringResource(R.string.pspdf__save))
                            }
                        },
                        backgroundColor = UiTheme.colors.settingsColorScheme.background,
                    )
                }, viewModel::updateOptions)
            }
        }
    })
    // The dialog is shown before it is returned, so the caller gets a live dialog it can dismiss
    // itself.
    dialog.show()
    return dialog
}

/** The settings of [configuration] and of [window]'s keep-screen-on flag, with every settings item shown. */
internal fun settingsOptionsOf(configuration: PdfConfiguration, window: Window?): SettingsOptions =
    SettingsOptions(
        configuration.scrollDirection,
        configuration.scrollMode,
        configuration.layoutMode,
        configuration.themeMode,
        if (window.keepsScreenOn()) Long.MAX_VALUE else 0L,
        EnumSet.allOf(SettingsMenuItemType::class.java),
        configuration.snapToPoint,
        configuration.snapToSelf,
        configuration.showSmartGuides,
    )

/** [configuration] with the chosen options; keeps [window]'s screen on when they say so. */
internal fun SettingsOptions.applyTo(configuration: PdfConfiguration, window: Window?): PdfConfiguration {
    // Long.MAX_VALUE is the only value that keeps the screen on; any other timeout clears the
    // flag. With a null window both branches do nothing, but the configuration is still copied.
    if (screenTimeoutMillis == Long.MAX_VALUE) {
        window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    } else {
        window?.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }
    // Only the listed fields change; visibleItems and screenTimeoutMillis are not copied into the
    // configuration.
    return configuration.copy(
        scrollDirection = scrollDirection,
        scrollMode = scrollMode,
        layoutMode = layoutMode,
        themeMode = themeMode,
        snapToPoint = snapToPoint,
        snapToSelf = snapToSelf,
        showSmartGuides = showSmartGuides,
    )
}

/**
 * A null window counts as not keeping the screen on, so settingsOptionsOf then yields a timeout of
 * 0.
 */
private fun Window?.keepsScreenOn(): Boolean =
    this != null && attributes.flags and WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON != 0
