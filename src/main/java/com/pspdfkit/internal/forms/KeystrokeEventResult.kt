package com.pspdfkit.internal.forms

/** The field's [value] after a keystroke event, or null with the script's [errorMessage] (if any) when it was refused. */
internal data class KeystrokeEventResult(val value: String?, val errorMessage: String?)
