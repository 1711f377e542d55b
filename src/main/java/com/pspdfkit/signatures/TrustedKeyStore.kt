package com.pspdfkit.signatures

import com.pspdfkit.internal.jni.NativeKeyStore

/** The certificates trusted when the revocation data of a signature is gathered for long-term validation. */
object TrustedKeyStore {
    /** A new engine key store, to which a signing adds the certificate authorities of its chain. */
    @JvmStatic
    internal fun toNativeKeystore(): NativeKeyStore = NativeKeyStore()
}
