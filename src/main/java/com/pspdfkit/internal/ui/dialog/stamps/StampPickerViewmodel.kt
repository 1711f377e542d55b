/*
 * Holds stamp picker state in two state flows, one StampData snapshot and one nullable custom
 * stamp item, and exposes read-only views for observers. Field-level updates copy the current
 * snapshot so other fields keep their values. A factory builds instances without arguments.
 */
package com.pspdfkit.internal.ui.dialog.stamps

import android.graphics.PointF
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import com.pspdfkit.annotations.stamps.StampPickerItem
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * ViewModel holding the stamp picker's StampData and the custom stamp item.
 */
internal class StampPickerViewmodel : ViewModel() {

    companion object {
        /**
         * Ignores modelClass and extras and always builds a StampPickerViewmodel; the unchecked
         * cast fails only where a caller requested another class.
         */
        val Factory: ViewModelProvider.Factory =
            object : ViewModelProvider.Factory {
                override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T {
                    @Suppress("UNCHECKED_CAST")
                    return StampPickerViewmodel() as T
                }
            }
    }

    private val _stampData = MutableStateFlow(StampData())
    val stampData: StateFlow<StampData> = _stampData.asStateFlow()

    private val _customStamp = MutableStateFlow<StampPickerItem?>(null)
    val customStampAnnotation: StateFlow<StampPickerItem?> = _customStamp.asStateFlow()

    /**
     * Stores the created custom stamp item.
     */
    fun updateCustomStampAnnotation(item: StampPickerItem?) {
        _customStamp.value = item
    }

    fun updatePageIndex(pageIndex: Int) {
        // update retries the copy until it applies, so concurrent field updates do not overwrite
        // each other.
        _stampData.update { it.copy(pageIndex = pageIndex) }
    }

    fun updateStampCreatorOpen(isOpen: Boolean) {
        _stampData.update { it.copy(isCustomCreatorOpen = isOpen) }
    }

    fun updateStampData(data: StampData) {
        // Replaces the whole snapshot, discarding all fields set earlier.
        _stampData.value = data
    }

    fun updateTouchedPoint(point: PointF?) {
        // Passing null clears the stored touch point.
        _stampData.update { it.copy(touchPoint = point) }
    }
}
