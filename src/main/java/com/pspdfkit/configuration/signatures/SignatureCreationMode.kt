/*
 * Three signature creation tabs: drawn by hand, from an image, or typed.
 */
package com.pspdfkit.configuration.signatures

/** The ways to create an electronic signature; each one is a tab of the signature dialog. */
enum class SignatureCreationMode {
    DRAW,
    IMAGE,
    TYPE,
}
