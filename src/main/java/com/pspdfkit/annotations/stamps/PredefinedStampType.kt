/*
 * Pairs each standard stamp with two values: the name written into a stamp annotation's title and
 * a string resource for the localized title that the picker shows. StampPickerItem uses the name
 * when it builds a standard stamp and the resource for its text. fromStampName goes the other way,
 * from an annotation's title back to a type.
 */
package com.pspdfkit.annotations.stamps

import androidx.annotation.StringRes
import com.pspdfkit.R

/**
 * The standard stamps of the PDF specification, known to readers by their [stampName] (the stamp's `/Name`), and
 * [CUSTOM] for a stamp that shows its own text.
 */
enum class PredefinedStampType(internal val stampName: String, @StringRes internal val titleRes: Int) {
    APPROVED("Approved", R.string.pspdf__stamp_approved),
    NOT_APPROVED("NotApproved", R.string.pspdf__stamp_not_approved),
    DRAFT("Draft", R.string.pspdf__stamp_draft),
    FINAL("Final", R.string.pspdf__stamp_final),
    CONFIDENTIAL("Confidential", R.string.pspdf__stamp_confidential),
    FOR_COMMENT("ForComment", R.string.pspdf__stamp_for_comment),
    FOR_PUBLIC_RELEASE("ForPublicRelease", R.string.pspdf__stamp_for_public_release),
    NOT_FOR_PUBLIC_RELEASE("NotForPublicRelease", R.string.pspdf__stamp_not_for_public_release),
    EXPERIMENTAL("Experimental", R.string.pspdf__stamp_experimental),
    EXPIRED("Expired", R.string.pspdf__stamp_expired),
    AS_IS("AsIs", R.string.pspdf__stamp_as_is),
    DEPARTMENTAL("Departmental", R.string.pspdf__stamp_departmental),
    SOLD("Sold", R.string.pspdf__stamp_sold),
    TOP_SECRET("TopSecret", R.string.pspdf__stamp_top_secret),
    /**
     * fromStampName never matches CUSTOM, so a custom stamp whose text is "Custom" is not taken
     * for this type.
     */
    CUSTOM("Custom", R.string.pspdf__stamp_custom);

    /**
     * Linear search over the entries with an exact, case-sensitive match. "NotApproved" gives
     * NOT_APPROVED, while "notapproved", null or any unknown name gives null.
     */
    internal companion object {
        /** The standard type whose stamp name a stamp annotation carries as its title, or null. */
        fun fromStampName(name: String?): PredefinedStampType? = entries.firstOrNull { it != CUSTOM && it.stampName == name }
    }
}
