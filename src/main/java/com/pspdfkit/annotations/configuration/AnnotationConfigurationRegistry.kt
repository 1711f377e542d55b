package com.pspdfkit.annotations.configuration

/** The annotation configuration of one document viewer, handed out by its fragment. */
open class AnnotationConfigurationRegistry
