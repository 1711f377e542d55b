/*
 * Builds the outline from four tab views. Each tab gets a themed TextView button in a row that
 * shares its width equally, and all tabs are stacked in one FrameLayout below. selectTab shows
 * only the tab whose button id matches and dims the other buttons; the annotation tab is selected
 * first. The document, configuration and current page are passed on to the tabs that use them.
 */
package com.pspdfkit.internal.views.outline

import android.annotation.SuppressLint
import android.content.Context
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.IdRes
import com.pspdfkit.annotations.Annotation
import com.pspdfkit.bookmarks.Bookmark
import com.pspdfkit.configuration.PdfConfiguration
import com.pspdfkit.document.PdfDocument
import com.pspdfkit.document.files.EmbeddedFile
import com.pspdfkit.internal.configuration.theming.OutlineViewThemeConfiguration
import com.pspdfkit.internal.model.InternalPdfDocument
import com.pspdfkit.internal.utilities.ViewUtils
import com.pspdfkit.internal.views.outline.annotations.AnnotationListView
import com.pspdfkit.internal.views.outline.bookmarks.BookmarkListView
import com.pspdfkit.internal.views.outline.embed.EmbeddedFilesListView

/**
 * The outline: a row of tab buttons (each with its tab's id and title) over the chosen tab, which
 * lists the document's annotations, bookmarks, info or embedded files. Taps on items are handed to
 * the host through the listeners.
 */
@SuppressLint("ViewConstructor")
internal class OutlineView(
    context: Context,
    onAnnotationTapped: OutlinePagerBaseView.OnItemTappedListener<Annotation>,
    onBookmarkTapped: OutlinePagerBaseView.OnItemTappedListener<Bookmark>,
    onEmbeddedFileTapped: OutlinePagerBaseView.OnItemTappedListener<EmbeddedFile>,
) : LinearLayout(context) {

    val annotationListView = AnnotationListView(context, onAnnotationTapped)
    val bookmarkListView = BookmarkListView(context, onBookmarkTapped)
    val documentInfoListView = DocumentInfoListView(context)
    val embeddedFilesListView = EmbeddedFilesListView(context, onEmbeddedFileTapped)

    /**
     * This order is the order of the buttons, and the first tab is the one shown at start.
     */
    private val tabs: List<OutlinePagerBaseView<*>> = listOf(annotationListView, bookmarkListView, documentInfoListView, embeddedFilesListView)
    private val tabButtons = LinearLayout(context)

    init {
        orientation = VERTICAL
        val theme = OutlineViewThemeConfiguration(context)
        setBackgroundColor(theme.backgroundColor)
        val content = FrameLayout(context)
        val padding = ViewUtils.dpToPx(context, TAB_PADDING_DP)
        tabs.forEach { tab ->
            tab.applyTheme(theme)
            tabButtons.addView(
                TextView(context).apply {
                    // The button takes the tab's id, which selectTab later uses to find it, so ids
                    // must differ between tabs.
                    id = tab.getTabButtonId()
                    text = tab.getTitle()
                    gravity = Gravity.CENTER
                    setTextColor(theme.defaultTextColor)
                    setPadding(padding, padding, padding, padding)
                    // Each click selects by id, which also works for the tab already shown.
                    setOnClickListener { selectTab(tab.getTabButtonId()) }
                },
                LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f),
            )
            // All tabs stay in the FrameLayout at full size; visibility decides which one shows.
            content.addView(tab, FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        }
        addView(tabButtons, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        // Height 0 with weight 1 lets the content take all the height left under the buttons.
        addView(content, LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f))
        selectTab(tabs.first().getTabButtonId())
    }

    /** Shows the tab whose button has [tabButtonId]. */
    fun selectTab(@IdRes tabButtonId: Int) {
        tabs.forEach { tab ->
            val selected = tab.getTabButtonId() == tabButtonId
            // GONE hides the other tabs without keeping their space; an id that matches no tab
            // hides all of them.
            tab.visibility = if (selected) VISIBLE else GONE
            tabButtons.findViewById<TextView>(tab.getTabButtonId())?.apply {
                isSelected = selected
                // Unselected buttons are drawn at half opacity.
                alpha = if (selected) 1f else UNSELECTED_ALPHA
            }
        }
    }

    fun setDocument(document: PdfDocument?, configuration: PdfConfiguration?) {
        // Because of the cast, document must be an InternalPdfDocument or null; any other
        // PdfDocument throws a ClassCastException.
        tabs.forEach { it.setDocument(document as InternalPdfDocument?, configuration) }
    }

    /** The page that the viewer shows: bookmarks are added at it. */
    fun setCurrentPageIndex(pageIndex: Int) {
        bookmarkListView.setCurrentPageIndex(pageIndex)
    }

    private companion object {
        const val TAB_PADDING_DP = 12
        const val UNSELECTED_ALPHA = 0.5f
    }
}
