package com.pspdfkit.exceptions

/** Thrown where a job needs a licence feature that the licence in force does not grant. */
class InvalidPSPDFKitLicenseException(message: String) : PSPDFKitException(message)
