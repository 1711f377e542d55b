package com.pspdfkit.internal.ui.dialog.stamps.composables

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Divider
import androidx.compose.material.Icon
import androidx.compose.material.Scaffold
import androidx.compose.material.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.dp
import com.pspdfkit.R
import com.pspdfkit.annotations.stamps.PredefinedStampType
import com.pspdfkit.annotations.stamps.StampPickerItem
import com.pspdfkit.utils.debugTestTag

// Back arrow icon content for the custom stamp creator.
internal val customStampCreatorBackIcon: @Composable () -> Unit = {
    Icon(painterResource(R.drawable.pspdf__ic_arrow_back), "")
}

/**
 * The limit is checked against String.length, which counts UTF-16 units, so a character outside
 * the Basic Multilingual Plane uses two of the 40.
 */
internal const val MAX_TITLE_LENGTH = 40
internal const val PADDING_HORIZONTAL = 10
internal const val COLOR_PICKER_MARGIN_DP = 16
internal val COLOR_PICKER_ITEM_SPACING = 4.dp
internal const val NUM_COLUMNS = 5

/**
 * This is a stamp editor: a single-line text field with a hint, a live preview over a colour grid,
 * labelled date and time switches, and an accept button. The typed text, switch flags, subtitle,
 * colour and current item survive configuration changes via rememberSaveable.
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
    // The stamp the creator starts from; every stamp made here keeps its size.
    val baseItem = item ?: StampPickerItem.fromPredefinedType(context, PredefinedStampType.CUSTOM).build()

    // Saving pickerItem
    val pickerItem = rememberSaveable { mutableStateOf(baseItem) }

    // Saving custom text state
    val customText = rememberSaveable(init = CustomTextInitializer)

    // Saving switch states
    val isDateChecked = rememberSaveable(init = IsDateCheckedInitializer)
    val isTimeChecked = rememberSaveable(init = IsTimeCheckedInitializer)

    // This is computed once from the initial flags. Afterwards it changes only in the switch
    // handlers, so the flags and this string must always be updated together.
    val customSubtitle = rememberSaveable {
        mutableStateOf(getDate(context, isDateChecked.value, isTimeChecked.value))
    }

    // Saving custom color
    val customColor = rememberSaveable(init = CustomColorInitializer)

    // Density and measured width of the component
    val density = LocalDensity.current
    val componentWidth = remember { mutableIntStateOf(0) }

    Scaffold(
            modifier =
                    modifier.onGloballyPositioned { coordinates ->
                        componentWidth.intValue = coordinates.size.width
                    },
            topBar = {
                TopAppBar(
                        title = { CustomStampCreatorTitle(title)() },
                        navigationIcon = { CustomStampCreatorBackButton(onBackClick)() },
                        backgroundColor = Color(styling.primaryColor)
                )
            }
    ) { paddingValues ->
        Box(modifier = Modifier.fillMaxSize().padding(paddingValues)) {
            // The accept button is a later child of the enclosing Box, so it is drawn over this
            // column at the bottom end instead of taking layout space.
            Column {
                // Custom text row for user input
                BasicTextField(
                        value = customText.value,
                        onValueChange = CustomStampTextChangeListener(
                                context, baseItem, customText, customColor, customSubtitle, pickerItem
                        ),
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
                            CustomStampTextDecorationBox(styling, customText)(innerTextField)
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

                // Stamp preview with the colour grid, then the date and time switches
                // The bottom padding lets the last switch scroll clear of the accept button.
                LazyColumn(
                        modifier = Modifier.fillMaxWidth(),
                        contentPadding = PaddingValues(bottom = values.fabPadding * 2 + 56.dp),
                        horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    CustomStampLazyColumnContent(
                            values, density, componentWidth, context, baseItem, customColor, customText,
                            customSubtitle, pickerItem, styling, isDateChecked, isTimeChecked
                    )
                }
            }

            // Accept button
            AnimatedVisibility(
                    visible = customText.value.isNotEmpty(),
                    modifier =
                            Modifier.align(Alignment.BottomEnd)
                                    .padding(end = values.fabPadding, bottom = values.fabPadding)
                                    .debugTestTag("fab_accept_custom_stamp")
            ) {
                // Shown only while customText is non-empty. Every text edit rebuilds pickerItem
                // from the text, subtitle and colour, so that is the item passed on.
                CustomStampAcceptAnimatedContent(styling, onStampAccepted, pickerItem)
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
            onBackClick = CustomStampCreatorPreviewOnClose,
            onStampAccepted = CustomStampCreatorPreviewOnStampSelected,
            styling = styling,
            modifier = Modifier.fillMaxSize()
    )
}
