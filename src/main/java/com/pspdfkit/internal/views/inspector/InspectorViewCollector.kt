package com.pspdfkit.internal.views.inspector

import com.pspdfkit.ui.inspector.PropertyInspectorView

/**
 * Adds each non-null view it receives to the collected inspector views.
 */
internal class InspectorViewCollector(
    val inspectorViews: MutableList<PropertyInspectorView>
) : (PropertyInspectorView?) -> Boolean {

    /**
     * A null view is skipped and reports false. Otherwise this returns the result of the list's
     * add.
     */
    override fun invoke(view: PropertyInspectorView?): Boolean {
        return view?.let {
            inspectorViews.add(it)
        } ?: false
    }
}
