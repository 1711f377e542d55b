/*
 * Hosts a PdfFragment as a child fragment, made from the URI and image flag in its arguments and
 * from the configuration given to withDocument. It offers open callbacks that the child calls for
 * loading, saving, taps, zoom and page changes. Menu options are handled by the inner
 * Implementation, which keeps one shown view id and a map of show and hide hooks. The outline,
 * document info, settings and signature hooks are registered at construction. The annotation
 * creation and content editing hooks are registered in onViewCreated, since they act on the child.
 * Opening one view always closes the view shown before it.
 */
package com.pspdfkit.ui

import android.app.Dialog
import android.graphics.PointF
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.annotation.IdRes
import androidx.core.os.BundleCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentContainerView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import com.pspdfkit.annotations.Annotation
import com.pspdfkit.configuration.activity.PdfActivityConfiguration
import com.pspdfkit.document.DocumentSaveOptions
import com.pspdfkit.document.PdfDocument
import com.pspdfkit.document.files.EmbeddedFile
import com.pspdfkit.internal.ui.composables.isFeatureEnabled
import com.pspdfkit.internal.ui.dialog.signatures.ElectronicSignatureDialog
import com.pspdfkit.internal.views.outline.OutlineView
import com.pspdfkit.ui.settings.applyTo
import com.pspdfkit.ui.settings.settingsOptionsOf
import com.pspdfkit.ui.settings.showSettingsDialog
import com.pspdfkit.ui.signatures.ElectronicSignatureOptions
import com.pspdfkit.utils.PdfLog

private const val LOG_TAG = "PSPDF.PdfUiFragment"

/**
 * The viewer for one document (or image) URI and a [PdfActivityConfiguration]: it holds a [PdfFragment] child that
 * loads and shows the document, and reports the document's events through its open `on…` callbacks. Set what it
 * shows with [withDocument].
 */
open class PdfUiFragment : Fragment() {

    /** The viewer's configuration. */
    var configuration: PdfActivityConfiguration = PdfActivityConfiguration()
        /**
         * Set only by withDocument, before onViewCreated makes the child from its inner
         * configuration.
         */
        private set

    /** Immersive mode and the views opened from the menu. */
    val implementation: Implementation = Implementation()

    /** The child fragment showing the document, once it is added. */
    val pdfFragment: PdfFragment?
        get() = if (isAdded) childFragmentManager.findFragmentByTag(PDF_FRAGMENT_TAG) as? PdfFragment else null

    /** The loaded document, or null. */
    val document: PdfDocument?
        get() = pdfFragment?.document

    /** The child fragment showing the document; throws before it is added. */
    fun requirePdfFragment(): PdfFragment =
        pdfFragment ?: throw IllegalStateException("The PdfFragment of $this is not added yet.")

    /** The outline over the pages, made when first shown; the dialogs last opened from the menu. */
    private var outlineView: OutlineView? = null
    /**
     * These are kept so that selecting the option again can dismiss them.
     */
    private var settingsDialog: Dialog? = null
    private var signatureDialog: ElectronicSignatureDialog? = null

    /**
     * The init block runs at construction, so these hooks exist before any view does. They need
     * the child only when they are invoked.
     */
    init {
        implementation.setViewHook(PdfActivity.MENU_OPTION_OUTLINE) { showOutline(it, documentInfo = false) }
        implementation.setViewHook(PdfActivity.MENU_OPTION_DOCUMENT_INFO) { showOutline(it, documentInfo = true) }
        implementation.setViewHook(PdfActivity.MENU_OPTION_SETTINGS) { show ->
            if (!show) return@setViewHook run { settingsDialog?.dismiss() }
            val pdfFragment = requirePdfFragment()
            // The settings are read from the child's configuration, and applying them writes a new
            // configuration back, which lays out the pages again. A dismiss the user makes clears
            // shownViewId through onViewClosed.
            settingsDialog = showSettingsDialog(requireContext(), this, settingsOptionsOf(pdfFragment.configuration, activity?.window)) {
                pdfFragment.configuration = it.applyTo(pdfFragment.configuration, activity?.window)
            }.apply { setOnDismissListener { implementation.onViewClosed(PdfActivity.MENU_OPTION_SETTINGS) } }
        }
        implementation.setViewHook(PdfActivity.MENU_OPTION_SIGNATURE) { show ->
            if (!show) return@setViewHook run { signatureDialog?.dismiss() }
            // The signature becomes an annotation on the page current when it arrives, added
            // without being selected. Nothing is added while the document is not loaded.
            signatureDialog = ElectronicSignatureDialog.show(childFragmentManager, ElectronicSignatureOptions()) { signature ->
                val pdfFragment = requirePdfFragment()
                pdfFragment.document?.let { pdfFragment.addAnnotationToPage(signature.toAnnotation(it, pdfFragment.pageIndex), false) }
            }.apply {
                // Closing is reported when the dialog's lifecycle reaches ON_DESTROY.
                lifecycle.addObserver(LifecycleEventObserver { _, event ->
                    if (event == Lifecycle.Event.ON_DESTROY) implementation.onViewClosed(PdfActivity.MENU_OPTION_SIGNATURE)
                })
            }
        }
    }

