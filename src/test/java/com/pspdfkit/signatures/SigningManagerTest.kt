/*
 * Robolectric tests of SigningManager.signDocument on a PDFBox-made PDF that holds one empty
 * signature field. Each test builds a throwaway RSA certificate chain with Bouncy Castle, signs
 * through options and sign, and then reads the written file back. sign runs the main looper until
 * onSuccess or onFailure fires. The reads then check, with PDFBox and Bouncy Castle, the CMS
 * signature over its byte range, the timestamp token or the embedded OCSP answer. The loopback
 * timestamp and OCSP services exist only inside their use blocks. The licence rule starts
 * unlicensed, so each test calls grant() unless it checks the unlicensed failure.
 */
package com.pspdfkit.signatures

import android.content.Context
import android.net.Uri
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.pspdfkit.document.PdfDocumentLoader
import com.pspdfkit.document.providers.WritableDataProvider
import com.pspdfkit.exceptions.InvalidPSPDFKitLicenseException
import com.pspdfkit.forms.SignatureFormField
import com.pspdfkit.internal.signatures.LoopbackOcspResponder
import com.pspdfkit.internal.signatures.LoopbackTimestampAuthority
import com.pspdfkit.jetpack.compose.LicenceRule
import com.pspdfkit.jetpack.compose.pagePdf
import org.apache.pdfbox.Loader
import org.apache.pdfbox.cos.COSName
import org.apache.pdfbox.cos.COSStream
import org.apache.pdfbox.pdmodel.common.PDRectangle
import org.apache.pdfbox.pdmodel.interactive.form.PDAcroForm
import org.apache.pdfbox.pdmodel.interactive.form.PDSignatureField
import org.bouncycastle.asn1.ASN1InputStream
import org.bouncycastle.asn1.cms.ContentInfo
import org.bouncycastle.asn1.pkcs.PKCSObjectIdentifiers
import org.bouncycastle.asn1.x500.X500Name
import org.bouncycastle.asn1.x509.AccessDescription
import org.bouncycastle.asn1.x509.AuthorityInformationAccess
import org.bouncycastle.asn1.x509.BasicConstraints
import org.bouncycastle.asn1.x509.ExtendedKeyUsage
import org.bouncycastle.asn1.x509.Extension
import org.bouncycastle.asn1.x509.GeneralName
import org.bouncycastle.asn1.x509.KeyPurposeId
import org.bouncycastle.cert.X509v3CertificateBuilder
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder
import org.bouncycastle.cert.ocsp.BasicOCSPResp
import org.bouncycastle.cert.ocsp.OCSPResp
import org.bouncycastle.cms.CMSProcessableByteArray
import org.bouncycastle.cms.CMSSignedData
import org.bouncycastle.cms.SignerInformation
import org.bouncycastle.cms.jcajce.JcaSimpleSignerInfoVerifierBuilder
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder
import org.bouncycastle.operator.jcajce.JcaContentVerifierProviderBuilder
import org.bouncycastle.tsp.TimeStampToken
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.math.BigInteger
import java.security.KeyPair
import java.security.KeyPairGenerator
import java.security.KeyStore
import java.security.MessageDigest
import java.security.PrivateKey
import java.security.UnrecoverableKeyException
import java.security.cert.X509Certificate
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class SigningManagerTest {
    @get:Rule
    val folder = TemporaryFolder()

    @get:Rule
    val licence = LicenceRule(licensed = false)

    private val context: Context = ApplicationProvider.getApplicationContext()
    private val caKeys = keyPair()
    /**
     * A self-signed root: its subject and issuer are the same, it is signed with its own key, and
     * its critical basic constraints mark it as a CA.
     */
    private val ca = issue("CN=Test CA", caKeys, "CN=Test CA", caKeys.private) {
        addExtension(Extension.basicConstraints, true, BasicConstraints(true))
    }
    private val signerKeys = keyPair()
    /**
     * Every signing writes through the data provider into this one file, which TemporaryFolder
     * deletes after the test. It is lazy because folder.root throws until the rule has created the
     * folder.
     */
    private val output by lazy { File(folder.root, "signed.pdf") }


    @Test
    fun signsFieldSoThatSignatureVerifiesOverByteRange() {
        // The rule starts unlicensed, so the licence is granted before signing.
        licence.grant()
        val signer = issue("CN=Signer", signerKeys, "CN=Test CA", caKeys.private)

        // null means onSuccess was called; the chain lists the signer first, then the CA.
        assertNull(sign(options(listOf(signer, ca))))

        val signerInfo = verifiedSignerInfo(signer)
        // The signed content type is plain data, as in a detached signature over the byte range.
        assertEquals(PKCSObjectIdentifiers.data, signerInfo.contentType)
        Loader.loadPDF(output).use { pdf ->
            val field = pdf.documentCatalog.acroForm.getField(FIELD) as PDSignatureField
            // The CMS type writes the detached PKCS#7 sub-filter into the signature dictionary.
            assertEquals("adbe.pkcs7.detached", field.signature.subFilter)
        }
    }

    @Test
    fun timestampServiceStampsTheSignature() {
        licence.grant()
        val signer = issue("CN=Signer", signerKeys, "CN=Test CA", caKeys.private)
        val tsaKeys = keyPair()
        // Token validation accepts a TSA certificate only when timestamping is its critical
        // extended key usage.
        val tsaCertificate = issue("CN=Test TSA", tsaKeys, "CN=Test CA", caKeys.private) {
            addExtension(Extension.extendedKeyUsage, true, ExtendedKeyUsage(KeyPurposeId.id_kp_timeStamping))
        }
        // The authority answers only inside use, so signing has to finish before the block ends.
        LoopbackTimestampAuthority(tsaCertificate, tsaKeys.private).use { tsa ->
            assertNull(sign(options(listOf(signer, ca), metadata = DigitalSignatureMetadata(TimestampData(tsa.url)))))
        }

        val signerInfo = verifiedSignerInfo(signer)
        // The token is one of the signer's unsigned attributes, which are added after the
        // signature value was made.
        val attribute = signerInfo.unsignedAttributes[PKCSObjectIdentifiers.id_aa_signatureTimeStampToken]
        val token = TimeStampToken(ContentInfo.getInstance(attribute.attrValues.getObjectAt(0)))
        token.validate(JcaSimpleSignerInfoVerifierBuilder().build(tsaCertificate))
        // The token stamps the signature value itself: its message imprint is the SHA-256 of the
        // signer's signature bytes.
        assertArrayEquals(MessageDigest.getInstance("SHA-256").digest(signerInfo.signature), token.timeStampInfo.messageImprintDigest)
    }

    @Test
    fun cadesWithLtvEmbedsTheResponderAnswer() {
        licence.grant()
        // The responder is started first because its url goes into the signer certificate's
        // authority information access, which is where LTV signing finds its revocation source.
        LoopbackOcspResponder(ca, caKeys.private).use { responder ->
            val signer = issue("CN=Signer", signerKeys, "CN=Test CA", caKeys.private) {
                val ocsp = AccessDescription(AccessDescription.id_ad_ocsp, GeneralName(GeneralName.uniformResourceIdentifier, responder.url))
                addExtension(Extension.authorityInfoAccess, false, AuthorityInformationAccess(ocsp))
            }
            // CAdES adds a signingCertificateV2 to the signed attributes, and LTV stores the OCSP
            // answer in the document's DSS.
            assertNull(sign(options(listOf(signer, ca), type = DigitalSignatureType.CADES, enableLtv = true)))

            val signerInfo = verifiedSignerInfo(signer)
            assertNotNull(signerInfo.signedAttributes[PKCSObjectIdentifiers.id_aa_signingCertificateV2])
            Loader.loadPDF(output).use { pdf ->
                val ocsps = pdf.documentCatalog.cosObject.getCOSDictionary(COSName.getPDFName("DSS")).getCOSArray(COSName.getPDFName("OCSPs"))
                assertEquals(1, ocsps.size())
                // The stream holds the DER of a full OCSP response. Its basic response must be
                // signed by the CA and must name exactly the signer's serial number.
                val answer = OCSPResp((ocsps.getObject(0) as COSStream).createInputStream().readBytes()).responseObject as BasicOCSPResp
                assertTrue(answer.isSignatureValid(JcaContentVerifierProviderBuilder().build(ca)))
                assertEquals(signer.serialNumber, answer.responses.single().certID.serialNumber)
            }
        }
    }

    @Test
    fun wrongKeyPasswordReachesOnFailure() {
        licence.grant()
        val signer = issue("CN=Signer", signerKeys, "CN=Test CA", caKeys.private)
        // An in-memory PKCS12 store whose key password is "right", so reading the key with "wrong"
        // throws UnrecoverableKeyException inside the callback.
        val keyStore = KeyStore.getInstance("PKCS12").apply {
            load(null, null)
            setKeyEntry("signer", signerKeys.private, "right".toCharArray(), arrayOf(signer))
        }
        // With customSigning given, signing goes through this callback, which receives the data
        // and a hash algorithm name; the exception it throws reaches onFailure with its type
        // intact.
        val failure = sign(options(listOf(signer))) { data, hashAlgorithm ->
            val key = keyStore.getKey("signer", "wrong".toCharArray()) as PrivateKey
            // The algorithm name is built from the hash name; for example, a hash named SHA256
            // gives SHA256withRSA.
            java.security.Signature.getInstance("${hashAlgorithm}withRSA").run {
                initSign(key)
                update(data)
                sign()
            }
        }

        assertTrue(failure is UnrecoverableKeyException)
    }

    @Test
    fun unlicensedSigningFailsAndWritesNothing() {
        // No grant here, so the rule's unlicensed features stay in place.
        val signer = issue("CN=Signer", signerKeys, "CN=Test CA", caKeys.private)

        val failure = sign(options(listOf(signer), privateKey = signerKeys.private))

        assertTrue(failure is InvalidPSPDFKitLicenseException)
        // No write reached the provider, so the output file was never created.
        assertFalse(output.exists())
    }

    /** Signs and returns what reached onFailure, or null when onSuccess was called. */
    private fun sign(options: SignerOptions, customSigning: (suspend (ByteArray, String) -> ByteArray)? = null): Throwable? {
        // Typed as Any? so that Unit (success) and a Throwable (failure) both end the wait; null
        // means neither callback has run yet.
        var result: Any? = null
        SigningManager.signDocument(context, options, customSigning, { result = it }, { result = Unit })
        val deadline = System.currentTimeMillis() + 60_000
        while (result == null && System.currentTimeMillis() < deadline) {
            // Idling runs whatever has been posted to the main looper, and the sleep gives
            // background signing work time to progress.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        assertNotNull("neither onSuccess nor onFailure was called", result)
        return result as? Throwable
    }

    private fun options(
        certificates: List<X509Certificate>,
        privateKey: PrivateKey? = signerKeys.private,
        type: DigitalSignatureType = DigitalSignatureType.CMS,
        enableLtv: Boolean = false,
        metadata: DigitalSignatureMetadata? = null,
    ): SignerOptions {
        // A fresh PDF on every call, so each signing starts from an empty field.
        val document = PdfDocumentLoader.openDocument(context, Uri.fromFile(pdfWithEmptySignatureField()))
        val field = requireNotNull(SignatureFormField.find(document, FIELD))
        // read returns output's bytes and write replaces them, so the source PDF is left untouched
        // and each read sees the last write.
        val provider = object : WritableDataProvider {
            override fun read(): ByteArray = output.readBytes()

            override fun write(data: ByteArray) = output.writeBytes(data)
        }
        return SignerOptions(field, provider, certificates, null, privateKey, type, enableLtv, metadata)
    }

    /** The one signer info of the written signature, verified over the signature's byte range with [certificate]. */
    private fun verifiedSignerInfo(certificate: X509Certificate): SignerInformation {
        val data = output.readBytes()
        return Loader.loadPDF(data).use { pdf ->
            val signature = pdf.signatureDictionaries.single()
            // The container is followed by the zeros that fill the rest of /Contents.
            val container = ContentInfo.getInstance(ASN1InputStream(signature.getContents(data)).readObject())
            // getSignedContent joins the two byte ranges around /Contents, which are exactly the
            // bytes that the detached signature covers.
            val cms = CMSSignedData(CMSProcessableByteArray(signature.getSignedContent(data)), container)
            val signerInfo = cms.signerInfos.signers.single()
            assertTrue(signerInfo.verify(JcaSimpleSignerInfoVerifierBuilder().build(certificate)))
            // The second range must end at the end of the file, so nothing lies beyond the signed
            // ranges; for example, ranges [0, 1000, 9000, 500] need a file of 9500 bytes.
            assertEquals(data.size, signature.byteRange[2] + signature.byteRange[3])
            signerInfo
        }
    }

    /**
     * Builds one A4 page whose AcroForm holds an unsigned signature field named FIELD, with its
     * widget at (50, 50), 200 by 50 points.
     */
    private fun pdfWithEmptySignatureField(): File =
        pagePdf(PDRectangle.A4) { pdf, page ->
            val form = PDAcroForm(pdf).also { pdf.documentCatalog.acroForm = it }
            val field = PDSignatureField(form).apply { partialName = FIELD }
            field.widgets.single().apply {
                rectangle = PDRectangle(50f, 50f, 200f, 50f)
                this.page = page
                // Links both ways: the widget names its page, and the page lists the widget among
                // its annotations.
                page.annotations.add(this)
            }
            form.fields.add(field)
        }

    private companion object {
        const val FIELD = "Signature1"

        /**
         * Makes a fresh 2048-bit RSA pair on every call.
         */
        fun keyPair(): KeyPair = KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.generateKeyPair()

        fun issue(
            subject: String,
            keys: KeyPair,
            issuer: String,
            issuerKey: PrivateKey,
            extensions: X509v3CertificateBuilder.() -> Unit = {},
        ): X509Certificate {
            val now = System.currentTimeMillis()
            // The serial is the current time plus the subject's hash, so certificates issued in
            // the same millisecond still get different serials when their subjects differ.
            // Validity runs from a minute ago to a day ahead (86 400 000 ms).
            val builder = JcaX509v3CertificateBuilder(
                X500Name(issuer), BigInteger.valueOf(now + subject.hashCode()), Date(now - 60_000), Date(now + 86_400_000),
                X500Name(subject), keys.public,
            ).apply(extensions)
            return JcaX509CertificateConverter().getCertificate(builder.build(JcaContentSignerBuilder("SHA256withRSA").build(issuerKey)))
        }
    }
}
