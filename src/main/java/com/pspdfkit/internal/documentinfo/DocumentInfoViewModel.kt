/*
 * Turns a document's metadata and page data into three groups of labelled items for a document
 * info screen, and writes edited items back. The state flow carries the groups, the theme, the
 * editing flag and a save-failure flag, and every change replaces it with an updated copy.
 * addDocument must run first; until then, and after clearState, the edit button does nothing. The
 * first press enters editing mode. The next press writes the item values into the document, saves
 * it, reads the groups back from the document, and then tells the save listeners and the mode
 * listeners.
 */
package com.pspdfkit.internal.documentinfo

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.viewmodel.CreationExtras
import com.pspdfkit.R
import com.pspdfkit.document.PdfDocument
import com.pspdfkit.internal.configuration.theming.OutlineViewThemeConfiguration
import com.pspdfkit.internal.model.InternalPdfDocument
import com.pspdfkit.internal.ui.documentinfo.DocumentInfoGroup
import com.pspdfkit.internal.ui.documentinfo.DocumentInfoItem
import com.pspdfkit.internal.ui.documentinfo.PageBindingDocumentInfoItem
import com.pspdfkit.internal.utilities.ListenerCollection
import com.pspdfkit.internal.utilities.LocalizationUtils
import com.pspdfkit.ui.documentinfo.OnDocumentInfoViewModeChangeListener
import com.pspdfkit.ui.documentinfo.OnDocumentInfoViewSaveListener
import com.pspdfkit.utils.PdfLog
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import java.text.DateFormat
import java.util.Date

/**
 * Holds the document's info as groups of items. Leaving the editing mode writes the edited values
 * into the document and saves it.
 */
internal class DocumentInfoViewModel : ViewModel() {
    private val _state = MutableStateFlow(DocumentInfoState())
    val state: StateFlow<DocumentInfoState> = _state.asStateFlow()

    /**
     * Told the new editing flag after each toggle that took effect; a failed save tells them
     * nothing.
     */
    private val modeChangeListeners = ListenerCollection<OnDocumentInfoViewModeChangeListener>()
    /**
     * Told with the document after each successful save, before the mode listeners are told.
     */
    private val saveListeners = ListenerCollection<OnDocumentInfoViewSaveListener>()
    /**
     * Null until addDocument runs and again after clearState; the edit toggle does nothing while
     * it is null.
     */
    private var document: InternalPdfDocument? = null

    fun addOnDocumentInfoViewModeChangeListener(listener: OnDocumentInfoViewModeChangeListener) {
        modeChangeListeners.add(listener)
    }

    fun removeOnDocumentInfoViewModeChangeListener(listener: OnDocumentInfoViewModeChangeListener) {
        modeChangeListeners.remove(listener)
    }

    fun addOnDocumentInfoViewSaveListener(listener: OnDocumentInfoViewSaveListener) {
        saveListeners.add(listener)
    }

    fun removeOnDocumentInfoViewSaveListener(listener: OnDocumentInfoViewSaveListener) {
        saveListeners.remove(listener)
    }

    fun applyTheme(themeConfiguration: OutlineViewThemeConfiguration) {
        _state.update { it.copy(theme = themeConfiguration) }
    }

    fun addDocument(context: Context, document: InternalPdfDocument) {
        this.document = document
        // A new document always starts outside editing mode with no failure shown, whatever state
        // the previous one was in.
        _state.update { it.copy(list = readGroups(context, document), isInEditingMode = false, savedFailed = false) }
    }

    fun clearState() {
        document = null
        // Everything but the theme goes back to its default, so a theme applied earlier stays in
        // effect for the next document.
        _state.update { DocumentInfoState(theme = it.theme) }
    }

    /** Enters the editing mode, or saves the edits and leaves it; a failed save stays in editing. */
    fun onToggleEditModeFabPressed(context: Context) {
        val document = document ?: return
        if (!state.value.isInEditingMode) {
            // Entering editing mode clears any earlier failure; nothing is written yet.
            _state.update { it.copy(isInEditingMode = true, savedFailed = false) }
        } else if (save(document)) {
            // The groups are read back from the document rather than kept, so the list shows what
            // was stored: a title typed as "  Report " comes back as "Report".
            _state.update { it.copy(list = readGroups(context, document), isInEditingMode = false, savedFailed = false) }
            saveListeners.forEach { it.onDocumentInfoViewSaved(document) }
        } else {
            // The edits stay in the list and editing mode stays on, so the user can try again; no
            // listener is told, because the mode did not change.
            _state.update { it.copy(savedFailed = true) }
            return
        }
        // Reads the state after the update, so listeners get the new mode: true after entering,
        // false after a successful save.
        modeChangeListeners.forEach { it.onDocumentInfoViewModeChanged(state.value.isInEditingMode) }
    }

