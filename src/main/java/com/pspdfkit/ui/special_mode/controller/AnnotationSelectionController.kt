package com.pspdfkit.ui.special_mode.controller

/** Controls the current annotation selection; handed to the selection listeners. */
interface AnnotationSelectionController
