package com.pspdfkit.annotations.appearance

/** Draws an annotation's appearance in place of the engine; an annotation that has one is shown as rendered. */
interface AppearanceStreamGenerator
