/*
 * Runs the signature dialog as a DialogFragment whose Compose content switches between two pages
 * on a saveable flag. onCreate must run first: it reads the options from the arguments and loads
 * the saved signatures into a snapshot state list that both pages observe. The creation page hosts
 * one of three Android view layouts, which report back through the
 * ElectronicSignatureLayoutListener methods. A picked or created signature leaves through finish,
 * which tells the listener and dismisses the dialog. Only the options live in the arguments, so
 * after recreation the listener must be handed back with restore.
 */
package com.pspdfkit.internal.ui.dialog.signatures

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.res.dimensionResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.os.BundleCompat
import androidx.fragment.app.FragmentManager
import androidx.appcompat.app.AppCompatDialogFragment
import com.pspdfkit.R
import com.pspdfkit.configuration.signatures.SignatureCreationMode
import com.pspdfkit.configuration.signatures.SignatureSavingStrategy
import com.pspdfkit.internal.ui.composables.createComposeView
import com.pspdfkit.internal.ui.dialog.signatures.composables.ElectronicSignaturesTabs
import com.pspdfkit.internal.ui.dialog.signatures.composables.SignatureList
import com.pspdfkit.internal.ui.dialog.signatures.composables.SignaturesFab
import com.pspdfkit.internal.ui.dialog.signatures.composables.util.SignatureEvent
import com.pspdfkit.internal.utilities.DeviceUtils
import com.pspdfkit.signatures.Signature
import com.pspdfkit.signatures.storage.SignatureStorage
import com.pspdfkit.ui.signatures.ElectronicSignatureOptions

/**
 * The electronic signature dialog. With saved signatures it first lists them (tap one to use it; long press to
 * select several and delete them); otherwise, or after the add button, it shows one tab for each creation mode of
 * the options with that mode's layout. A signature that is picked or created goes to the [Listener]; a created one
 * is saved first when the saving strategy (and, for SAVE_IF_SELECTED, the save chip) says so.
 */
internal class ElectronicSignatureDialog : AppCompatDialogFragment(), ElectronicSignatureLayoutListener {

    /**
     * A fun interface, so a lambda can be passed as the listener.
     */
    fun interface Listener {
        fun onSignaturePicked(signature: Signature)
    }

    /**
     * Set only by show and restore and not saved with the fragment. While it is null, a picked
     * signature is dropped and the dialog still closes.
     */
    private var listener: Listener? = null

    /**
     * options and storage are set in onCreate; reading them earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var options: ElectronicSignatureOptions

    private lateinit var storage: SignatureStorage

    /**
     * A Compose snapshot list: adding or removing signatures recomposes the list page.
     */
    private val savedSignatures = mutableStateListOf<Signature>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing options argument falls back to default options.
        options = BundleCompat.getParcelable(requireArguments(), ARG_OPTIONS, ElectronicSignatureOptions::class.java)
            ?: ElectronicSignatureOptions()
        storage = SignatureStorage(requireContext())
        // Storage is read once per fragment instance, into a fresh list.
        savedSignatures.addAll(storage.getSignatures())
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        createComposeView(requireContext()) {
            // Computed once and kept across configuration changes: with no saved signatures the
            // dialog opens on the creation page.
            val isCreating = rememberSaveable { mutableStateOf(savedSignatures.isEmpty()) }
            if (isCreating.value) {
                // The back button leads to the list, so it shows only when there are saved
                // signatures.
                CreationPage(showBackButton = savedSignatures.isNotEmpty(), onBackClick = { isCreating.value = false })
            } else {
                SavedSignaturesPage(onAddClick = { isCreating.value = true })
            }
        }

    override fun onStart() {
        super.onStart()
        // Applied on every start: the fixed dialog size where the screen has room for it,
        // otherwise the whole screen.
        val hasSpaceForDialog = DeviceUtils.hasSpaceForDialog(
            resources,
            R.dimen.pspdf__electronic_signature_dialog_width,
            R.dimen.pspdf__electronic_signature_dialog_height
        )
        dialog?.window?.setLayout(
            if (hasSpaceForDialog) resources.getDimensionPixelSize(R.dimen.pspdf__electronic_signature_dialog_width) else ViewGroup.LayoutParams.MATCH_PARENT,
            if (hasSpaceForDialog) resources.getDimensionPixelSize(R.dimen.pspdf__electronic_signature_dialog_height) else ViewGroup.LayoutParams.MATCH_PARENT,
        )
    }

    @Composable
    private fun CreationPage(showBackButton: Boolean, onBackClick: () -> Unit) {
        // options must list at least one creation mode, because first throws
        // NoSuchElementException on an empty list.
        val mode = rememberSaveable { mutableStateOf(options.signatureCreationModes.first()) }
        Column(Modifier.fillMaxSize()) {
            ElectronicSignaturesTabs(
                signatureCreationModes = options.signatureCreationModes,
                backgroundColor = colorResource(R.color.pspdf__color),
                contentColor = colorResource(R.color.pspdf__color_white),
                rippleColor = colorResource(R.color.pspdf__color_white),
                onTabSelected = { mode.value = it },
                shouldShowLandscapeBackButton = showBackButton,
                iconTint = colorResource(R.color.pspdf__color_white),
                iconModifier = Modifier.padding(12.dp),
                onBackClick = onBackClick,
            )
            // An AndroidView's factory runs only once; keying on the mode discards the old layout
            // and builds the new tab's layout.
            key(mode.value) {
                AndroidView(
                    factory = { context ->
                        when (mode.value) {
                            SignatureCreationMode.DRAW -> DrawElectronicSignatureLayout(context, options)
                            SignatureCreationMode.IMAGE -> ImageElectronicSignatureLayout(context, options)
                            SignatureCreationMode.TYPE -> TypingElectronicSignatureLayout(context, options)
                        }.also { it.electronicSignatureLayoutListener = this@ElectronicSignatureDialog }
                    },
                    modifier = Modifier.fillMaxWidth().weight(1f),
                )
            }
        }
    }

