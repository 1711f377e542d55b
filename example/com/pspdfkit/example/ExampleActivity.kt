/*
 * Opens the PDF given as the launching intent's data in a full-screen column, with a toolbar above
 * a document view. A listener prints loading, page changes, taps and saves to standard output. The
 * document state is created inside the composition from the URI. The same state object must reach
 * both the toolbar and the view, so that the toolbar acts on the document being shown.
 */
package com.pspdfkit.example

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.ui.Modifier
import androidx.fragment.app.FragmentActivity
import com.pspdfkit.jetpack.compose.components.MainToolbar
import com.pspdfkit.jetpack.compose.interactors.DefaultListeners
import com.pspdfkit.jetpack.compose.interactors.getDefaultDocumentManager
import com.pspdfkit.jetpack.compose.interactors.rememberDocumentState
import com.pspdfkit.jetpack.compose.utilities.ExperimentalPSPDFKitApi
import com.pspdfkit.jetpack.compose.views.DocumentView

/** Shows the PDF of the intent's URI with a toolbar, and prints what the document listener receives. */
@OptIn(ExperimentalPSPDFKitApi::class)
class ExampleActivity : FragmentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Starting the activity without data fails here with an IllegalArgumentException carrying
        // this message, before any UI is set up.
        val uri = requireNotNull(intent.data) { "Start the example with the PDF's URI as the intent's data." }
        setContent {
            // Remembered by the composition, so recompositions reuse one state for the URI instead
            // of building another.
            val documentState = rememberDocumentState(uri)
            val documentListener = DefaultListeners.documentListeners(
                onDocumentLoaded = { println("Loaded: ${it.pageCount} pages, title \"${it.title}\"") },
                onDocumentLoadFailed = { println("Load failed: ${it.message}") },
                onPageChanged = { _, pageIndex -> println("Page changed: $pageIndex") },
                onDocumentClick = { _, pageIndex, _, position, annotation ->
                    println("Page $pageIndex tapped at $position${annotation?.let { " on $it" } ?: ""}")
                    false
                },
                onDocumentSaved = { println("Saved") }
            )
            Column(Modifier.fillMaxSize()) {
                MainToolbar(documentState = documentState)
                // The view takes the height the toolbar leaves, through its weight in the column.
                DocumentView(
                    documentState = documentState,
                    modifier = Modifier.weight(1f),
                    documentManager = getDefaultDocumentManager(documentListener = documentListener)
                )
            }
        }
    }
}
