/*
 * Each row hands over its Android view through view; the inspector views here return themselves.
 */
package com.pspdfkit.ui.inspector

import android.view.View

/** One row of a property inspector: the view that shows one property of the inspected annotations and changes it. */
interface PropertyInspectorView {
    val view: View
}
