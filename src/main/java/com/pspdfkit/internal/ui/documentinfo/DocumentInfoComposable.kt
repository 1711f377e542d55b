/*
 * Draws the document info screen: a lazily composed list of groups over a background, each with
 * its title, a tinted icon and its visible items, plus a floating button pinned to the bottom-end
 * corner. All input comes from DocumentInfoState. Its isInEditingMode decides which groups and
 * items show and how items render, and the item composables write edits straight into the items.
 * The button only calls onClick, so the caller decides what a press means; the preview uses it to
 * flip the editing mode. A failed save, flagged by state.savedFailed, is reported through a toast
 * after composition.
 */
package com.pspdfkit.internal.ui.documentinfo

import android.widget.Toast
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.material.Divider
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.pspdfkit.R
import com.pspdfkit.compose.theme.UiTheme
import com.pspdfkit.document.PageBinding
import com.pspdfkit.internal.configuration.theming.OutlineViewThemeConfiguration
import com.pspdfkit.internal.documentinfo.DocumentInfoState
import com.pspdfkit.internal.documentinfo.DocumentInfoValues
import com.pspdfkit.internal.documentinfo.shouldHideGroup
import com.pspdfkit.internal.documentinfo.shouldHideItem
import com.pspdfkit.internal.documentinfo.updateDocumentInfoGroupWithThemeIcon

/**
 * Keeps no state of its own. Every change must arrive as a new or mutated state, which recomposes
 * this function and rebuilds the rows from state.list.
 */
