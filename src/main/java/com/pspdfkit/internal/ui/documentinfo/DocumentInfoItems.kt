/*
 * Holds the document info model that the composables draw: groups of items whose values are
 * Compose state, so edits recompose the screen. The page binding item keeps its enum and its
 * displayed label in step.
 */
package com.pspdfkit.internal.ui.documentinfo

import android.content.Context
import androidx.annotation.DrawableRes
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.pspdfkit.R
import com.pspdfkit.document.PageBinding
import com.pspdfkit.internal.utilities.LocalizationUtils

/** A titled group of the document info list, shown with its icon. */
internal class DocumentInfoGroup(
    val type: Type,
    val title: String,
    @DrawableRes var iconResourceId: Int,
    val items: ArrayList<DocumentInfoItem>,
) {
    enum class Type { CONTENT, CHANGES, PAGES }
}

/** One value of the document info; [value] is what the user types while editing an [isEditable] item. */
internal open class DocumentInfoItem(
    val type: Type,
    val title: String,
    value: String,
    val isEditable: Boolean,
) {
    /**
     * The constructor argument only seeds the state. Compose tracks reads through this delegate
     * and recomposes when the value changes.
     */
    var value by mutableStateOf(value)

    enum class Type { TITLE, AUTHOR, SUBJECT, KEYWORDS, CREATION_DATE, MODIFICATION_DATE, CREATOR, PRODUCER, PAGE_COUNT, PAGE_BINDING }
}

/** The edge the pages are bound at; its value is the edge's name. */
internal class PageBindingDocumentInfoItem(private val context: Context, pageBinding: PageBinding) :
    DocumentInfoItem(Type.PAGE_BINDING, LocalizationUtils.getString(context, R.string.pspdf__page_binding), label(context, pageBinding), true) {

    /**
     * Every assignment also replaces value with the edge's label; for example, setting RIGHT_EDGE
     * makes value the right-edge string. The context is kept only for this setter.
     */
    var pageBinding: PageBinding = pageBinding
        set(binding) {
            field = binding
            value = label(context, binding)
        }

    companion object {
        /**
         * The when is exhaustive over the three edges, so a new PageBinding constant fails
         * compilation here.
         */
        fun label(context: Context, pageBinding: PageBinding): String = LocalizationUtils.getString(
            context,
            when (pageBinding) {
                PageBinding.LEFT_EDGE -> R.string.pspdf__page_binding_left_edge
                PageBinding.RIGHT_EDGE -> R.string.pspdf__page_binding_right_edge
                PageBinding.UNKNOWN -> R.string.pspdf__page_binding_unknown
            },
        )
    }
}
