// Stands in for the native engine's digital signature creator (a JNI class of the engine). With Apache PDFBox 3.0.8
// it writes the signature dictionary into the field, with room for the CMS container, as an incremental update, and
// fills in the byte range; the signed attributes of the CMS container are built with BouncyCastle.
package com.pspdfkit.internal.jni

import org.apache.pdfbox.Loader
import org.apache.pdfbox.cos.COSArray
import org.apache.pdfbox.cos.COSDictionary
import org.apache.pdfbox.cos.COSName
import org.apache.pdfbox.cos.COSStream
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.PDSignature
import org.apache.pdfbox.pdmodel.interactive.digitalsignature.SignatureOptions
import org.apache.pdfbox.pdmodel.interactive.form.PDSignatureField
import org.bouncycastle.asn1.DEROctetString
import org.bouncycastle.asn1.DERSequence
import org.bouncycastle.asn1.DERSet
import org.bouncycastle.asn1.cms.Attribute
import org.bouncycastle.asn1.cms.CMSAttributes
import org.bouncycastle.asn1.ess.ESSCertIDv2
import org.bouncycastle.asn1.ess.SigningCertificateV2
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers
import org.bouncycastle.util.encoders.Hex
import java.io.ByteArrayOutputStream
import java.security.MessageDigest
import java.util.Calendar

/** What the signer signs, and with which digest. */
class NativeDataToSign(val data: ByteArray, val signerOptions: NativeSignerOptions)

class NativeSignerOptions(val hashAlgorithm: NativeHashAlgorithm)

