/*
 * Events for a changed set of checked signatures, the checked set being cleared, or a single
 * signature being picked.
 */
package com.pspdfkit.internal.ui.dialog.signatures.composables.util

import com.pspdfkit.signatures.Signature

sealed interface SignatureEvent{
    data class OnCheckedItemsChanged(val signatures: List<Signature>): SignatureEvent
    data object OnCheckedItemsCleared: SignatureEvent
    data class OnSignaturePicked(val signature: Signature): SignatureEvent
}
