/*
 * Decides whether a main toolbar menu option should be offered for a PdfActivityConfiguration. It
 * maps each PdfActivity menu option constant to one check. Some checks read configuration flags
 * directly. Others ask the features from Modules, or helper functions that may also look at the
 * license.
 */
package com.pspdfkit.internal.ui.composables

import android.content.Context
import com.pspdfkit.configuration.activity.PdfActivityConfiguration
import com.pspdfkit.internal.Modules
import com.pspdfkit.internal.utilities.isOutlineFeatureAvailable
import com.pspdfkit.internal.utilities.isReaderViewFeatureAvailable
import com.pspdfkit.internal.utilities.isSignatureFeatureAvailable
import com.pspdfkit.internal.utilities.isShareFeatureAvailable
import com.pspdfkit.internal.utilities.isDocumentInfoFeatureAvailable
import com.pspdfkit.ui.PdfActivity

internal fun PdfActivityConfiguration.isFeatureEnabled(
    menuOption: Int,
    context: Context
): Boolean {
    // Fetched on every call, before the option is matched, even for options that never use it.
    val features = Modules.getFeatures()
    return when (menuOption) {
        // Annotation editing
        PdfActivity.MENU_OPTION_EDIT_ANNOTATIONS -> {
            // Passes the configuration property to the features object rather than this receiver
            // itself.
            features.hasAnnotationsLicenseAndIsEnabled(configuration)
        }
        // Content editing
        PdfActivity.MENU_OPTION_EDIT_CONTENT -> {
            features.hasContentEditingLicenseAndIsEnabled(configuration)
        }
        PdfActivity.MENU_OPTION_SIGNATURE -> {
            // Gets both this configuration and the features, unlike the other helper checks.
            isSignatureFeatureAvailable(this, features)
        }
        PdfActivity.MENU_OPTION_OUTLINE -> {
            isOutlineFeatureAvailable()
        }
        PdfActivity.MENU_OPTION_READER_VIEW -> {
            // The only branch that uses the context parameter.
            isReaderViewFeatureAvailable(context)
        }
        PdfActivity.MENU_OPTION_SEARCH -> {
            // Search, settings and the thumbnail grid come straight from configuration flags, with
            // no features check.
            this.isSearchEnabled
        }
        PdfActivity.MENU_OPTION_SETTINGS -> {
            this.isSettingsItemEnabled
        }
        // Sharing
        PdfActivity.MENU_OPTION_SHARE -> {
            isShareFeatureAvailable()
        }
        PdfActivity.MENU_OPTION_THUMBNAIL_GRID -> {
            isThumbnailGridEnabled
        }
        PdfActivity.MENU_OPTION_DOCUMENT_INFO -> {
            isDocumentInfoFeatureAvailable()
        }
        // Default case
        else -> {
            // Any option not matched above, including an unknown integer, returns false.
            false
        }
    }
}
