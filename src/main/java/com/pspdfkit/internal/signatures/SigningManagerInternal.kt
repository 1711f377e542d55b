/*
 * Signs a PDF signature form field asynchronously and reports the outcome through callbacks. The
 * work runs in a coroutine on the main dispatcher. It checks the license, resolves certificates
 * and native metadata, and gathers revocation responses for CAdES with LTV. It then prepares the
 * field and gets the bytes to sign through one native creator, signs them, optionally fetches a
 * timestamp token, and wraps the result in a CMS structure. The creator calls must run in the
 * order prepareSignature, getDataToSign, then finishSignature, all on the same form field name and
 * data provider shim.
 */
package com.pspdfkit.internal.signatures

import android.content.Context
import android.util.Base64
import com.pspdfkit.exceptions.InvalidPSPDFKitLicenseException
import com.pspdfkit.internal.Modules
import com.pspdfkit.internal.document.DataProviderShim
import com.pspdfkit.internal.jni.NativeDigitalSignatureCreator
import com.pspdfkit.internal.jni.NativeLicenseFeatures
import com.pspdfkit.internal.jni.NativePKCS7Creator
import com.pspdfkit.internal.jni.NativeX509Certificate
import com.pspdfkit.internal.signatures.ltv.generateCertificateRevocationResponses
import com.pspdfkit.internal.signatures.timestamps.deserializeTimestampToken
import com.pspdfkit.internal.signatures.timestamps.executeNetworkCall
import com.pspdfkit.internal.signatures.timestamps.generateTempFile
import com.pspdfkit.internal.signatures.timestamps.generateTimestampRequest
import com.pspdfkit.internal.signatures.timestamps.writeRequestDataOnTempFile
import com.pspdfkit.internal.utilities.asInternalDocument
import com.pspdfkit.internal.utilities.toArrayList
import com.pspdfkit.signatures.DigitalSignatureMetadata
import com.pspdfkit.signatures.DigitalSignatureType
import com.pspdfkit.signatures.SignerOptions
import com.pspdfkit.signatures.TrustedKeyStore
import com.pspdfkit.signatures.getX509Certificates
import java.io.File
import java.security.InvalidKeyException
import java.security.NoSuchAlgorithmException
import java.security.Signature
import java.security.SignatureException
import java.security.cert.X509Certificate
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

internal object SigningManagerInternal {

    /**
     * Throws when the license lacks digital signatures; signDocument calls it first, so no
     * certificate or native work happens without the feature.
     */
    internal fun checkDigitalSignatureLicense() {
        if (!Modules.getFeatures().hasLicenseFeature(NativeLicenseFeatures.DIGITAL_SIGNATURES)) {
            throw InvalidPSPDFKitLicenseException("Signing form fields requires digital signature feature in your license!")
        }
    }

