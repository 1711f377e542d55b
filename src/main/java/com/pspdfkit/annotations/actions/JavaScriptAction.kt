package com.pspdfkit.annotations.actions

/** An action that runs [script], the document's JavaScript. */
class JavaScriptAction(val script: String) : Action()
