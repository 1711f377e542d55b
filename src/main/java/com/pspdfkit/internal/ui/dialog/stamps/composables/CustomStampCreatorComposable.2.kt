package com.pspdfkit.internal.ui.dialog.stamps.composables

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Checkbox
import androidx.compose.material.CheckboxDefaults
import androidx.compose.material.Divider
import androidx.compose.material.FloatingActionButton
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.Check
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import androidx.core.graphics.drawable.toBitmap
import com.pspdfkit.annotations.stamps.PredefinedStampType
import com.pspdfkit.annotations.stamps.StampPickerItem
import com.pspdfkit.utils.debugTestTag

/**
 * The limit is checked against String.length, which counts UTF-16 units, so a character outside
 * the Basic Multilingual Plane uses two of the 40.
 */
private const val MAX_TITLE_LENGTH = 40
internal const val PADDING_HORIZONTAL = 10
private const val COLOR_PICKER_MARGIN_DP = 16
internal val COLOR_PICKER_ITEM_SPACING = 4.dp
internal const val NUM_COLUMNS = 5

/**
 * This is a stamp editor: a live preview, a single-line title field, date and time checkboxes, and
 * an accept button. The typed title, checkbox flags, subtitle and current item survive
 * configuration changes via rememberSaveable.
 */