    /**
     * Returns at once; a new scope is created per call and not kept. IO work is awaited inside the
     * coroutine, so onSuccess and onFailure run on the main dispatcher. Any Exception thrown along
     * the way, including those from awaited IO jobs, ends in onFailure.
     */
    fun signDocument(
        context: Context,
        signerOptions: SignerOptions,
        customSigning: (suspend (ByteArray, String) -> ByteArray)?,
        onFailure: (Throwable) -> Unit,
        onSuccess: () -> Unit
    ) {
        CoroutineScope(Dispatchers.Main).launch {
            try {
                checkDigitalSignatureLicense()
                // An explicit certificate list takes precedence; the private key entry's chain is
                // used only when that list is empty, and having neither throws.
                var certificates: List<X509Certificate> = signerOptions.certificates
                if (certificates.isEmpty()) {
                    certificates = signerOptions.privateKeyEntry?.let { getX509Certificates(it) }
                        ?: throw RuntimeException("please provide either X509Certificate list or private key to proceed")
                }
                val nativeCertificates: List<NativeX509Certificate> =
                    certificatesToNativeCertificates(certificates.toArrayList(), true)
                // These CA certificates matter only for the LTV branch below; with none found, LTV
                // data is not added.
                val intermediateCertificates = ArrayList<NativeX509Certificate>()
                for (nativeCertificate in nativeCertificates) {
                    // Store CA certificates in trusted keystore for LTV if generating CAdES documents.
                    if (nativeCertificate.isCACertificate) {
                        intermediateCertificates.add(nativeCertificate)
                    }
                }

                // Missing metadata becomes a default DigitalSignatureMetadata, and the signature
                // type is set on the native metadata after conversion.
                val nativeMetadata = metadataToNativeMetadata(
                    context,
                    signerOptions.metadata ?: DigitalSignatureMetadata()
                ).also {
                    it.type = typeToNativeType(signerOptions.type)
                }

                // LTV data is added only when all three hold: enableLtv is set, at least one CA
                // certificate exists, and the type is CADES. The revocation lookup runs on IO and
                // is awaited here because the metadata must be complete before the creator is
                // created from it.
                if (signerOptions.enableLtv) {
                    // Only do this for CAdES signatures.
                    if (intermediateCertificates.isNotEmpty() && signerOptions.type == DigitalSignatureType.CADES) {
                        nativeMetadata.trustedKeyStore = TrustedKeyStore.toNativeKeystore()
                        nativeMetadata.trustedKeyStore.addCertificates(intermediateCertificates.toArrayList())

                        nativeMetadata.httpRevocationResponses =
                            CoroutineScope(Dispatchers.IO).async {
                                generateCertificateRevocationResponses(
                                    signerOptions.signatureFormField.signatureInfo.document.asInternalDocument().nativeDocument,
                                    nativeCertificates,
                                    nativeMetadata.trustedKeyStore
                                )
                            }.await()
                    }
                }

                val digitalSignatureCreator =
                    NativeDigitalSignatureCreator.create(nativeCertificates.toArrayList(), nativeMetadata)

                // Each native result is checked for an error first and then for a null value, and
                // the native error message becomes the exception text.
                if (digitalSignatureCreator.hasError)
                    throw RuntimeException(digitalSignatureCreator.error?.errorMessage)

                val creator = digitalSignatureCreator.value ?: throw RuntimeException("No digital signature creator")

                // One shim is shared by prepare, getDataToSign and finish, so every step works on
                // the same output.
                val dataProviderShim = DataProviderShim(signerOptions.outputDataProvider)

                val formField =
                    signerOptions.signatureFormField.internal.nativeFormField


                // prepareSignature must succeed before getDataToSign, which looks the field up by
                // its name.
                val preparedResult = creator.prepareSignature(formField, dataProviderShim)

                if (preparedResult.hasError)
                    throw RuntimeException(preparedResult.error?.errorMessage)

                val dataToSignResult = creator.getDataToSign(formField.name, dataProviderShim)

                if (dataToSignResult.hasError)
                    throw RuntimeException(dataToSignResult.error?.errorMessage)

                val dataToSign = dataToSignResult.value ?: throw RuntimeException("Data to sign is null")

                // The hash name comes from the native signer options, not from SignerOptions. It
                // is passed to custom signing and also builds the JCA algorithm: with SHA256 and
                // an RSA key, the string is SHA256withRSA.
                val hashAlgorithm = dataToSign.signerOptions.hashAlgorithm.name
                // When a custom signer is given, it receives the raw data and hash name on IO. Any
                // bytes it returns are used as the signature, so no private key is needed; a null
                // result falls back to local signing.
                val customSignatureBytes = customSigning?.let {
                    val result = CoroutineScope(Dispatchers.IO).async {
                        it(dataToSign.data, hashAlgorithm)
                    }
                    result.await()
                }

                val signature = customSignatureBytes ?: kotlin.run {
                    // A bare private key wins over the one held in the private key entry.
                    val privateKey = signerOptions.privateKey ?: signerOptions.privateKeyEntry?.privateKey
                    ?: throw RuntimeException("Private key in needed for signing")
                    try {
                        // Create the signature.
                        val signature = Signature.getInstance(hashAlgorithm + "with" + privateKey.algorithm)
                        signature.initSign(privateKey)
                        signature.update(dataToSign.data)
                        signature.sign()
                    } catch (e: NoSuchAlgorithmException) {
                        throw java.lang.RuntimeException("No appropriate signature algorithm available.", e)
                    } catch (e: SignatureException) {
                        throw java.lang.RuntimeException("Error while signing data.", e)
                    } catch (e: InvalidKeyException) {
                        throw java.lang.RuntimeException(
                            "Error accessing private key.",
                            e
                        )
                    }
                }

                // The timestamp is requested over the finished signature bytes, so it can only
                // start after signing; it yields null when no timestampData is set, and the CMS is
                // then built without a token.
                val timestampTokenResult =
                    CoroutineScope(Dispatchers.IO).async {
                        val timestampData = signerOptions.metadata?.timestampData
                        if (timestampData != null) {
                            val timestampRequest = generateTimestampRequest(timestampData, signature)
                            // The request is written to a file in the app cache directory before
                            // the network call, which receives both the request and the file.
                            val tempFile: File = generateTempFile(tempFileName, context.cacheDir)
                                .apply {
                                    writeRequestDataOnTempFile(timestampRequest, this)
                                }
                            val response = executeNetworkCall(timestampRequest, tempFile)
                            // The response body is Base64-encoded with DEFAULT flags and handed
                            // over as a string along with the HTTP status code for
                            // deserialization.
                            val base64Data =
                                Base64.encode(response.body?.bytes(), Base64.DEFAULT)
                            val timestampTokenResult =
                                deserializeTimestampToken(timestampRequest, response.code, String(base64Data))
                            // An error thrown inside this async block surfaces at await in the
                            // PKCS7 call, where the outer catch handles it.
                            if (timestampTokenResult.hasError) {
                                throw RuntimeException(timestampTokenResult.error?.errorMessage)
                            }
                            timestampTokenResult.value
                        } else {
                            null
                        }
                    }

                // The CMS combines the raw signature, the original data to sign, the certificate
                // chain and any timestamp token, using the same hash algorithm the data was signed
                // with.
                val cmsSignatureResult = NativePKCS7Creator.createSignature(
                    nativeMetadata.type,
                    signature,
                    dataToSign.data,
                    nativeCertificates.toArrayList(),
                    timestampTokenResult.await(),
                    dataToSign.signerOptions.hashAlgorithm
                )

                if (cmsSignatureResult.hasError) throw RuntimeException(cmsSignatureResult.error?.errorMessage)


                // Finishing writes the CMS into the field reserved by prepareSignature through the
                // shared shim; a null CMS value throws before this call.
                val finishSignatureResult =
                    creator.finishSignature(formField.name, cmsSignatureResult.value ?: throw RuntimeException("CMS signature is null"), dataProviderShim)

                if (finishSignatureResult.hasError) throw RuntimeException(finishSignatureResult.error?.errorMessage)

                // This is reached only if every native step and signing call above completed
                // without error.
                onSuccess.invoke()
            } catch (exception: Exception) {
                onFailure(exception)
            }
        }
    }

    /**
     * The fixed file name is passed to generateTempFile with the cache directory on each
     * timestamped signing.
     */
    private const val tempFileName = "timestamp_request.tsq"
}
