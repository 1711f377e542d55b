package com.pspdfkit.signatures

import com.pspdfkit.document.providers.WritableDataProvider
import com.pspdfkit.forms.SignatureFormField
import java.security.KeyStore
import java.security.PrivateKey
import java.security.cert.X509Certificate

/**
 * What [SigningManager.signDocument] signs and how: the [signatureFormField] to sign, where the signed document goes
 * ([outputDataProvider]), and the keys. The certificates come from [certificates], or when it is empty from
 * [privateKeyEntry]'s chain, the signer's first; the key is [privateKey], else [privateKeyEntry]'s key. With
 * [enableLtv] a [DigitalSignatureType.CADES] signature embeds the revocation status of its certificates.
 */
class SignerOptions @JvmOverloads constructor(
    val signatureFormField: SignatureFormField,
    val outputDataProvider: WritableDataProvider,
    val certificates: List<X509Certificate> = emptyList(),
    val privateKeyEntry: KeyStore.PrivateKeyEntry? = null,
    val privateKey: PrivateKey? = null,
    val type: DigitalSignatureType = DigitalSignatureType.CMS,
    val enableLtv: Boolean = false,
    val metadata: DigitalSignatureMetadata? = null,
)