    /**
     * The container id is generated once per process, so the child transaction and a restored
     * child use the same id.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FrameLayout(inflater.context).apply { addView(FragmentContainerView(inflater.context).apply { id = PDF_FRAGMENT_CONTAINER_ID }) }

    override fun onDestroyView() {
        super.onDestroyView()
        // The outline belonged to the destroyed view tree, so it is dropped and made again on the
        // next show.
        outlineView = null
    }

    /** Shows the outline over the pages (on the document info tab with [documentInfo]), or hides it. */
    private fun showOutline(show: Boolean, documentInfo: Boolean) {
        // Hiding only sets the outline GONE; the view is kept and reused.
        if (!show) return run { outlineView?.visibility = View.GONE }
        val pdfFragment = requirePdfFragment()
        // Made once per view and added over the child's container. Its callbacks go to an
        // annotation, to a bookmark's page (a bookmark without a page is ignored) or to
        // onEmbeddedFileTapped.
        val outline = outlineView ?: OutlineView(
            requireActivity(),
            { _, annotation -> showFromOutline(annotation.pageIndex) { pdfFragment.setSelectedAnnotation(annotation) } },
            { _, bookmark -> bookmark.pageIndex?.let { showFromOutline(it) {} } },
            { _, file -> onEmbeddedFileTapped(file) },
        ).also { outlineView = it; (requireView() as ViewGroup).addView(it) }
        outline.visibility = View.VISIBLE
        // The document, configuration and current page are refreshed on every show.
        outline.setDocument(pdfFragment.document, pdfFragment.configuration)
        outline.setCurrentPageIndex(pdfFragment.pageIndex)
        if (documentInfo) outline.selectTab(outline.documentInfoListView.getTabButtonId())
    }

    /** Closes the outline and shows the page at [pageIndex], then runs [then]. */
    private fun showFromOutline(pageIndex: Int, then: () -> Unit) {
        // Toggling the shown option hides the outline through its hook and clears shownViewId
        // before the page changes.
        implementation.shownViewId?.let { implementation.onOptionsItemSelectedById(it) }
        // setPageIndex throws for a page outside the document.
        requirePdfFragment().setPageIndex(pageIndex)
        then()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Registered again each time a view is made, replacing the earlier hooks. They reach
        // pdfFragment only when invoked and do nothing while the child is missing.
        implementation.setViewHook(PdfActivity.MENU_OPTION_EDIT_ANNOTATIONS) { show -> pdfFragment?.setAnnotationCreationMode(show) }
        implementation.setViewHook(PdfActivity.MENU_OPTION_EDIT_CONTENT) { show -> pdfFragment?.setContentEditingMode(show) }
        // After recreation the child manager has already restored the child, so a second one is
        // not added.
        if (pdfFragment != null) return
        val arguments = requireArguments()
        val uri = requireNotNull(BundleCompat.getParcelable(arguments, ARG_URI, Uri::class.java))
        val fragment = PdfFragment.newInstance(uri, configuration.configuration, arguments.getBoolean(ARG_IS_IMAGE))
        // commitNow adds the child synchronously, so pdfFragment finds it as soon as this method
        // returns.
        childFragmentManager.beginTransaction().replace(PDF_FRAGMENT_CONTAINER_ID, fragment, PDF_FRAGMENT_TAG).commitNow()
    }

    /** Called once the document is loaded. */
    open fun onDocumentLoaded(document: PdfDocument) {}

    /** Called when the document could not be loaded. */
    open fun onDocumentLoadFailed(exception: Throwable) {}

    /** Called on a tap beside the pages; `true` consumes it. */
    open fun onDocumentClick(): Boolean = false

    /** Asked before the document is saved; `false` cancels the save. */
    open fun onDocumentSave(document: PdfDocument, saveOptions: DocumentSaveOptions): Boolean = true

    /**
     * Called after a save that did not throw, even when there was nothing to write.
     */
    open fun onDocumentSaved(document: PdfDocument) {}

    /**
     * Called with the exception thrown by the save.
     */
    open fun onDocumentSaveFailed(document: PdfDocument, exception: Throwable) {}

    /**
     * Called when onDocumentSave returned false.
     */
    open fun onDocumentSaveCancelled(document: PdfDocument?) {}

    /** Called when the page at [pageIndex] is zoomed to [scaleFactor]. */
    open fun onDocumentZoomed(document: PdfDocument, pageIndex: Int, scaleFactor: Float) {}

    /** Called on a tap on a page at [pagePosition] (PDF points), over [clickedAnnotation] if any; `true` consumes it. */
    open fun onPageClick(
        document: PdfDocument,
        pageIndex: Int,
        event: MotionEvent?,
        pagePosition: PointF?,
        clickedAnnotation: Annotation?
    ): Boolean = false

