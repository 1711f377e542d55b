/*
 * Keeps the annotation list's UI state in one immutable AnnotationsListState exposed through a
 * read-only StateFlow. Each public method replaces that snapshot with a copy that changes only its
 * own fields, so collectors always receive a complete value. updateAnnotations rebuilds the rows
 * grouped by page with a header per page, while the other setters carry theme, editing,
 * reordering, configuration and visibility flags.
 */
package com.pspdfkit.internal.annotations

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import com.pspdfkit.configuration.PdfConfiguration
import com.pspdfkit.internal.Modules
import com.pspdfkit.internal.configuration.theming.OutlineViewThemeConfiguration
import com.pspdfkit.internal.model.InternalPdfDocument
import com.pspdfkit.internal.views.outline.annotations.ListItem
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

internal class AnnotationsListViewModel : ViewModel() {

    /**
     * Only this class writes the backing flow, and update applies each change as an atomic
     * read-copy-write, so concurrent setters keep each other's fields.
     */
    private val _state = MutableStateFlow(AnnotationsListState())
    val state: StateFlow<AnnotationsListState> = _state.asStateFlow()

    fun applyTheme(themeConfiguration: OutlineViewThemeConfiguration) {
        _state.update {
            it.copy(themeConfiguration = themeConfiguration)
        }
    }

    fun setAnnotationEditingEnabled(annotationEditingEnabled: Boolean) {
        _state.update { it.copy(isEditingEnabled = annotationEditingEnabled) }
    }

    fun setAnnotationListReorderingEnabled(annotationListReorderingEnabled: Boolean) {
        _state.update { it.copy(canReorderAnnotations = annotationListReorderingEnabled) }
    }

    fun setDocumentConfigurations(
        document: InternalPdfDocument?,
        configuration: PdfConfiguration?,
    ) {
        // A null configuration or document short-circuits the let chain to null, and null == true
        // gives false. This value goes to isEditingAllowed, separate from the isEditingEnabled
        // flag set by setAnnotationEditingEnabled.
        val isEditingEnabled =
            configuration?.let {
                document?.let {
                    Modules.getFeatures().canEditAnnotationsAndIsEnabled(configuration)
                }
            } == true

        _state.update {
            it.copy(
                currentConfiguration = configuration,
                isEditingAllowed = isEditingEnabled,
            )
        }
    }

    fun updateAnnotations(
        annotations: List<ListItem>,
        isLoaded: Boolean,
    ) {
        // sortedBy is stable, so items on the same page keep their incoming order.
        val sortedAnnotations = annotations.sortedBy { it.pageIndex }

        val items = mutableListOf<ListItem>()
        // The new list replaces the old one, so -1 makes the first item always open a header.
        var currentPage = -1
        for (annotation in sortedAnnotations) {
            // Incoming header and footer items are dropped, so only the headers built below
            // appear.
            if (annotation is ListItem.PageHeaderListItem || annotation is ListItem.FooterListItem) {
                continue
            }
            // Items with a negative pageIndex sort first and get no header. For example, pages [3,
            // 0, 0] become header 0, item, item, header 3, item.
            if (annotation.pageIndex != currentPage && annotation.pageIndex > -1) {
                currentPage = annotation.pageIndex
                val header = ListItem.PageHeaderListItem(currentPage)
                items.add(header)
            }
            items.add(annotation)
        }

        // When isLoaded is false, the items are still shown, but the state is marked as loading.
        _state.update { it.copy(annotations = items, isLoadingAnnotations = !isLoaded) }
    }

    fun updateParentVisibility(visible: Boolean) {
        _state.update { it.copy(isParentVisible = visible) }
    }

    companion object {
        /**
         * Returns a new AnnotationsListViewModel whatever class is requested, so the unchecked
         * cast holds only when the caller asks for this type.
         */
        val Factory: ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T = AnnotationsListViewModel() as T
        }
    }
}
