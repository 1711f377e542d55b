/*
 * Shows the saved signatures as a scrollable list, or an animated empty-state view when there are
 * none, and turns taps into SignatureEvent callbacks. A local checked list drives a multi-select
 * mode: a long click on an unchecked list starts it, and later taps toggle items instead of
 * picking them. Every selection change is reported, and the caller can request a reset through
 * shouldClearCheckedItems.
 */
package com.pspdfkit.internal.ui.dialog.signatures.composables

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.Divider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.dimensionResource
import com.pspdfkit.R
import com.pspdfkit.internal.ui.dialog.signatures.composables.util.SignatureEvent
import com.pspdfkit.internal.ui.dialog.signatures.composables.util.rememberMutableStateListOf
import com.pspdfkit.signatures.Signature

@Composable
internal fun SignatureList(
    signatures: List<Signature>,
    onSignatureEvent: (SignatureEvent) -> Unit,
    shouldClearCheckedItems: Boolean,
    modifier: Modifier
) {
    // Selection lives only in this composable and is remembered across recompositions; the caller
    // sees it through OnCheckedItemsChanged events.
    val checkedItems = rememberMutableStateListOf<Signature>()

    // The effect reruns only when the flag's value changes, so a flag left at true clears once; it
    // must go false and back to true to clear again.
    LaunchedEffect(shouldClearCheckedItems) {
        if (shouldClearCheckedItems) {
            checkedItems.clear()
            onSignatureEvent(SignatureEvent.OnCheckedItemsCleared)
        }
    }

    Box(modifier = modifier) {
        // The list is left out entirely when empty, so the centered empty view below is the only
        // child in that state.
        if (signatures.isNotEmpty()) {
            LazyColumn(modifier = Modifier.fillMaxSize()) {
                itemsIndexed(signatures) { index, signature ->
                    SignatureListItem(
                        signature = signature,
                        onSignatureClick = {
                            if (checkedItems.contains(signature)) {
                                // With A and B checked, tapping A leaves [B]; tapping B then
                                // empties the list, and the next tap picks a signature instead.
                                checkedItems.remove(signature)
                            } else if (checkedItems.isNotEmpty()) {
                                checkedItems.add(signature)
                            } else {
                                // A signature is picked only when nothing is checked.
                                // OnCheckedItemsChanged is still sent afterwards, with the list
                                // unchanged and empty.
                                onSignatureEvent(SignatureEvent.OnSignaturePicked(signature))
                            }
                            onSignatureEvent(SignatureEvent.OnCheckedItemsChanged(checkedItems))
                        },
                        onSignatureLongClick = {
                            if (checkedItems.isEmpty()) {
                                // Long clicks only start selection mode; once any item is checked
                                // they do nothing, and taps handle toggling.
                                checkedItems.add(signature)
                                onSignatureEvent(
                                    SignatureEvent.OnCheckedItemsChanged(checkedItems)
                                )
                            }
                        },
                        isChecked = checkedItems.contains(signature),
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(dimensionResource(id = R.dimen.pspdf__signature_list_item_height))
                            .testTag("PSPDF_SIGNATURE_ITEM_$index")
                    )
                    Divider()
                }
            }
        }

        // Fades the empty-state view in or out as the list becomes empty or gains items.
        AnimatedVisibility(
            visible = signatures.isEmpty(),
            modifier = Modifier.align(Alignment.Center)
        ) {
            EmptySignaturesView()
        }
    }
}
