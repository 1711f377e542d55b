/*
 * Keeps the embedded files tab state in one state flow that the view reads. Theme updates apply at
 * once, while file loading runs in a coroutine tied to the view model's lifetime. Each update
 * copies the previous state, so the field it doesn't touch is kept.
 */
package com.pspdfkit.internal.views.outline.embed

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewModelScope
import androidx.lifecycle.viewmodel.CreationExtras
import com.pspdfkit.document.files.EmbeddedFilesProvider
import com.pspdfkit.internal.configuration.theming.OutlineViewThemeConfiguration
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

internal class EmbeddedFilesViewModel() : ViewModel() {
    private val _state = MutableStateFlow(EmbeddedFilesState())
    val state: StateFlow<EmbeddedFilesState> = _state.asStateFlow()

    fun applyTheme(configuration: OutlineViewThemeConfiguration?) {
        _state.update { it.copy(themeConfiguration = configuration) }
    }

    fun getEmbeddedFiles(provider: EmbeddedFilesProvider?, includeFileAnnotation: Boolean) {
        viewModelScope.launch {
            // A null provider makes the list null rather than empty, which replaces any files
            // loaded before.
            val embeddedFiles = provider?.getEmbeddedFiles(includeFileAnnotation)
            _state.update { it.copy(embeddedFiles = embeddedFiles) }
        }
    }

    companion object {
        /**
         * Creates the view model with no dependencies and ignores both the requested class and the
         * extras.
         */
        val Factory: ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
                return EmbeddedFilesViewModel() as T
            }
        }
    }
}
