package com.pspdfkit.internal.views.inspector

import android.graphics.Color
import android.widget.LinearLayout
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import com.pspdfkit.ui.PdfFragment

/** The inspector of [fragment]'s selected annotations while there are any: their property rows, one under another, on white. */
@Composable
internal fun AnnotationEditingInspector(fragment: PdfFragment, modifier: Modifier = Modifier) {
    val selected = fragment.selectedAnnotations
    if (selected.isEmpty()) return
    val inspectorFactory = remember(fragment) { AnnotationEditingInspectorFactory(AnnotationEditingInspectorController(fragment)) }
    key(selected) {
        AndroidView(
            factory = { context ->
                LinearLayout(context).apply {
                    orientation = LinearLayout.VERTICAL
                    setBackgroundColor(Color.WHITE)
                    inspectorFactory.createInspectorViews(context, selected).forEach { addView(it.view) }
                }
            },
            modifier = modifier.fillMaxWidth(),
        )
    }
}
