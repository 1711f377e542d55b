/*
 * Hosts a Compose list of a document's embedded files inside an outline pager tab. The view
 * forwards theme and document changes to an activity-scoped view model. That view model's state
 * flow drives the composable, and each tapped file goes back to the listener with this view as the
 * source.
 */
package com.pspdfkit.internal.views.outline.embed

import android.annotation.SuppressLint
import android.content.Context
import androidx.activity.ComponentActivity
import androidx.activity.viewModels
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Modifier
import com.pspdfkit.R
import com.pspdfkit.configuration.PdfConfiguration
import com.pspdfkit.document.files.EmbeddedFile
import com.pspdfkit.internal.configuration.theming.OutlineViewThemeConfiguration
import com.pspdfkit.internal.model.InternalPdfDocument
import com.pspdfkit.internal.ui.composables.createComposeView
import com.pspdfkit.internal.utilities.LocalizationUtils
import com.pspdfkit.internal.views.outline.OutlinePagerBaseView

/**
 * Layouts and bindings for the embedded files tab view, part of the outline view.
 *
 * **This is an internal class and not part of the public API.**
 */
@SuppressLint("ViewConstructor")
internal class EmbeddedFilesListView(
    context: Context,
    private val onItemTappedListener: OutlinePagerBaseView.OnItemTappedListener<EmbeddedFile>,
) : OutlinePagerBaseView<EmbeddedFile>(context) {

    // The hosting context is expected to be a ComponentActivity that owns the view model.
    private val viewModel: EmbeddedFilesViewModel by (context as ComponentActivity).viewModels { EmbeddedFilesViewModel.Factory }

    /**
     * Builds the Compose host once, because recomposition on state changes covers later document
     * or theme updates without rebuilding the view.
     */
    init {
        val view = createComposeView(context)
        view.setContent {
            // Reading the state flow through collectAsState recomposes the list whenever
            // applyTheme or setDocument updates the view model.
            val state = viewModel.state.collectAsState().value
            EmbeddedFilesComposable(
                state = state,
                onFileClick = { onItemTappedListener.onItemTapped(this@EmbeddedFilesListView, it) },
                modifier = Modifier.fillMaxSize()
            )
        }
        addView(view)
    }

    override fun applyTheme(themeConfiguration: OutlineViewThemeConfiguration) {
        viewModel.applyTheme(themeConfiguration)
    }

    override fun getTabButtonId(): Int {
        return R.id.pspdf__menu_pdf_outline_embedded_documents
    }

    override fun getTitle(): String {
        return LocalizationUtils.getString(context, R.string.pspdf__embedded)
    }

    override fun setDocument(document: InternalPdfDocument?, configuration: PdfConfiguration?) {
        // Passing true also includes files attached through file annotations, and a null document
        // yields a null provider, which the view model stores as a null file list.
        viewModel.getEmbeddedFiles(document?.embeddedFilesProvider, true)
    }
}
