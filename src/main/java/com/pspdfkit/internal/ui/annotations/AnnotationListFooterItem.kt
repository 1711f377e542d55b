/*
 * Shows the annotation list footer inside an animated visibility container that depends only on
 * whether the list holds any items. The footer gets the loading flag from the shared list state,
 * the number of annotation rows, and the theme's default text colour. Its padding comes from the
 * list values.
 */
package com.pspdfkit.internal.ui.annotations

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.pspdfkit.internal.annotations.AnnotationListValues
import com.pspdfkit.internal.annotations.AnnotationsListState
import com.pspdfkit.internal.configuration.theming.OutlineViewThemeConfiguration
import com.pspdfkit.internal.views.outline.annotations.ListItem
import com.pspdfkit.utils.debugTestTag

/**
 * Footer entry after the annotation rows, showing the loading state and the number of
 * annotations.
 */
internal class AnnotationListFooterItem(
    val listItems: List<ListItem>,
    val state: AnnotationsListState,
    val theme: OutlineViewThemeConfiguration,
    val values: AnnotationListValues,
) {

    @Composable
    fun invoke(scope: LazyItemScope) {
        // Page headers count as items here, so a list holding only a header still shows the
        // footer, with a count of 0.
        AnimatedVisibility(
            visible = listItems.isNotEmpty(),
            content = { footerContent() },
        )
    }

    /**
     * This is an extension on the visibility scope so it can serve as the animated content lambda.
     */
    @Composable
    private fun AnimatedVisibilityScope.footerContent() {
        // Only the annotations count, not the page headers.
        AnnotationListFooter(
            state.isLoadingAnnotations,
            listItems.count { it is ListItem.AnnotationListItem },
            theme.defaultTextColor,
            values.footerPadding,
            Modifier
                .fillMaxWidth()
                .debugTestTag("Annotations List Footer"),
        )
    }
}
