package com.pspdfkit.signatures

/** The form of a digital signature's CMS container. */
enum class DigitalSignatureType {
    /** A plain CMS signature (sub-filter adbe.pkcs7.detached). */
    CMS,

    /** A CAdES signature (sub-filter ETSI.CAdES.detached), which names its signing certificate in the signed data. */
    CADES,
}
