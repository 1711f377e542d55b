/*
 * Renders a context menu as two animated popups: a horizontal bubble of item buttons placed from
 * the offset in PopupMenuState, and a vertical drop-down that takes its place when the overflow
 * button is tapped. AnimatedPopup keeps each Popup composed for as long as its visibility
 * transition is running, so exit animations can finish. PopupMenu copies items and offset into
 * local state only while showPopup is true, so a closing menu keeps showing its last content. The
 * bubble's position provider hands back an anchor, and the drop-down is positioned from it. The
 * bubble row measures its items at natural width and hides the trailing ones behind an overflow
 * button when they don't fit.
 */
package com.pspdfkit.compose.ui

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.core.MutableTransitionState
import androidx.compose.animation.core.tween
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.MoreVert
import androidx.compose.material3.Icon
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.times
import androidx.compose.ui.window.Popup
import androidx.compose.ui.window.PopupPositionProvider
import androidx.compose.ui.window.PopupProperties

/**
 * Wraps content in a Popup whose presence follows a transition state rather than expanded
 * directly, so the popup outlives expanded=false until its exit transition ends.
 */
@Composable
fun AnimatedPopup(modifier: Modifier = Modifier,
    properties: PopupProperties = PopupProperties(),
    expanded:Boolean,
    popupPositionProvider: PopupPositionProvider,
    onDismiss: (() -> Unit)? = null,
    enter: EnterTransition = fadeIn(),
    exit: ExitTransition = fadeOut(),
    content: @Composable AnimatedVisibilityScope.() -> Unit) {
    // The state is remembered and starts hidden, so the first composition with expanded=true runs
    // the enter transition instead of appearing instantly.
    val expandedState = remember { MutableTransitionState(false) }
    expandedState.targetState = expanded
    // When expanded turns false, the target becomes false, but currentState stays true and isIdle
    // stays false until the exit finishes, so the Popup remains for the fade-out. It leaves
    // composition only once all three are false.
    if (expandedState.currentState || expandedState.targetState || !expandedState.isIdle) {
        Popup(popupPositionProvider = popupPositionProvider, onDismissRequest = onDismiss, properties = properties) {
            AnimatedVisibility(
                visibleState = expandedState,
                modifier = modifier,
                enter = enter,
                exit = exit,
                content = content)
        }
    }
}
@Composable
fun PopupMenu(popupMenuState: PopupMenuState, appearance: PopupMenuAppearance = PopupMenuAppearance.default(), onDismiss: () -> Unit = {}) {
    val showPopup = popupMenuState.showPopup
    val offset = popupMenuState.offset
    val items = popupMenuState.items
    val elevation = appearance.elevation
    val colors = appearance.colors
    val animationDuration = appearance.animationDuration
    // Local UI state: whether the drop-down has replaced the bubble, how many items it lists, and
    // the anchor reported by the bubble's position provider.
    var showDropDown by remember { mutableStateOf(false) }
    var overflowItemCount by remember {  mutableIntStateOf(0) }
    var dropDownAnchor by remember { mutableStateOf(IntOffset.Zero) }
    // Snapshot copies of the menu's items and offset, so the closing animation still draws the
    // last shown menu.
    var itemsState by remember { mutableStateOf(items) }
    var offsetState by remember { mutableStateOf(offset) }
    // Snapshots refresh only while the menu is showing; once showPopup is false they keep their
    // previous values.
    if(showPopup) {
        offsetState = offset
        itemsState = items
    }
    // Leaves room outside the shadowed box. For example, elevation 4.dp gives 8dp at the start and
    // end, 4dp at the top and 16dp at the bottom.
    val doublePadding = 2 * elevation
    val modifierWithShadow = Modifier
        .padding(
            start = doublePadding,
            top = elevation,
            end = doublePadding,
            bottom = 4 * elevation
        )
        .shadow(elevation = elevation, shape = appearance.shape, clip = false)
    val backgroundColor = colors.backgroundColor
    val contentColor = colors.foregroundColor
    // The bubble hides while the drop-down is open, and reappears if the drop-down closes while
    // showPopup is still true. Disabling clipping lets the popup extend past the window bounds.
    AnimatedPopup(properties = PopupProperties(clippingEnabled = false),
        expanded = (showPopup && !showDropDown),
        popupPositionProvider = MenuPositionProvider(offsetState) {
            // Writing this state recomposes the drop-down with a DropDownPositionProvider built
            // from the new anchor.
            dropDownAnchor = it
        },
        onDismiss = remember(onDismiss) { { onDismiss() } },
        enter = fadeIn(tween(animationDuration)),
        exit = fadeOut(tween(animationDuration))) {
        Box(
            modifier = modifierWithShadow
                .background(backgroundColor, appearance.shape)
                .padding(
                        start = appearance.containerHorizontalPadding,
                        top = 0.dp,
                        end = appearance.containerHorizontalPadding,
                        bottom = 0.dp,
                    )
        ) {
            PopupMenuBubbleRow(
                items = itemsState,
                contentColor = contentColor,
                onItemClick = { item ->
                    onDismiss()
                    item.action()
                },
                onOverflowClick = {
                    // The drop-down replaces the bubble, so it lists every item.
                    overflowItemCount = itemsState.size
                    showDropDown = true
                },
            )
        }
    }
    // The drop-down popup grows and shrinks vertically from its centre while fading, using the
    // same duration as the bubble.
    AnimatedPopup(
        expanded = showDropDown,
        popupPositionProvider = DropDownPositionProvider(dropDownAnchor),
        onDismiss = remember(onDismiss) {
            {
                onDismiss()
                // Clearing the flag here as well stops the next showing of the menu from opening
                // straight into the drop-down.
                showDropDown = false
            }
        },
        enter = expandVertically(
            animationSpec = tween(animationDuration),
            expandFrom = Alignment.CenterVertically
        ) +
                fadeIn(tween(animationDuration)),
        exit = shrinkVertically(
            animationSpec = tween(animationDuration),
            shrinkTowards = Alignment.CenterVertically
        ) +
                fadeOut(tween(animationDuration))
    ) {
        Box(
            modifier = modifierWithShadow
                .background(backgroundColor, appearance.shape)
                .padding(
                    start = appearance.containerHorizontalPadding,
                    top = 0.dp,
                    end = appearance.containerHorizontalPadding,
                    bottom = 0.dp,
                )
        ) {
            Column(
                modifier = Modifier
                    .horizontalScroll(rememberScrollState(0)),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally) {
                // overflowItemCount is 0 until the overflow button is tapped, so nothing is listed
                // before then.
                itemsState.take(overflowItemCount).forEach { item ->
                    TextButton(modifier = Modifier
                        .padding(horizontal = 1.dp)
                        .align(Alignment.CenterHorizontally),
                        onClick = {
                            showDropDown = false
                            onDismiss()
                            item.action()
                        }) {
                        // TODO: support custom view composable
                        Text(text = item.text, style = LocalTextStyle.current.copy(color = contentColor))
                    }
                }
                // The back arrow only closes the drop-down. It leaves the menu's own dismissal to
                // the bubble.
                TextButton(modifier = Modifier
                    .padding(horizontal = 1.dp)
                    .align(Alignment.CenterHorizontally), onClick = {
                    showDropDown = false
                }) {
                    Icon(
                        imageVector = Icons.Default.ArrowBack,
                        contentDescription = null,
                        tint = contentColor
                    )
                }
            }
        }
    }
}

