/*
 * Renders one row of the annotation list with Compose: a tinted annotation icon, then a title and
 * an info line, then a drag handle that is shown only while the item is editable and being edited.
 * Sizes and padding come from AnnotationListValues, and colours and the handle resource come from
 * AnnotationListItemStyling, both passed in by the caller. The text and the icon are read from the
 * ListItem through the current Context. A preview function builds a stamp-annotation item with
 * fixed styling to show the row in the IDE.
 */
package com.pspdfkit.internal.ui.annotations

import android.graphics.RectF
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.tooling.preview.Preview
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap
import com.pspdfkit.R
import com.pspdfkit.annotations.StampAnnotation
import com.pspdfkit.internal.annotations.AnnotationListValues
import com.pspdfkit.internal.utilities.PresentationUtils
import com.pspdfkit.internal.utilities.ViewUtils
import com.pspdfkit.internal.views.outline.annotations.ListItem

/**
 * Composable for rendering an annotation list item.
 * Which looks like this: [icon] [title/info] [drag handle].
 */
@Composable
internal fun AnnotationListItem(
    item: ListItem,
    isItemEditableAndEditing: Boolean,
    styling: AnnotationListItemStyling,
    values: AnnotationListValues,
    modifier: Modifier
) {
    // The Context resolves the item's title, its info text and its icon drawable, and the drag
    // handle resource.
    val context = LocalContext.current
    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(values.listItemHeight)
            .background(Color(styling.backgroundColor)),
        contentAlignment = Alignment.TopStart,
    ) {
        // SpaceBetween together with the weighted inner row pushes the drag handle to the trailing
        // edge, because the inner row takes all the width the handle leaves free.
        Row(
            modifier = Modifier
                .fillMaxSize()
                .padding(values.itemPadding),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically
        ) {
            Row(
                modifier = Modifier.weight(1f),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically
            ) {
                // Items with no annotation get no icon, but the spacer below is still added, so
                // the text starts after a padding gap either way.
                item.annotation?.let {
                    // The icon is tinted with the annotation's own colour; the styling text colour
                    // is only handed to getIconDrawable.
                    val annotationColor = PresentationUtils.getAnnotationColor(it)
                    // A null drawable skips the icon. toBitmap rasterizes the drawable at its
                    // intrinsic size on every recomposition, since nothing is remembered.
                    item.getIconDrawable(context, styling.defaultTextColor)?.let { drawable ->
                        val imageBitmap = drawable.toBitmap().asImageBitmap()
                        Icon(
                            bitmap = imageBitmap,
                            contentDescription = "",
                            tint = Color(annotationColor))
                    }
                }
                Spacer(modifier = Modifier.width(values.itemPadding))
                Column (verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                    // The title is capped at one line and the info text sets no cap, yet both must
                    // share the fixed listItemHeight.
                    item.getTitle(context)?.let { title ->
                        Text(text = title, maxLines = 1, style = TextStyle(color = Color(styling.defaultTextColor), fontSize = values.itemTextSize))
                    }
                    item.getInfo(context)?.let { info ->
                        Text(text = info, style = TextStyle(color = Color(styling.defaultInfoTextColor), fontSize = values.itemTextSize))
                    }
                }
            }
            // The handle is resolved on every composition, whatever the editing state. If
            // ViewUtils.getDrawable returns null, the handle slot stays empty even while editing.
            val dragHandleDrawable = ViewUtils.getDrawable(
                context, styling.dragHandleIcon, styling.dragHandleIconColor)
            // Flipping isItemEditableAndEditing animates the handle in or out with
            // AnimatedVisibility's default transitions, so it does not switch abruptly.
            AnimatedVisibility(visible = isItemEditableAndEditing) {
                dragHandleDrawable?.let { drawable ->
                    val dragHandleBitmap = drawable.toBitmap().asImageBitmap()
                    Icon(
                        bitmap = dragHandleBitmap,
                        contentDescription = ""
                    )
                }
            }
        }
    }
}

@Preview
@Composable
fun AnnotationListItemPreview() {
    val stampAnnotation = StampAnnotation(2, RectF(100f, 400f, 500f, 100f), "Stamp with custom AP stream")
    val listItem = ListItem.AnnotationListItem(stampAnnotation, true)
    val context = LocalContext.current
    // The preview uses a white background, black text and info colours, and the drag handle
    // resource with a black tint.
    val styling = AnnotationListItemStyling(
        ContextCompat.getColor(context, R.color.pspdf__color_white),
        ContextCompat.getColor(context, R.color.pspdf__color_black),
        ContextCompat.getColor(context, R.color.pspdf__color_black),
        R.drawable.pspdf__ic_drag_handle,
        ContextCompat.getColor(context, R.color.pspdf__color_black))
    // The editing flag is true, so the preview shows the drag handle.
    AnnotationListItem(listItem, true, styling, AnnotationListValues(context, LocalDensity.current), modifier = Modifier)
}
