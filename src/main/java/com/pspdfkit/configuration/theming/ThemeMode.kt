/*
 * Two viewer colour themes: the default light one and night.
 */
package com.pspdfkit.configuration.theming

/** The viewer's colour theme: the default (light) one or the night one. */
enum class ThemeMode {
    DEFAULT,
    NIGHT,
}