    /**
     * Any exception, from a metadata setter or from saving, is logged and turned into false, which
     * the caller shows as a failed save.
     */
    private fun save(document: PdfDocument): Boolean = try {
        val metadata = document.metadata
        state.value.list.flatMap { it.items }.forEach { item ->
            val value = item.value.trim().ifEmpty { null }
            // Values are trimmed, and a blank value becomes null, which clears the entry. A value
            // is written only when it differs from the stored one, so an author of "   " with no
            // stored author writes nothing. Dates, creator, producer and page count fall to the
            // else branch.
            when (item.type) {
                DocumentInfoItem.Type.TITLE -> if (metadata.title != value) metadata.title = value
                DocumentInfoItem.Type.AUTHOR -> if (metadata.author != value) metadata.author = value
                DocumentInfoItem.Type.SUBJECT -> if (metadata.subject != value) metadata.subject = value
                DocumentInfoItem.Type.KEYWORDS -> if (metadata.keywords != value) metadata.keywords = value
                // The cast holds because readGroups always builds the page binding row as a
                // PageBindingDocumentInfoItem; its binding, not its text, is what gets written.
                DocumentInfoItem.Type.PAGE_BINDING -> (item as PageBindingDocumentInfoItem).pageBinding.let {
                    if (document.pageBinding != it) document.pageBinding = it
                }
                else -> Unit
            }
        }
        // Runs after all setters, so one save covers every changed field.
        document.saveIfModified()
        true
    } catch (e: Exception) {
        PdfLog.e(LOG_TAG, "The document info could not be saved.", e)
        false
    }

    /**
     * Builds new items on every call, so edits held in the old list are dropped; labels come from
     * string resources of the given context.
     */
    private fun readGroups(context: Context, document: PdfDocument): List<DocumentInfoGroup> {
        val metadata = document.metadata
        // Missing values become empty strings, and items are read-only unless editable is passed;
        // only the four content items pass it.
        fun item(type: DocumentInfoItem.Type, title: Int, value: String?, editable: Boolean = false) =
            DocumentInfoItem(type, LocalizationUtils.getString(context, title), value.orEmpty(), editable)
        // Dates use the default locale's date-and-time format; a missing date gives null and so an
        // empty value.
        fun date(date: Date?) = date?.let { DateFormat.getDateTimeInstance().format(it) }
        return listOf(
            DocumentInfoGroup(
                DocumentInfoGroup.Type.CONTENT,
                LocalizationUtils.getString(context, R.string.pspdf__document_info_content),
                R.drawable.pspdf__ic_outline,
                arrayListOf(
                    item(DocumentInfoItem.Type.TITLE, R.string.pspdf__document_info_title, metadata.title, true),
                    item(DocumentInfoItem.Type.AUTHOR, R.string.pspdf__document_info_author, metadata.author, true),
                    item(DocumentInfoItem.Type.SUBJECT, R.string.pspdf__document_info_subject, metadata.subject, true),
                    item(DocumentInfoItem.Type.KEYWORDS, R.string.pspdf__document_info_keywords, metadata.keywords, true),
                ),
            ),
            DocumentInfoGroup(
                DocumentInfoGroup.Type.CHANGES,
                LocalizationUtils.getString(context, R.string.pspdf__document_info_changes),
                R.drawable.pspdf__ic_edit,
                arrayListOf(
                    item(DocumentInfoItem.Type.CREATION_DATE, R.string.pspdf__document_info_creation_date, date(metadata.creationDate)),
                    item(DocumentInfoItem.Type.MODIFICATION_DATE, R.string.pspdf__document_info_modification_date, date(metadata.modificationDate)),
                    item(DocumentInfoItem.Type.CREATOR, R.string.pspdf__document_info_creator, metadata.creator),
                    item(DocumentInfoItem.Type.PRODUCER, R.string.pspdf__document_info_producer, metadata.producer),
                ),
            ),
            DocumentInfoGroup(
                DocumentInfoGroup.Type.PAGES,
                LocalizationUtils.getString(context, R.string.pspdf__document_info_pages),
                R.drawable.pspdf__ic_pages,
                arrayListOf(
                    item(DocumentInfoItem.Type.PAGE_COUNT, R.string.pspdf__document_info_page_count, document.pageCount.toString()),
                    PageBindingDocumentInfoItem(context, document.pageBinding),
                ),
            ),
        )
    }

    companion object {
        private const val LOG_TAG = "PSPDF.DocumentInfoVM"

        /**
         * Builds a DocumentInfoViewModel whatever class is requested, so it must only be used to
         * ask for this class; the extras are not read.
         */
        val Factory: ViewModelProvider.Factory = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>, extras: CreationExtras): T = DocumentInfoViewModel() as T
        }
    }
}