class NativeDigitalSignatureCreator private constructor(
    private val certificates: List<NativeX509Certificate>,
    private val metadata: NativeSignatureMetadata,
) {
    /**
     * Writes the document of [formField] to [dataProvider] with a signature dictionary in the field: zeros where the
     * CMS container goes, and the byte range that the signature covers.
     */
    fun prepareSignature(formField: NativeFormField, dataProvider: NativeDataProvider): NativeResult<Unit> = attempt {
        val source = ByteArrayOutputStream()
        synchronized(formField.document) { formField.document.pdf.save(source) }
        Loader.loadPDF(source.toByteArray()).use { pdf ->
            val field = signatureField(pdf, formField.name)
            if (field.signature != null) return@attempt NativeResult.failure("The field ${formField.name} is signed already.")
            val signature = PDSignature().apply {
                setFilter(PDSignature.FILTER_ADOBE_PPKLITE)
                setSubFilter(if (metadata.type == NativeSignatureType.CADES) SUBFILTER_CADES else PDSignature.SUBFILTER_ADBE_PKCS7_DETACHED)
                signDate = Calendar.getInstance()
            }
            field.cosObject.setItem(COSName.V, signature)
            if (metadata.httpRevocationResponses.isNotEmpty()) addRevocationResponses(pdf)
            SignatureOptions().use { options ->
                options.preferredSignatureSize = SIGNATURE_SIZE
                pdf.addSignature(signature, options)
                val output = ByteArrayOutputStream()
                // Nothing is signed yet: the zeros of the placeholder stay in /Contents.
                pdf.saveIncrementalForExternalSigning(output).setSignature(ByteArray(0))
                dataProvider.write(output.toByteArray())
            }
            NativeResult.success(Unit)
        }
    }

    /**
     * The DER-encoded signed attributes of the CMS container over the byte range of the prepared field: content type,
     * message digest and, for CAdES, the signing certificate.
     */
    fun getDataToSign(fieldName: String, dataProvider: NativeDataProvider): NativeResult<NativeDataToSign> = attempt {
        val data = dataProvider.read()
        val content = Loader.loadPDF(data).use { pdf ->
            val signature = signatureField(pdf, fieldName).signature ?: return@attempt NativeResult.failure("The field $fieldName is not prepared.")
            signature.getSignedContent(data)
        }
        val hashAlgorithm = NativeHashAlgorithm.SHA256
        val attributes = arrayListOf(
            Attribute(CMSAttributes.contentType, DERSet(PKCSObjectIdentifiers.data)),
            Attribute(CMSAttributes.messageDigest, DERSet(DEROctetString(digest(hashAlgorithm, content)))),
        )
        if (metadata.type == NativeSignatureType.CADES) {
            val certificate = certificates.firstOrNull() ?: return@attempt NativeResult.failure("No signing certificate.")
            val id = ESSCertIDv2(digest(hashAlgorithm, certificate.data))
            attributes.add(Attribute(PKCSObjectIdentifiers.id_aa_signingCertificateV2, DERSet(SigningCertificateV2(arrayOf(id)))))
        }
        NativeResult.success(NativeDataToSign(DERSet(attributes.toTypedArray()).encoded, NativeSignerOptions(hashAlgorithm)))
    }

    /** Writes [cmsSignature] into the placeholder of the prepared field. */
    fun finishSignature(fieldName: String, cmsSignature: ByteArray, dataProvider: NativeDataProvider): NativeResult<Unit> = attempt {
        val data = dataProvider.read()
        val byteRange = Loader.loadPDF(data).use { pdf ->
            signatureField(pdf, fieldName).signature?.byteRange ?: return@attempt NativeResult.failure("The field $fieldName is not prepared.")
        }
        // The placeholder "<00...00>" lies between the two parts of the byte range.
        val hex = Hex.encode(cmsSignature)
        if (hex.size > byteRange[2] - byteRange[1] - 2) return@attempt NativeResult.failure("The signature does not fit into the space reserved for it.")
        System.arraycopy(hex, 0, data, byteRange[1] + 1, hex.size)
        dataProvider.write(data)
        NativeResult.success(Unit)
    }

    /** Adds the revocation responses to the document security store, which validators read for long-term validation. */
    private fun addRevocationResponses(pdf: PDDocument) {
        val catalog = pdf.documentCatalog.cosObject
        val dss = catalog.getCOSDictionary(DSS) ?: COSDictionary().also { catalog.setItem(DSS, it) }
        val ocsps = dss.getCOSArray(OCSPS) ?: COSArray().also { dss.setItem(OCSPS, it) }
        for (response in metadata.httpRevocationResponses) {
            val stream: COSStream = pdf.document.createCOSStream()
            stream.createOutputStream().use { it.write(response) }
            ocsps.add(stream)
        }
    }

    private fun signatureField(pdf: PDDocument, name: String): PDSignatureField =
        pdf.documentCatalog.acroForm?.getField(name) as? PDSignatureField ?: throw IllegalArgumentException("No signature field $name.")

    companion object {
        private val SUBFILTER_CADES = COSName.getPDFName("ETSI.CAdES.detached")
        private val DSS = COSName.getPDFName("DSS")
        private val OCSPS = COSName.getPDFName("OCSPs")

        /** Bytes reserved for the CMS container: the certificates, the signature and a timestamp token. */
        private const val SIGNATURE_SIZE = 0x4000

        @JvmStatic
        fun create(certificates: ArrayList<NativeX509Certificate>, metadata: NativeSignatureMetadata): NativeResult<NativeDigitalSignatureCreator> =
            if (certificates.isEmpty()) {
                NativeResult.failure("A signature needs a certificate.")
            } else {
                NativeResult.success(NativeDigitalSignatureCreator(certificates, metadata))
            }

        internal fun digest(algorithm: NativeHashAlgorithm, data: ByteArray): ByteArray =
            MessageDigest.getInstance(algorithm.name.replace("SHA", "SHA-")).digest(data)

        private inline fun <T> attempt(block: () -> NativeResult<T>): NativeResult<T> =
            try {
                block()
            } catch (e: Exception) {
                NativeResult.failure(e.message ?: e.toString())
            }
    }
}
