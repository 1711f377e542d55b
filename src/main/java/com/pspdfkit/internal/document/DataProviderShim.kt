/*
 * Adapts a WritableDataProvider to the engine's NativeDataProvider interface by passing reads and
 * writes straight through, with no buffering or conversion of the bytes.
 */
package com.pspdfkit.internal.document

import com.pspdfkit.document.providers.WritableDataProvider
import com.pspdfkit.internal.jni.NativeDataProvider

/** Hands the engine a [WritableDataProvider] as its own kind of data provider. */
internal class DataProviderShim(private val dataProvider: WritableDataProvider) : NativeDataProvider {
    override fun read(): ByteArray = dataProvider.read()

    override fun write(data: ByteArray) = dataProvider.write(data)
}
