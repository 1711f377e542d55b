/*
 * Shows a toggle chip for saving the signature, animated in and out with isSaveChipVisible. The
 * chip is a platform view built once in the factory. It flips its own selected state on click and
 * reports the new value through onSignatureSaveStateChange.
 */
package com.pspdfkit.internal.ui.dialog.signatures.composables

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import com.pspdfkit.R
import com.pspdfkit.internal.ui.dialog.signatures.SaveSignatureChip

@Composable
internal fun SaveSignature(
    isSaveChipVisible: Boolean,
    isSaveChipSelected: Boolean,
    onSignatureSaveStateChange: (Boolean) -> Unit,
    modifier: Modifier,
) {
    AnimatedVisibility(
        isSaveChipVisible,
        modifier,
    ) {
        Box(contentAlignment = Alignment.Center) {
            AndroidView(
                factory = { context ->
                    SaveSignatureChip(context).apply {
                        text = context.getString(R.string.pspdf__electronic_signature_save_signature)
                        // The selection is seeded from isSaveChipSelected only at creation. After
                        // that, the chip's own isSelected is what the click handler reads.
                        isSelected = isSaveChipSelected
                        setOnClickListener {
                            // The flip happens before the callback, so the callback gets the new
                            // state; for example, tapping an unselected chip reports true.
                            isSelected = !isSelected
                            onSignatureSaveStateChange(isSelected)
                        }
                    }
                },
            )
        }
    }
}
