package com.pspdfkit.jetpack.compose.utilities

/**
 * Thrown when a document composable is used in a context that is not a [androidx.fragment.app.FragmentActivity].
 */
public class NonFragmentActivityException :
    IllegalStateException("The document view must be hosted by a FragmentActivity.")