    /** Called when another page is shown. */
    open fun onPageChanged(document: PdfDocument, pageIndex: Int) {}

    /** Called when the content of a page changed. */
    open fun onPageUpdated(document: PdfDocument, pageIndex: Int) {}

    /** Called when [file] is tapped in the outline's embedded files. */
    open fun onEmbeddedFileTapped(file: EmbeddedFile) {}

    /** Immersive mode and the views that the menu options open over the document. */
    inner class Implementation internal constructor() {
        /**
         * While null, immersive mode changes are still kept but not reported.
         */
        private var immersiveModeCallback: ImmersiveModeCallback? = null

        /** Whether the viewer's user interface is hidden. */
        var isImmersiveModeEnabled: Boolean = false
            private set

        /** The menu option whose view is open, or null. */
        var shownViewId: Int? = null
            private set

        /** Per menu option, what shows (`true`) or hides (`false`) its view; each view sets its own with [setViewHook]. */
        private val viewHooks = mutableMapOf<Int, (show: Boolean) -> Unit>()

        fun setImmersiveModeCallback(callback: ImmersiveModeCallback?) {
            immersiveModeCallback = callback
        }

        fun setImmersiveMode(enabled: Boolean) {
            // The callback hears only of real changes; enabling twice reports once.
            if (enabled == isImmersiveModeEnabled) return
            isImmersiveModeEnabled = enabled
            immersiveModeCallback?.isImmersiveModeEnabled(enabled)
        }

        fun toggleImmersiveMode() = setImmersiveMode(!isImmersiveModeEnabled)

        /** Sets what shows and hides the view of the menu option [menuItemId]. */
        fun setViewHook(@IdRes menuItemId: Int, hook: (show: Boolean) -> Unit) {
            // A later hook for the same id replaces the earlier one, as happens in onViewCreated
            // for each new view.
            viewHooks[menuItemId] = hook
        }

        /**
         * Opens the view of the menu option [id], or closes it when it is open; false for an option without a view or
         * whose feature is disabled or not licensed.
         */
        fun onOptionsItemSelectedById(@IdRes id: Int): Boolean {
            // This check comes first, so a disabled option neither closes the open view nor is
            // logged as having no view.
            if (!configuration.isFeatureEnabled(id, requireContext())) {
                PdfLog.w(LOG_TAG, "Menu option $id is disabled or not licensed.")
                return false
            }
            // Only the six options with hooks are toggled; any other id returns false even when
            // its feature is enabled.
            when (id) {
                PdfActivity.MENU_OPTION_OUTLINE,
                PdfActivity.MENU_OPTION_DOCUMENT_INFO,
                PdfActivity.MENU_OPTION_SETTINGS,
                PdfActivity.MENU_OPTION_SIGNATURE,
                PdfActivity.MENU_OPTION_EDIT_ANNOTATIONS,
                PdfActivity.MENU_OPTION_EDIT_CONTENT -> toggleView(id)
                else -> {
                    PdfLog.w(LOG_TAG, "Menu option $id has no view in this viewer.")
                    return false
                }
            }
            return true
        }

        /** Called when the view of menu option [id] closed by itself (a dialog dismissed). */
        internal fun onViewClosed(id: Int) {
            // Clears only while the closed view is still the shown one; a view opened since then
            // is left alone.
            if (shownViewId == id) shownViewId = null
        }

        private fun toggleView(id: Int) {
            // The previous view is hidden first. Selecting the same option again leaves no view
            // shown, and another option shows its own. With the outline open, selecting settings
            // hides the outline and shows settings; selecting settings again hides it and sets
            // shownViewId to null.
            val previous = shownViewId
            previous?.let { viewHooks[it]?.invoke(false) }
            shownViewId = if (previous == id) null else id
            // A missing hook is only logged, and shownViewId still names the option.
            shownViewId?.let { shown ->
                viewHooks[shown]?.invoke(true) ?: PdfLog.w(LOG_TAG, "The view of menu option $shown is not available yet.")
            }
        }
    }

    companion object {
        private const val ARG_URI = "PdfUiFragment.uri"
        private const val ARG_IS_IMAGE = "PdfUiFragment.isImage"
        private const val PDF_FRAGMENT_TAG = "PdfUiFragment.PdfFragment"
        /**
         * Generated once, when the companion is initialised.
         */
        private val PDF_FRAGMENT_CONTAINER_ID = View.generateViewId()

        /** Makes [fragment] show the document (or, with [isImage], the image) at [uri] with [configuration]. */
        @JvmStatic
        @JvmOverloads
        fun <T : PdfUiFragment> withDocument(
            fragment: T,
            uri: Uri,
            configuration: PdfActivityConfiguration,
            isImage: Boolean = false
        ): T = fragment.apply {
            // Fragment allows setArguments only before its state is saved. The configuration is
            // set as a plain property and is not stored in the arguments.
            arguments = Bundle().apply {
                putParcelable(ARG_URI, uri)
                putBoolean(ARG_IS_IMAGE, isImage)
            }
            this.configuration = configuration
        }
    }
}