@Composable
internal fun CustomStampCreatorComposable(
        title: String,
        item: StampPickerItem?,
        onBackClick: () -> Unit,
        onStampAccepted: (StampPickerItem) -> Unit,
        styling: StampPickerStyling,
        modifier: Modifier
) {
    val context = LocalContext.current
    val values = StampPickerValues(context, LocalDensity.current)

    // Saving pickerItem
    var pickerItem by rememberSaveable { mutableStateOf(item) }

    // Saving custom text state
    var customText by rememberSaveable { mutableStateOf("") }

    // Saving checkbox states
    var isDateChecked by rememberSaveable { mutableStateOf(false) }
    var isTimeChecked by rememberSaveable { mutableStateOf(false) }

    // This is computed once with both flags false. Afterwards it changes only in the checkbox
    // handlers, so the flags and this string must always be updated together.
    var customSubtitle by rememberSaveable {
        mutableStateOf(StampPickerHelper.getDate(context, isDateChecked, isTimeChecked))
    }

    // Saving custom color
    var customColor by rememberSaveable { mutableIntStateOf(0) }

    // Density and measured width of the component
    val density = LocalDensity.current
    var componentWidth by remember { mutableIntStateOf(0) }

    Scaffold(
            modifier =
                    modifier.onGloballyPositioned { coordinates ->
                        componentWidth = coordinates.size.width
                    },
            topBar = {
                TopAppBar(
                        title = { Text(text = title) },
                        navigationIcon = {
                            IconButton(onClick = onBackClick) {
                                Icon(imageVector = Icons.Default.ArrowBack, contentDescription = null)
                            }
                        },
                        backgroundColor = Color(styling.primaryColor)
                )
            }
    ) { paddingValues ->
        Box(modifier = Modifier.fillMaxSize().padding(paddingValues)) {
            // The accept button is a later child of the enclosing Box, so it is drawn over this
            // column at the bottom end instead of taking layout space.
            Column {
                // Stamp preview image
                val stampDrawable =
                        StampPickerHelper.createStampDrawable(context, customSubtitle, pickerItem)
                val stampBitmap = stampDrawable?.toBitmap()
                // The text field and its divider sit inside this let block. When
                // createStampDrawable returns null, no input row is shown at all, so customText
                // stays empty and the accept button never appears.
                stampBitmap?.let { bitmap ->
                    val imageBitmap = bitmap.asImageBitmap()
                    Image(
                            bitmap = imageBitmap,
                            contentDescription = item?.title,
                            modifier =
                                    Modifier.align(Alignment.CenterHorizontally)
                                            .padding(values.verticalPadding)
                    )

                    // Custom text row for user input
                    BasicTextField(
                            value = customText,
                            onValueChange = { text ->
                                if (text.length <= MAX_TITLE_LENGTH) {
                                    // This runs only when the new text is at most MAX_TITLE_LENGTH
                                    // characters long. A longer edit, such as a paste, is dropped
                                    // whole: the field and the item both keep their previous
                                    // values rather than being truncated.
                                    customText = text
                                    // This replaces the caller's item with a stamp titled by the
                                    // text. The preview above is rebuilt from it on the next
                                    // recomposition.
                                    pickerItem = StampPickerItem.fromTitle(context, text).build()
                                }
                            },
                            modifier =
                                    Modifier.fillMaxWidth()
                                            .padding(
                                                    start = values.horizontalPadding,
                                                    top = values.verticalPadding,
                                                    end = values.horizontalPadding
                                            ),
                            textStyle = TextStyle(color = Color(styling.textColor)),
                            keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
                            singleLine = true,
                            decorationBox = { innerTextField ->
                                Column {
                                    innerTextField()
                                    // While nothing is typed, the underline is drawn at half
                                    // opacity. It acts as the field's only empty-state hint.
                                    Divider(
                                            color =
                                                    if (customText.isEmpty())
                                                            Color(styling.textColor).copy(alpha = 0.5f)
                                                    else Color(styling.textColor)
                                    )
                                }
                            }
                    )

                    // Divider line
                    Divider(
                            modifier =
                                    Modifier.padding(
                                            start = values.horizontalPadding,
                                            top = values.verticalPadding,
                                            end = values.horizontalPadding
                                    )
                    )
                }

                // Date and time row
                LazyColumn(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    item {
                        Row(
                                modifier = Modifier.padding(horizontal = values.horizontalPadding),
                                verticalAlignment = Alignment.CenterVertically
                        ) {
                            // Each handler assigns its flag before calling getDate. The subtitle
                            // is then built from the new state of both checkboxes, for example
                            // date on and time off after ticking only this one.
                            Checkbox(
                                    checked = isDateChecked,
                                    onCheckedChange = { checked ->
                                        isDateChecked = checked
                                        customSubtitle =
                                                StampPickerHelper.getDate(
                                                        context,
                                                        isDateChecked,
                                                        isTimeChecked
                                                )
                                    },
                                    colors =
                                            CheckboxDefaults.colors(
                                                    checkedColor = Color(styling.primaryColor)
                                            )
                            )
                            Checkbox(
                                    checked = isTimeChecked,
                                    onCheckedChange = { checked ->
                                        isTimeChecked = checked
                                        customSubtitle =
                                                StampPickerHelper.getDate(
                                                        context,
                                                        isDateChecked,
                                                        isTimeChecked
                                                )
                                    },
                                    colors =
                                            CheckboxDefaults.colors(
                                                    checkedColor = Color(styling.primaryColor)
                                            )
                            )
                        }
                    }
                }
            }

            // Accept button
            AnimatedVisibility(
                    visible = customText.isNotEmpty(),
                    modifier =
                            Modifier.align(Alignment.BottomEnd)
                                    .padding(end = values.fabPadding, bottom = values.fabPadding)
                                    .debugTestTag("fab_accept_custom_stamp")
            ) {
                // Shown only while customText is non-empty. Every accepted edit also sets
                // pickerItem from fromTitle, so the item passed on is the one built from the typed
                // text, not the item given as a parameter. The !! throws if pickerItem is ever
                // null here.
                FloatingActionButton(
                        onClick = { onStampAccepted(pickerItem!!) },
                        backgroundColor = Color(styling.primaryColor)
                ) {
                    Icon(imageVector = Icons.Default.Check, contentDescription = null)
                }
            }
        }
    }
}

@Preview
@Composable
internal fun CustomStampCreatorComposablePreview() {
    val styling = StampPickerStyling(98, 0, 5049, 7199, 6425, null)
    val item =
            StampPickerItem.fromPredefinedType(LocalContext.current, PredefinedStampType.APPROVED)
                    .build()
    CustomStampCreatorComposable(
            title = "Create Stamp",
            item = item,
            onBackClick = {},
            onStampAccepted = {},
            styling = styling,
            modifier = Modifier.fillMaxSize()
    )
}
