package com.pspdfkit.internal.ui.dialog.signatures.composables.util

import androidx.compose.runtime.Composable
import androidx.compose.runtime.saveable.listSaver
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.runtime.toMutableStateList

/**
 * Remembers a mutable state list that survives saving and restoring of the state.
 * Elements must be of a type that can be stored in a Bundle.
 */
@Composable
inline fun <T : Any> rememberMutableStateListOf(
    vararg elements: T,
    key: String? = null
): SnapshotStateList<T> {
    val saver = listSaver<SnapshotStateList<T>, T>(
        restore = { it.toMutableStateList() },
        save = { stateList ->
            if (stateList.isNotEmpty()) {
                // Only the first element is checked, which assumes all elements share one type; an
                // empty list is saved without any check.
                val first = stateList.first()
                if (!canBeSaved(first)) {
                    throw IllegalStateException("${first::class} cannot be saved. By default only types which can be stored in the Bundle class can be saved.")
                }
            }
            stateList.toList()
        }
    )
    // The initial elements are used only when no saved state exists; after a restore the saved
    // list replaces them.
    return rememberSaveable(saver = saver, key = key) {
        elements.asList().toMutableStateList()
    }
}
