/*
 * Draws the annotation list's bottom bar, with a text button that clears annotations and an icon
 * button that starts editing. Colours and the icon come from the styling object, while height and
 * shadow elevation come from AnnotationListValues. One enabled flag drives both buttons and their
 * dimming.
 */
package com.pspdfkit.internal.ui.annotations

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.material.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.tooling.preview.Preview
import androidx.core.content.ContextCompat
import com.pspdfkit.R
import com.pspdfkit.internal.annotations.AnnotationListValues
import com.pspdfkit.utils.debugTestTag

/**
 * Clicks go straight to the callbacks, so the caller owns the state behind areEditButtonsEnabled.
 */
@Composable
internal fun AnnotationListBottomBar(
    styling: AnnotationListBottomBarStyling,
    areEditButtonsEnabled: Boolean,
    onEditAnnotations: () -> Unit,
    onClearAnnotations: () -> Unit,
    values: AnnotationListValues,
    modifier: Modifier
) {
    // The caller's modifier comes first, so the caller sets the width, while height, elevation and
    // fill colour come from values and styling.
    Row(
        modifier = modifier
            .height(values.bottomBarHeight)
            .shadow(elevation = values.bottomBarElevation)
            .background(color = Color(styling.backgroundColor)),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // A disabled TextButton ignores clicks, so clearing is blocked whenever editing is.
        TextButton(
            modifier = Modifier.debugTestTag("Clear All Annotations Button"),
            enabled = areEditButtonsEnabled,
            onClick = onClearAnnotations,
        ) {
            // An explicit text colour replaces the button's default content colour, so the
            // disabled look is made here: alpha 1.0 when enabled and 0.5 when disabled. The
            // localized label is uppercased at runtime.
            Text(
                style = TextStyle(
                    color = Color(styling.iconColor).copy(
                        alpha = if (areEditButtonsEnabled) 1.0f else 0.5f
                    )
                ),
                text = stringResource(R.string.pspdf__clear_annotations).uppercase()
            )
        }
        // This button shares the clear button's flag, so the two are always enabled or disabled
        // together.
        IconButton(
            modifier = Modifier.debugTestTag("Edit Annotation Button"),
            enabled = areEditButtonsEnabled,
            onClick = onEditAnnotations,
        ) {
            // The tint repeats the label's alpha rule, so the icon and the text dim in step.
            Icon(
                painter = painterResource(styling.editingIcon),
                contentDescription = stringResource(id = R.string.pspdf__edit),
                tint = Color(styling.iconColor).copy(
                    alpha = if (areEditButtonsEnabled) 1.0f else 0.5f
                )
            )
        }
    }
}

@Preview
@Composable
fun Preview() {
    // The preview passes empty callbacks, so tapping the buttons does nothing.
    AnnotationListBottomBar(
        styling = AnnotationListBottomBarStyling(
            backgroundColor = ContextCompat.getColor(
                LocalContext.current,
                R.color.pspdf__color_dark_blue
            ),
            iconColor = ContextCompat.getColor(
                LocalContext.current,
                R.color.pspdf__color_white
            ),
            editingIcon = R.drawable.pspdf__ic_edit
        ),
        areEditButtonsEnabled = true,
        onEditAnnotations = {},
        onClearAnnotations = {},
        values = AnnotationListValues(
            LocalContext.current,
            LocalDensity.current
        ),
        modifier = Modifier.fillMaxWidth()
    )
}
