/*
 * Describes a document to the UI by page index; size lookups may return null, and bitmaps arrive
 * through a callback that can receive null.
 */
package com.pspdfkit.compose.provider

import android.graphics.Bitmap
import com.pspdfkit.utils.Size

public interface DocumentDataProvider {
    public fun getUid(): String

    public fun getTitle(): String

    public fun getPageCount(): Int

    public fun getPageSize(pageIndex: Int): Size?

    public fun getBitmap(pageIndex: Int, onComplete: (Bitmap?) -> Unit)
}
