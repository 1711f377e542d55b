/*
 * Exposes document info entries as properties that read and write straight through to the native
 * document on every access, caching nothing here. The six text entries share one delegate factory
 * keyed by the entry's name, and the two dates use the native date accessors with their own keys.
 * A null set is passed on to the native side as it is.
 */
package com.pspdfkit.document

import com.pspdfkit.internal.jni.NativeDocument
import java.util.Date

/** The document information that the document info view shows and edits; a change is saved with the document. */
class DocumentMetadata internal constructor(private val nativeDocument: NativeDocument) {
    var title: String? by entry("Title")
    var author: String? by entry("Author")
    var subject: String? by entry("Subject")
    var keywords: String? by entry("Keywords")
    var creator: String? by entry("Creator")
    var producer: String? by entry("Producer")

    var creationDate: Date?
        get() = nativeDocument.getMetadataDate("CreationDate")
        set(value) = nativeDocument.setMetadataDate("CreationDate", value)

    var modificationDate: Date?
        get() = nativeDocument.getMetadataDate("ModDate")
        set(value) = nativeDocument.setMetadataDate("ModDate", value)

    /**
     * Each call makes a new delegate that captures its key. The Kotlin property's name is ignored,
     * so the mapping rests only on the string passed in.
     */
    private fun entry(key: String) = object : kotlin.properties.ReadWriteProperty<Any?, String?> {
        override fun getValue(thisRef: Any?, property: kotlin.reflect.KProperty<*>): String? = nativeDocument.getMetadata(key)
        override fun setValue(thisRef: Any?, property: kotlin.reflect.KProperty<*>, value: String?) = nativeDocument.setMetadata(key, value)
    }
}
