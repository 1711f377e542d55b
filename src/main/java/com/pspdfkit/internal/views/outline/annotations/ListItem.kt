/*
 * Models the rows of the annotation list as a sealed hierarchy of page headers, annotation entries
 * and a single footer. The base class supplies the defaults: no annotation, no icon, no info,
 * never draggable. Only the annotation entry overrides them, so callers tell an annotation row by
 * its non-null annotation. Titles and info are built on demand from the context and read the
 * annotation's current values each time.
 */
package com.pspdfkit.internal.views.outline.annotations

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.annotation.ColorInt
import com.pspdfkit.R
import com.pspdfkit.annotations.Annotation
import com.pspdfkit.annotations.AnnotationFlags
import com.pspdfkit.annotations.AnnotationType
import com.pspdfkit.configuration.PdfConfiguration
import com.pspdfkit.internal.utilities.LocalizationUtils
import com.pspdfkit.internal.utilities.ViewUtils
import java.text.DateFormat

/** An entry of the annotation list: a page header, an annotation, or the footer. */
internal sealed class ListItem {
    /**
     * The zero-based page the row belongs to; the footer uses -1.
     */
    abstract val pageIndex: Int

    /**
     * Non-null only for annotation entries.
     */
    open val annotation: Annotation? = null

    /**
     * Headers and the footer have no icon.
     */
    open fun getIconDrawable(context: Context, @ColorInt color: Int): Drawable? = null

    /**
     * Null means the row shows no title text, as for the footer. An annotation entry without
     * contents falls back to its type name, so type INK gives Ink.
     */
    abstract fun getTitle(context: Context): String?

    open fun getInfo(context: Context): String? = null

    /**
     * Always false for headers and the footer. An annotation entry needs a positive count, so with
     * annotationsOnSamePage 0 it never drags. An empty editableAnnotationTypes allows every type.
     */
    open fun canBeDragged(configuration: PdfConfiguration, annotationsOnSamePage: Int): Boolean = false

    data class PageHeaderListItem(override val pageIndex: Int) : ListItem() {
        /**
         * The shown number is one-based, so pageIndex 0 gives page 1.
         */
        override fun getTitle(context: Context): String =
            LocalizationUtils.getString(context, R.string.pspdf__annotation_list_page, null, pageIndex + 1)
    }

    /** [isEditable] is false for annotations that the list may show but not change. */
    data class AnnotationListItem(override val annotation: Annotation, val isEditable: Boolean) : ListItem() {
        /**
         * Read from the annotation each time, so it follows the annotation if its page changes.
         */
        override val pageIndex: Int
            get() = annotation.pageIndex

        /**
         * Stamps get the stamp icon and every other type gets the general annotation icon, tinted
         * with color.
         */
        override fun getIconDrawable(context: Context, color: Int): Drawable? =
            ViewUtils.getDrawable(context, if (annotation.type == AnnotationType.STAMP) R.drawable.pspdf__ic_stamp else R.drawable.pspdf__ic_annotation, color)

        /** The annotation's text, or its type when it has none. */
        override fun getTitle(context: Context): String =
            annotation.contents?.takeIf { it.isNotBlank() }
                ?: annotation.type.name.lowercase().replaceFirstChar { it.uppercase() }

        /** Author and date of the last change, where the annotation has them. */
        override fun getInfo(context: Context): String? =
            listOfNotNull(annotation.creator, annotation.modifiedDate?.let { DateFormat.getDateTimeInstance().format(it) })
                .joinToString(", ").ifEmpty { null }

        /** Editable and not locked, of a type the configuration lets the user edit, with a page to be on. */
        override fun canBeDragged(configuration: PdfConfiguration, annotationsOnSamePage: Int): Boolean =
            isEditable && annotationsOnSamePage > 0 && !annotation.hasFlag(AnnotationFlags.LOCKED) &&
                (configuration.editableAnnotationTypes.isEmpty() || annotation.type in configuration.editableAnnotationTypes)
    }

    data object FooterListItem : ListItem() {
        /**
         * The footer is tied to no page, so its index lies outside the valid range that starts at
         * 0.
         */
        override val pageIndex: Int = -1

        override fun getTitle(context: Context): String? = null
    }
}
