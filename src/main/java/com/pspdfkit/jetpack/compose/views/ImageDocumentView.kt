package com.pspdfkit.jetpack.compose.views

import android.net.Uri
import androidx.annotation.Keep
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.viewinterop.AndroidView
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentContainerView
import com.pspdfkit.R
import com.pspdfkit.configuration.activity.PdfActivityConfiguration
import com.pspdfkit.document.ImageDocumentLoader
import com.pspdfkit.internal.jetpack.compose.ComposePdfFragment
import com.pspdfkit.jetpack.compose.interactors.DocumentManager
import com.pspdfkit.jetpack.compose.interactors.DocumentState
import com.pspdfkit.jetpack.compose.interactors.getDefaultDocumentManager
import com.pspdfkit.jetpack.compose.interactors.rememberImageDocumentState
import com.pspdfkit.jetpack.compose.utilities.ExperimentalPSPDFKitApi
import com.pspdfkit.jetpack.compose.utilities.NonFragmentActivityException

/**
 * A Composable that embeds a [PdfFragment] in a Jetpack Compose UI.
 *
 * @param imageUri The URI of the document to display. This URI can be a file URI or a content
 * URI from a ContentProvider that [PSPDFKit] can access.
 * @param modifier A [Modifier] to apply to the [DocumentView].
 *
 * @throws [NonFragmentActivityException] if the current context is not hosted by a [FragmentActivity].
 */
@ExperimentalPSPDFKitApi
@Keep
@Composable
public fun ImageDocumentView(
    imageUri: Uri,
    modifier: Modifier = Modifier,
    documentManager: DocumentManager = getDefaultDocumentManager(),
) {
    // Start from the default activity settings for this context; the loader then turns them into
    // the defaults for image documents.
    val configuration = PdfActivityConfiguration.Builder(LocalContext.current).build()
    val imageDocumentConfiguration = ImageDocumentLoader.getDefaultImageDocumentActivityConfiguration(configuration)
    val documentState: DocumentState = rememberImageDocumentState(
        imageUri,
        imageDocumentConfiguration
    )
    ImageDocumentView(documentState = documentState, modifier = modifier, documentManager)
}

/**
 * A Composable that embeds a [PdfFragment] in a Jetpack Compose UI.
 *
 * @param documentState The [DocumentState] to use for the document. This is used to hold a
 * reference to the embedded [PdfFragment].
 * @param modifier A [Modifier] to apply to the [DocumentView].
 *
 * @throws [NonFragmentActivityException] if the current context is not hosted by a [FragmentActivity].
 *
 * @see DocumentView
 */
@ExperimentalPSPDFKitApi
@Keep
@Composable
public fun ImageDocumentView(
    documentState: DocumentState,
    modifier: Modifier = Modifier,
    documentManager: DocumentManager = getDefaultDocumentManager(),
) {
    // The fragment is attached through the activity's support fragment manager, so any other
    // context type fails here instead of later, in the transaction.
    val fragmentManagerHost: FragmentActivity =
        LocalContext.current as? FragmentActivity
            ?: throw NonFragmentActivityException()

    // The container view and the transaction must use this same id, or replace cannot find the
    // view to host the fragment.
    val containerId: Int = R.id.pspdf__compose_fragment_container

    AndroidView(
        factory = { context ->
            FragmentContainerView(context).apply { id = containerId }
        },
        modifier = modifier
    )

    // Keyed on the fragment instance, so listener setup and the transaction run again only when
    // the state holds a different fragment.
    LaunchedEffect(documentState.fragment) {
        // A fragment of another type skips this setup without error but is still shown below.
        runCatching {
            (documentState.fragment as ComposePdfFragment).apply {
                documentListener = documentManager.documentListener
                annotationListener = documentManager.annotationListener
                uiListener = documentManager.uiListener

                documentState.documentConnection = this
            }
        }

        fragmentManagerHost
            .supportFragmentManager
            .beginTransaction()
            .replace(containerId, documentState.fragment)
            .commit()
    }
}
