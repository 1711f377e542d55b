/*
 * A bookmark whose identity is its uuid alone: two bookmarks with the same uuid are equal and hash
 * alike, even when their names or pages differ. Renaming a bookmark tells its provider, which
 * rewrites the document's whole bookmark list. Only BookmarkProvider sets and clears provider.
 */
package com.pspdfkit.bookmarks

import java.util.UUID

/**
 * A bookmark of a page. Two bookmarks are equal when their [uuid]s are; a new [name] of a bookmark that belongs to a
 * document is kept in the document.
 */
class Bookmark(val uuid: String, name: String?, val pageIndex: Int?) {

    /**
     * Makes a random UUID, so each bookmark built this way differs from every other.
     */
    constructor(name: String?, pageIndex: Int) : this(UUID.randomUUID().toString(), name, pageIndex)

    /**
     * Null while the bookmark is in no provider; renaming it then saves nothing.
     */
    internal var provider: BookmarkProvider? = null

    var name: String? = name
        set(value) {
            field = value
            provider?.onBookmarkChanged()
        }

    override fun equals(other: Any?): Boolean = other is Bookmark && other.uuid == uuid

    override fun hashCode(): Int = uuid.hashCode()

    override fun toString(): String = "Bookmark(uuid=$uuid, name=$name, pageIndex=$pageIndex)"
}
