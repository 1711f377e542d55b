package com.pspdfkit.internal.bookmarks

import android.graphics.Bitmap
import com.pspdfkit.bookmarks.Bookmark
import com.pspdfkit.utils.Size
import io.reactivex.rxjava3.core.Single

/**
 * Interface providing bookmark metadata.
 */
internal interface BookmarkMetadata {

    /**
     * The page label associated with the bookmark.
     *
     * @param bookmark the bookmark for which the metadata is requested.
     * @return [String] representing the page label of the bookmark, or null when the page has none.
     */
    fun getPageLabel(bookmark: Bookmark): String?

    /**
     * The page text associated with the bookmark.
     *
     * @param bookmark the bookmark for which the metadata is requested.
     * @return [Single] containing the page text of the bookmark when subscribed.
     */
    fun getPageText(bookmark: Bookmark): Single<String>

    /**
     * The cached page text associated with the bookmark.
     *
     * @param bookmark the bookmark for which the metadata is requested.
     * @return A cached page text, or null when it has not been read yet.
     */
    fun getCachedPageText(bookmark: Bookmark): String?

    /**
     * The page thumbnail associated with the bookmark.
     *
     * @param bookmark  the bookmark for which the metadata is requested.
     * @param maxSize  maximum size of the thumbnail
     * @return [Single] containing the page thumbnail of the bookmark when subscribed.
     */
    fun getPageThumbnail(bookmark: Bookmark, maxSize: Size): Single<Bitmap>
}
