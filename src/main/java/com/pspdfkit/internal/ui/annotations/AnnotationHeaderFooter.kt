/*
 * Builds the Compose header and footer for an annotation list. The footer shows a localized
 * annotation count, with a progress spinner while annotations load. The header shows a title whose
 * padding and font size come from AnnotationListValues. Each composable has a preview that renders
 * it with sample values.
 */
package com.pspdfkit.internal.ui.annotations

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.colorResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.pspdfkit.R
import com.pspdfkit.internal.annotations.AnnotationListValues
import com.pspdfkit.internal.utilities.LocalizationUtils

@Composable
@Preview
internal fun AnnotationListFooterPreview() {
    // The footer takes its text color as an ARGB Int, so the preview converts the white color
    // resource with toArgb.
    AnnotationListFooter(
        isLoadingAnnotations = false,
        annotationCount = 12,
        defaultTextColor = colorResource(R.color.pspdf__color_white).toArgb(),
        contentPadding = 12.dp,
        modifier = Modifier.fillMaxWidth()
    )
}

@Composable
internal fun AnnotationListFooter(
    isLoadingAnnotations: Boolean,
    annotationCount: Int,
    defaultTextColor: Int,
    contentPadding: Dp,
    modifier: Modifier
) {
    // The context is needed to look up the plural string resource.
    val context = LocalContext.current
    Box(
        modifier = modifier
    ) {
        // The spinner and the text are both children of this centered Box, so they are drawn
        // stacked on each other at its center.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(contentPadding),
            contentAlignment = Alignment.Center
        ) {
            // annotationCount is passed twice: once to choose the plural form and once as the
            // format argument, so a count of 12 picks the plural form and prints 12.
            val quantityString = LocalizationUtils.getQuantityString(
                context,
                R.plurals.pspdf__annotations_number,
                null,
                annotationCount,
                annotationCount
            )
            // Only the spinner animates in and out with the loading flag; the count text is always
            // shown.
            AnimatedVisibility(visible = isLoadingAnnotations) {
                CircularProgressIndicator()
            }
            // Color(Int) reads defaultTextColor as an ARGB value.
            Text(
                text = quantityString,
                style = TextStyle(color = Color(defaultTextColor))
            )
        }
    }
}

@Composable
@Preview
internal fun AnnotationListHeaderPreview() {
    AnnotationListHeader(
        title = "A title",
        values = AnnotationListValues(LocalContext.current, LocalDensity.current)
    )
}

@Composable
internal fun AnnotationListHeader(
    title: String,
    values: AnnotationListValues
) {
    Box(
        modifier = Modifier.fillMaxWidth()
    ) {
        Text(
            text = title,
            modifier = Modifier.padding(
                values.itemPadding
            ),
            style = TextStyle(fontSize = values.headerTextSize)
        )
    }
}