@Composable
internal fun DocumentInfoComposable(
    modifier: Modifier = Modifier,
    state: DocumentInfoState,
    onClick: () -> Unit,
) {
    // Read once here because it serves the hiding checks, the values below and the toast.
    val context = LocalContext.current
    // Holds the paddings, sizes and spacing derived from the context's resources and the current
    // density. It is built again on every recomposition.
    val values = DocumentInfoValues(
        context = context,
        density = LocalDensity.current,
    )
    // Read from the UiTheme composition local, so a different scheme provided higher up changes
    // every colour below.
    val colorScheme = UiTheme.colors.documentInfoColorScheme
    // The caller's modifier goes to the LazyColumn, not this Box, so caller sizing limits the list
    // while the background wraps both the list and the FAB.
    Box(
        modifier = Modifier.background(
            color = colorScheme.backgroundColor,
        ),
    ) {
        // Only rows near the visible area are composed. The theme icon update and the hiding check
        // inside items therefore run as rows scroll into view.
        LazyColumn(
            modifier = modifier,
        ) {
            // No key is given, so rows are matched by position, and a state with a reordered list
            // recomposes rows in place.
            items(state.list) { group ->
                group.updateDocumentInfoGroupWithThemeIcon(state)
                // Hiding depends on editing mode, so toggling state.isInEditingMode can add or
                // remove whole groups, including their dividers.
                if (!group.shouldHideGroup(context, state.isInEditingMode)) {
                    // The padding sits inside the clickable modifier, so the touch area covers the
                    // whole padded group.
                    Column(
                        modifier = Modifier
                            .clickable(
                                onClick = {
                                },
                            )
                            .padding(
                                start = values.horizontalPaddingStart,
                                end = values.horizontalPaddingEnd,
                                top = values.verticalPaddingTop,
                                bottom = values.verticalPaddingBottom,
                            )
                            .fillMaxWidth(),
                        verticalArrangement = Arrangement.Top,
                        horizontalAlignment = Alignment.Start,
                    ) {
                        Text(
                            text = group.title,
                            color = colorScheme.groupTitleTextColor,
                            fontSize = values.groupTitleTextSize,
                        )
                        // Fixed gap between the group title and the icon and content row below it.
                        Spacer(
                            modifier = Modifier
                                .height(values.groupTitleMarginBottom)
                                .fillMaxWidth(),
                        )
                        // Icon and content share this Box and overlap at the top-start corner. The
                        // content column is pushed right by groupContentMarginStart so it clears
                        // the icon.
                        Box(
                            contentAlignment = Alignment.TopStart,
                        ) {
                            // With a null contentDescription, accessibility services skip the
                            // icon. The tint replaces the drawable's own colours with
                            // groupIconColor.
                            Image(
                                painter = painterResource(group.iconResourceId),
                                contentDescription = null,
                                modifier = Modifier.padding(
                                    start = values.groupIconMarginStart,
                                    end = 0.dp,
                                    top = 0.dp,
                                    bottom = 0.dp,
                                ).size(values.groupIconSize),
                                colorFilter = ColorFilter.tint(colorScheme.groupIconColor),
                            )
                            Column(
                                modifier = Modifier.padding(
                                    start = values.groupContentMarginStart,
                                    end = 0.dp,
                                    top = 0.dp,
                                    bottom = 0.dp,
                                ),
                                verticalArrangement = Arrangement.Top,
                                horizontalAlignment = Alignment.Start,
                            ) {
                                group.items.forEachIndexed { index, infoItem ->
                                    if (!infoItem.shouldHideItem(state)) {
                                        // The page binding subtype gets its own composable, and
                                        // every other item uses the generic one.
                                        if (infoItem is PageBindingDocumentInfoItem) {
                                            // While editing, this offers the left and right edge
                                            // instead of a text field.
                                            DocumentInfoPageBindingItemComposable(state = state, item = infoItem, values = values)
                                        } else {
                                            DocumentInfoItemComposable(state = state, item = infoItem, values = values)
                                        }
                                        // Hidden items still count toward the index. A spacer
                                        // follows every shown item except the one at the last
                                        // index of group.items, so with 3 items, indices 0 and 1
                                        // get one.
                                        if (group.items.size - 1 > index) {
                                            // itemSpacing also sets the half-size gap under each
                                            // item title in the item composables, so changing it
                                            // moves both.
                                            Spacer(
                                                modifier = Modifier.height(values.itemSpacing),
                                            )
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // Drawn only for groups that are shown, including after the last one.
                    Divider(
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(0.5.dp)
                            .background(Color.DarkGray),
                    )
                }
            }
        }
        // Declared after the LazyColumn so it draws above the list, pinned to the bottom-end
        // corner.
        DocumentInfoFab(modifier = Modifier.align(Alignment.BottomEnd), state = state, onClick = onClick)
    }
    // SideEffect runs after every successful recomposition, so the toast shows again on each
    // recomposition for as long as savedFailed stays true.
    SideEffect {
        // Only the flag is read, and nothing here resets it, so clearing savedFailed is up to
        // whoever owns the state.
        if (state.savedFailed) {
            Toast.makeText(context, R.string.pspdf__document_could_not_be_saved, Toast.LENGTH_SHORT).show()
        }
    }
}

/**
 * Design-time preview: one content group holding an editable title and a page binding item, in a
 * 300 dp tall list whose button toggles the editing mode.
 */
@Preview
@Composable
internal fun Preview() {
    val context = LocalContext.current
    // Arguments are the type, the localised title, the outline icon and a mutable item list, in
    // constructor order.
    val group = DocumentInfoGroup(
        DocumentInfoGroup.Type.CONTENT,
        context.getString(R.string.pspdf__document_info_content),
        R.drawable.pspdf__ic_outline,
        arrayListOf<DocumentInfoItem>().apply {
            // Marked editable, so the title becomes a text field once the button switches to
            // editing.
            add(
                DocumentInfoItem(
                    DocumentInfoItem.Type.TITLE,
                    context.getString(R.string.pspdf__document_info_title),
                    "Quick Guide",
                    true,
                ),
            )
            // Starts at the left edge. While editing, tapping the other label changes it through
            // the item's pageBinding setter.
            add(
                PageBindingDocumentInfoItem(
                    context,
                    PageBinding.LEFT_EDGE,
                ),
            )
        },
    )
    // remember keeps this state across recompositions of the preview, so the single group built
    // above is wrapped once.
    val state = remember {
        // savedFailed is false, so the preview never shows the toast.
        mutableStateOf(
            DocumentInfoState(
                savedFailed = false,
                list = listOf(group),
                theme = OutlineViewThemeConfiguration(context),
            ),
        )
    }
    // copy yields a new state value, and writing it to state.value recomposes the preview with the
    // flipped mode. The 300 dp height limits only the list.
    DocumentInfoComposable(
        modifier = Modifier
            .fillMaxWidth()
            .height(300.dp),
        state = state.value,
        onClick = {
            state.value = state.value.copy(isInEditingMode = !state.value.isInEditingMode)
        },
    )
}
