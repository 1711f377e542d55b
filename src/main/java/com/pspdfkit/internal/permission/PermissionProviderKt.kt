package com.pspdfkit.internal.permission

import android.content.Context

/**
 * Top-level entry point; returns the same implementation as PermissionProvider.implementation.
 */
public fun createPermissionProvider(context: Context): PermissionProvider = PermissionProvider.implementation(context)
