/*
 * Declares what OutlineView needs from each tab: theming, the id and title of its tab button, and
 * the document to list. OnItemTappedListener reports each tap together with the tab it came from.
 */
package com.pspdfkit.internal.views.outline

import android.content.Context
import android.widget.LinearLayout
import androidx.annotation.IdRes
import com.pspdfkit.configuration.PdfConfiguration
import com.pspdfkit.internal.configuration.theming.OutlineViewThemeConfiguration
import com.pspdfkit.internal.model.InternalPdfDocument

/**
 * A tab of the outline view, listing items of type [T] of the document. [getTabButtonId] is the id
 * of the tab's button and [getTitle] its text.
 */
internal abstract class OutlinePagerBaseView<T>(context: Context) : LinearLayout(context) {

    init {
        orientation = VERTICAL
    }

    abstract fun applyTheme(themeConfiguration: OutlineViewThemeConfiguration)

    @IdRes
    abstract fun getTabButtonId(): Int

    abstract fun getTitle(): String

    /**
     * Document and configuration may both be null; OutlineView passes them to every tab together.
     */
    abstract fun setDocument(document: InternalPdfDocument?, configuration: PdfConfiguration?)

    /** Told when the user taps an item of a tab. */
    fun interface OnItemTappedListener<T> {
        fun onItemTapped(view: OutlinePagerBaseView<T>, item: T)
    }
}
