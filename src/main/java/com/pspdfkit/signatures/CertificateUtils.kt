@file:JvmName("CertificateUtils")

package com.pspdfkit.signatures

import java.security.KeyStore
import java.security.cert.X509Certificate

/** The X.509 certificates of [privateKeyEntry]'s chain, the signer's first. */
fun getX509Certificates(privateKeyEntry: KeyStore.PrivateKeyEntry): List<X509Certificate> =
    privateKeyEntry.certificateChain.filterIsInstance<X509Certificate>()
