/*
 * Collects the outline view's colours and drawable ids when it is constructed. Colours are
 * resolved through the given context only once, so a theme or configuration change shows up only
 * in a new instance. The bookmarks bar reuses the annotations bar's colours. The document info
 * icons are the ones that updateDocumentInfoGroupWithThemeIcon picks by group type.
 */
package com.pspdfkit.internal.configuration.theming

import android.content.Context
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import com.pspdfkit.R
import com.pspdfkit.internal.utilities.ThemeUtils

/**
 * Colours and icons of the outline view's tabs, read once from the library's resources; the
 * current-page colour follows the theme's accent.
 */
internal class OutlineViewThemeConfiguration(context: Context) {
    /**
     * Each ContextCompat.getColor call resolves a colour resource against the context's resources
     * at construction and stores the resulting ARGB int.
     */
    @ColorInt val backgroundColor = ContextCompat.getColor(context, R.color.pspdf__color_white)
    @ColorInt val defaultTextColor = ContextCompat.getColor(context, R.color.pspdf__color_gray_dark)

    @ColorInt val annotationsBarBackgroundColor = ContextCompat.getColor(context, R.color.pspdf__color_white)
    @ColorInt val annotationsBarIconColor = ContextCompat.getColor(context, R.color.pspdf__color)
    /**
     * Only resource ids are kept here; the drawables are loaded and tinted wherever these ids are
     * used.
     */
    @DrawableRes val annotationsDoneIcon = R.drawable.pspdf__ic_done
    @DrawableRes val annotationsEditIcon = R.drawable.pspdf__ic_edit
    @DrawableRes val annotationsDragHandleIcon = R.drawable.pspdf__ic_drag_handle
    @ColorInt val annotationsDragHandleIconColor = ContextCompat.getColor(context, R.color.pspdf__color_gray)
    @DrawableRes val annotationsDeleteIcon = R.drawable.pspdf__ic_delete

    /**
     * Copied from the annotations bar values, so the two bars always have the same background and
     * icon colour.
     */
    @ColorInt val bookmarksBarBackgroundColor = annotationsBarBackgroundColor
    @ColorInt val bookmarksBarIconColor = annotationsBarIconColor
    @DrawableRes val bookmarksAddIcon = R.drawable.pspdf__ic_add
    @DrawableRes val bookmarksDoneIcon = R.drawable.pspdf__ic_done
    @DrawableRes val bookmarksEditIcon = R.drawable.pspdf__ic_edit
    @DrawableRes val bookmarksDragHandleIcon = R.drawable.pspdf__ic_drag_handle
    /**
     * Reads the theme's accent attribute, with the library's teal colour passed to ThemeUtils as
     * the alternative.
     */
    @ColorInt val bookmarksCurrentPageColor = ThemeUtils.getThemeColor(context, androidx.appcompat.R.attr.colorAccent, R.color.pspdf__color_teal)
    @ColorInt val bookmarksDeleteBackgroundColor = ContextCompat.getColor(context, R.color.pspdf__color_delete)
    @DrawableRes val bookmarksDeleteIcon = R.drawable.pspdf__ic_delete

    @DrawableRes val documentInfoContentIcon = R.drawable.pspdf__ic_outline
    /**
     * Uses the same edit drawable as the annotations and bookmarks edit buttons.
     */
    @DrawableRes val documentInfoChangesIcon = R.drawable.pspdf__ic_edit
    @DrawableRes val documentInfoPagesIcon = R.drawable.pspdf__ic_pages
}
