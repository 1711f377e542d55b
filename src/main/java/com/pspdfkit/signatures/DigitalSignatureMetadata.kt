package com.pspdfkit.signatures

/** Settings of a digital signature besides its keys: with [timestampData] the signature is timestamped. */
class DigitalSignatureMetadata @JvmOverloads constructor(val timestampData: TimestampData? = null)

/** An RFC 3161 timestamp service, reached over HTTP at [url]. */
class TimestampData(val url: String)
