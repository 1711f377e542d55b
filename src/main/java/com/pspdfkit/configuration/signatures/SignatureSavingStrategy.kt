/*
 * Three save policies for new signatures; SAVE_IF_SELECTED follows the dialog's save option.
 */
package com.pspdfkit.configuration.signatures

/**
 * Whether a new electronic signature is stored for later use: always, never, or only when the user
 * selects the save option in the dialog.
 */
enum class SignatureSavingStrategy {
    ALWAYS_SAVE,
    NEVER_SAVE,
    SAVE_IF_SELECTED,
}