/**
 * The bubble's row of item buttons. Items that do not fit the width give way to an overflow
 * button, which opens the drop-down.
 */
@Composable
private fun PopupMenuBubbleRow(
    items: List<PopupMenuItem>,
    contentColor: Color,
    onItemClick: (PopupMenuItem) -> Unit,
    onOverflowClick: () -> Unit,
) {
    // Children are every item button followed by the overflow button, so the last measurable is
    // always the overflow button.
    Layout(content = {
        items.forEach { item ->
            TextButton(modifier = Modifier.padding(horizontal = 1.dp), onClick = { onItemClick(item) }) {
                Text(text = item.text, style = LocalTextStyle.current.copy(color = contentColor))
            }
        }
        TextButton(modifier = Modifier.padding(horizontal = 1.dp), onClick = onOverflowClick) {
            Icon(imageVector = Icons.Default.MoreVert, contentDescription = null, tint = contentColor)
        }
    }) { measurables, constraints ->
        val placeables = measurables.map { it.measure(Constraints()) }
        val itemPlaceables = placeables.dropLast(1)
        // If every item fits, the overflow button is left out. With no items, the sum 0 fits, so
        // the row has zero size.
        val shown = if (itemPlaceables.sumOf { it.width } <= constraints.maxWidth) {
            itemPlaceables
        } else {
            // Example: maxWidth 300, item widths 120, 100 and 90 (total 310), overflow 48. The
            // running width goes 48, 168, 268, then 358, where it stops, so the first two items
            // plus the overflow are shown, 268 wide.
            var width = placeables.last().width
            // takeWhile stops at the first item that would overflow, so a narrower item after it
            // is never shown in the bubble.
            itemPlaceables.takeWhile { width += it.width; width <= constraints.maxWidth } + placeables.last()
        }
        val height = shown.maxOfOrNull { it.height } ?: 0
        // The row is only as wide as the buttons it places, not as wide as the incoming maxWidth.
        layout(shown.sumOf { it.width }, height) {
            var x = 0
            shown.forEach {
                // Centres each button vertically. For example, a 36-tall button in a 40-tall row
                // is placed at y 2.
                it.placeRelative(x, (height - it.height) / 2)
                x += it.width
            }
        }
    }
}
