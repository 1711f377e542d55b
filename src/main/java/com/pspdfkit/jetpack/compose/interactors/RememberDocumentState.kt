/*
 * Gives composables a DocumentState that survives recomposition. Each remember call is keyed on
 * its inputs, so a new state, and with it a new fragment, is built only when the uri changes, or
 * for images when the configuration changes too. Documents get a configuration built with defaults
 * from the composition's context.
 */
package com.pspdfkit.jetpack.compose.interactors

import android.content.Context
import android.net.Uri
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.platform.LocalContext
import com.pspdfkit.configuration.activity.PdfActivityConfiguration
import com.pspdfkit.internal.jetpack.compose.ComposePdfFragment
import com.pspdfkit.ui.PdfUiFragment

/** A [DocumentState] for the document at [documentUri], kept across recompositions. */
@Composable
public fun rememberDocumentState(documentUri: Uri): DocumentState {
    val context = LocalContext.current
    return remember(documentUri) {
        ComposeDocumentState(context, PdfActivityConfiguration.Builder(context).build(), documentUri, isImage = false)
    }
}

/** A [DocumentState] showing the image at [imageUri] as a one-page document, kept across recompositions. */
@Composable
public fun rememberImageDocumentState(imageUri: Uri, configuration: PdfActivityConfiguration): DocumentState {
    val context = LocalContext.current
    return remember(imageUri, configuration) { ComposeDocumentState(context, configuration, imageUri, isImage = true) }
}

/** The state of one [ComposePdfFragment] made for [uri]; its title is the loaded document's. */
internal class ComposeDocumentState(
    context: Context,
    configuration: PdfActivityConfiguration,
    uri: Uri,
    isImage: Boolean
) : DocumentState(context, configuration) {
    /**
     * Built eagerly with the state, so each remembered state owns exactly one fragment.
     */
    override val fragment: ComposePdfFragment =
        PdfUiFragment.withDocument(ComposePdfFragment(), uri, configuration, isImage)

    /**
     * Read on every access, and null while no document is loaded.
     */
    override val title: String?
        get() = fragment.document?.title
}