    @Composable
    private fun SavedSignaturesPage(onAddClick: () -> Unit) {
        // Plain remember, so the checked signatures are lost on a configuration change.
        val checkedSignatures = remember { mutableStateOf<List<Signature>>(emptyList()) }
        // Set to true by a delete and back to false only when OnCheckedItemsCleared arrives, which
        // also empties the checked list.
        val shouldClearCheckedItems = remember { mutableStateOf(false) }
        Column(Modifier.fillMaxSize().background(colorResource(R.color.pspdf__electronic_signature_bg_color))) {
            Row(Modifier.fillMaxWidth().background(colorResource(R.color.pspdf__color)), horizontalArrangement = androidx.compose.foundation.layout.Arrangement.End) {
                // Removes from storage first and from the shown list second, keeping the two
                // alike; the checked list is emptied only through the clear event.
                IconButton(
                    onClick = {
                        storage.removeSignatures(checkedSignatures.value)
                        savedSignatures.removeAll(checkedSignatures.value)
                        shouldClearCheckedItems.value = true
                    },
                    enabled = checkedSignatures.value.isNotEmpty(),
                    modifier = Modifier.testTag(DELETE_TAG),
                ) {
                    // A transparent tint hides the icon without taking it out of the row, while
                    // enabled blocks clicks.
                    Icon(Icons.Default.Delete, contentDescription = null, tint = if (checkedSignatures.value.isNotEmpty()) Color.White else Color.Transparent)
                }
            }
            Box(Modifier.fillMaxWidth().weight(1f)) {
                SignatureList(
                    signatures = savedSignatures,
                    onSignatureEvent = { event ->
                        when (event) {
                            is SignatureEvent.OnCheckedItemsChanged -> checkedSignatures.value = event.signatures.toList()
                            // Ends the clear request so that the next delete can start another
                            // one.
                            SignatureEvent.OnCheckedItemsCleared -> {
                                checkedSignatures.value = emptyList()
                                shouldClearCheckedItems.value = false
                            }
                            is SignatureEvent.OnSignaturePicked -> finish(event.signature)
                        }
                    },
                    shouldClearCheckedItems = shouldClearCheckedItems.value,
                    modifier = Modifier.fillMaxSize(),
                )
                // Drawn after the list inside the Box, so the add button sits above it in the
                // bottom end corner.
                SignaturesFab(
                    modifier = Modifier.align(Alignment.BottomEnd).padding(dimensionResource(R.dimen.pspdf__signatures_fab_margin)).testTag(ADD_TAG),
                    icon = R.drawable.pspdf__ic_add,
                    tint = colorResource(R.color.pspdf__color_black),
                    backgroundColor = colorResource(R.color.pspdf__color_teal),
                    elevation = dimensionResource(R.dimen.pspdf__signatures_fab_elevation),
                    onClick = onAddClick,
                )
            }
        }
    }

    /**
     * The dialog does not keep the pressures, timestamps or stylus use that the layouts report.
     */
    override fun onSignatureUiDataCollected(signature: Signature, signatureUiData: SignatureUiData) = Unit

    override fun onSignatureCreated(signature: Signature, shouldBeSaved: Boolean) {
        // Only SAVE_IF_SELECTED heeds shouldBeSaved: with NEVER_SAVE a signature whose save chip
        // is on is still not stored.
        val save = when (options.signatureSavingStrategy) {
            SignatureSavingStrategy.ALWAYS_SAVE -> true
            SignatureSavingStrategy.NEVER_SAVE -> false
            SignatureSavingStrategy.SAVE_IF_SELECTED -> shouldBeSaved
        }
        // When saving, the listener gets the value that addSignature returns, not the argument.
        finish(if (save) storage.addSignature(signature) else signature)
    }

    /**
     * Shared by both pages: a tapped saved signature and a created one both end here.
     */
    private fun finish(signature: Signature) {
        listener?.onSignaturePicked(signature)
        dismiss()
    }

    companion object {
        /**
         * show adds the dialog under this tag, and restore finds it by the same tag.
         */
        private const val FRAGMENT_TAG = "ElectronicSignatureDialog.FRAGMENT_TAG"
        private const val ARG_OPTIONS = "options"
        /**
         * testTag values for finding the delete and add buttons in UI tests.
         */
        internal const val DELETE_TAG = "electronic_signature_delete"
        internal const val ADD_TAG = "electronic_signature_add"

        /** Shows the dialog; the signature that the user picks or creates goes to [listener]. */
        fun show(fragmentManager: FragmentManager, options: ElectronicSignatureOptions, listener: Listener): ElectronicSignatureDialog {
            val dialog = ElectronicSignatureDialog()
            // The options travel in the arguments, which survive recreation; the listener is set
            // directly and does not survive it.
            dialog.arguments = Bundle().apply { putParcelable(ARG_OPTIONS, options) }
            dialog.listener = listener
            dialog.show(fragmentManager, FRAGMENT_TAG)
            return dialog
        }

        /** Hands [listener] to a dialog that was recreated with its activity; null when none is shown. */
        fun restore(fragmentManager: FragmentManager, listener: Listener): ElectronicSignatureDialog? =
            (fragmentManager.findFragmentByTag(FRAGMENT_TAG) as? ElectronicSignatureDialog)?.also { it.listener = listener }
    }
}
