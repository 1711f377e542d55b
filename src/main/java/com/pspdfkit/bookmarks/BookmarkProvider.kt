package com.pspdfkit.bookmarks

import com.pspdfkit.internal.jni.NativeBookmark
import com.pspdfkit.internal.jni.NativeDocument
import io.reactivex.rxjava3.core.Single
import io.reactivex.rxjava3.schedulers.Schedulers

/** The bookmarks of a document, kept in the document itself: every change is saved with it. */
class BookmarkProvider internal constructor(private val nativeDocument: NativeDocument) {

    private val list: MutableList<Bookmark> by lazy {
        nativeDocument.getBookmarks()
            .map { Bookmark(it.uuid, it.name, it.pageIndex).also { bookmark -> bookmark.provider = this } }
            .toMutableList()
    }

    /** The bookmarks in their stored order. */
    val bookmarks: List<Bookmark>
        get() = synchronized(this) { list.toList() }

    fun getBookmarksAsync(): Single<List<Bookmark>> = Single.fromCallable { bookmarks }.subscribeOn(Schedulers.io())

    /** Adds the bookmark at the end; false when it is there already. */
    @Synchronized
    fun addBookmark(bookmark: Bookmark): Boolean {
        if (bookmark in list) return false
        list.add(bookmark)
        bookmark.provider = this
        store()
        return true
    }

    @Synchronized
    fun removeBookmark(bookmark: Bookmark): Boolean {
        if (!list.remove(bookmark)) return false
        bookmark.provider = null
        store()
        return true
    }

    internal fun onBookmarkChanged() = synchronized(this) { store() }

    private fun store() {
        nativeDocument.setBookmarks(list.map { NativeBookmark(it.uuid, it.name, it.pageIndex) })
    }
}
