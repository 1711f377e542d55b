/*
 * A stateless public entry point that passes every argument unchanged to SigningManagerInternal,
 * which does the signing. @JvmStatic together with @JvmOverloads lets Java call it statically and
 * leave out the optional custom signing and failure callback.
 */
package com.pspdfkit.signatures

import android.content.Context
import com.pspdfkit.internal.signatures.SigningManagerInternal

/** Digitally signs signature form fields. Needs the digital signatures licence feature. */
object SigningManager {
    /**
     * Signs [signerOptions]' form field and writes the signed document to its output data provider. [customSigning],
     * where given, signs instead of the private key: it gets the data to sign and the hash algorithm's name (such as
     * "SHA256") and returns the signature. Either [onSuccess] or [onFailure] is called, on the main thread.
     */
    @JvmStatic
    @JvmOverloads
    fun signDocument(
        context: Context,
        signerOptions: SignerOptions,
        customSigning: (suspend (ByteArray, String) -> ByteArray)? = null,
        onFailure: (Throwable) -> Unit = {},
        onSuccess: () -> Unit,
    ) {
        SigningManagerInternal.signDocument(context, signerOptions, customSigning, onFailure, onSuccess)
    }
}
