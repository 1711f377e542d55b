package com.pspdfkit.annotations.actions

/** What a document does when an annotation or form field is triggered. */
abstract class Action internal constructor()
