/*
 * Keeps the settings screen state in a StateFlow and tracks whether the edited options differ from
 * a baseline. init must run first: it trims the visible items, aligns the layout mode, records the
 * baseline and reads the theme. updateOptions then swaps in new options and recomputes saveEnabled
 * against that baseline, keeping the theme set by init. The Factory builds instances with no
 * arguments.
 */
package com.pspdfkit.ui.settings

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import com.pspdfkit.configuration.page.PageLayoutMode
import com.pspdfkit.configuration.page.PageScrollMode
import com.pspdfkit.configuration.settings.SettingsMenuItemType
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

internal class SettingsViewModel : ViewModel() {

    private val mutableState: MutableStateFlow<SettingsState> =
        MutableStateFlow(SettingsState())

    val state: StateFlow<SettingsState> = mutableState.asStateFlow()

    /**
     * Baseline for saveEnabled; it holds the SettingsState defaults until init replaces it.
     */
    private var originalSettingsOptions = state.value.options

    /**
     * settingsOptions is changed in place and becomes the baseline; options, when not null, is
     * what the screen shows instead, so saveEnabled can start as true.
     */
    fun init(settingsOptions: SettingsOptions, options: SettingsOptions?, context: Context) {
        // Hide the screen-awake item unless the screen timeout is 0 or Long.MAX_VALUE.
        if (!settingsOptions.screenTimeoutMillis.shouldShowScreenTimeoutSwitch()) {
            settingsOptions.visibleItems.remove(SettingsMenuItemType.SCREEN_AWAKE)
        }
        // Only settingsOptions is adjusted here, not options.
        preventUiReflectingIncompatibleModes(settingsOptions)
        val inputOptions = options ?: settingsOptions
        originalSettingsOptions = settingsOptions
        mutableState.update {
            // saveEnabled is true only when compare reports a difference from the baseline; a new
            // theme is read from the context on every call.
            state.value.copy(
                options = inputOptions,
                saveEnabled = originalSettingsOptions.compare(inputOptions).not(),
                theme = SettingsThemeConfiguration(context),
            )
        }
    }

    private fun preventUiReflectingIncompatibleModes(options: SettingsOptions) {
        // Continuous scrolling is shown with the automatic page layout.
        if (options.scrollMode == PageScrollMode.CONTINUOUS) {
            options.layoutMode = PageLayoutMode.AUTO
        }
    }

    /** Whether the screen timeout value is one for which the screen-awake switch is shown. */
    private fun Long.shouldShowScreenTimeoutSwitch(): Boolean {
        // For example, 30000 hides the switch, while 0 or Long.MAX_VALUE shows it.
        return this == 0L || this == Long.MAX_VALUE
    }

    fun updateOptions(settingsOptions: SettingsOptions) {
        mutableState.update {
            // The theme is carried over from the current state, so it stays null if init has not
            // run.
            state.value.copy(
                options = settingsOptions,
                saveEnabled = originalSettingsOptions.compare(settingsOptions).not()
            )
        }
    }

    companion object {
        val Factory: ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
                // Ignores modelClass and extras and returns a new instance on each call.
                return SettingsViewModel() as T
            }
        }
    }
}
