@file:JvmName("DragToReorder")

package com.pspdfkit.internal.ui.composables

import android.annotation.SuppressLint
import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.gestures.detectDragGesturesAfterLongPress
import androidx.compose.foundation.layout.offset
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.input.pointer.positionChange
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlin.math.roundToInt
import kotlin.math.sign

/**
 * Calculates the number of slides based on (1) current offset, (2) current item size, (3) and current offset to slide.
 * @param drag The LocationY during dragging.
 * @param itemHeight Item size.
 * @param offsetToSlide The y offset for which we want neighboring item to slide.
 * @param numberOfSlidItems A property we want to track to be able if the neighbouring item should slide or not.
 */
internal fun calculateNumberOfSlidItems(drag: Float, itemHeight: Int, offsetToSlide: Int, numberOfSlidItems: Int) =
    when {
        (drag - offsetToSlide - 1) < 0 -> 0
        ((drag + offsetToSlide) / itemHeight).toInt() > (drag / itemHeight).toInt() ->
            ((drag + offsetToSlide) / itemHeight).toInt()

        ((drag - offsetToSlide - 1) / itemHeight).toInt() < (drag / itemHeight).toInt() ->
            (drag / itemHeight).toInt()

        else -> numberOfSlidItems
    }

/**
 * Drawing at zIndex 1 keeps the dragged item above its siblings, which stay at the default 0.
 */
fun Modifier.indicateAsDragged(isDragging: Boolean): Modifier {
    return if (isDragging) {
        then(Modifier.zIndex(1.0f).shadow(8.dp))
    } else {
        this
    }
}

/**
 * Sets a drag gesture option for an item in a View layout in a list.
 * When the user drags the item, it follows with the drag gesture and the neighbouring items should slide.
 * @param item Single element type in a list.
 * @param itemList The list of items.
 * @param itemHeight Size of the items (assuming vertical).
 * @param updateSlideState Called when the item slide/unslide.
 * @param onStartDrag Called when the user started dragging the item.
 * @param onDrag Called during dragging. Provides current dragging LocationY.
 * @param onStopDrag Called when the drag has finished.
 */
@SuppressLint("ModifierFactoryUnreferencedReceiver")
internal fun <T> Modifier.dragToReorder(
    item: T,
    itemList: List<T>,
    itemHeight: Int,
    updateSlideState: (item: T, slideState: SlideState) -> Unit,
    onStartDrag: (indexInList: Int) -> Unit = {},
    onDrag: (currentItemLocationY: Float, indexInList: Int, newIndexInList: Int) -> Unit = { _, _, _ -> },
    onStopDrag: (startIndexInList: Int, endIndexInList: Int) -> Unit,
) = composed {
    // Remembered, so the drag offset survives recomposition. It is applied through the offset
    // lambda at the end.
    val offsetY = remember { Animatable(0f) }

    pointerInput(Unit) {
        coroutineScope {
            // indexOf returns the first equal element, or -1 when the item is absent. Every index
            // below is relative to this one.
            val indexInList = itemList.indexOf(item)

            // How much drag progress is necessary for slide to occur.
            val offsetToSlide = itemHeight / 2

            var numberOfSlidItems = 0
            var lastNumberOfSlidItems = 0
            // This is a signed shift from indexInList, not an absolute index.
            var indexShift = 0

            // Requiring a long press first leaves ordinary vertical swipes free for list
            // scrolling.
            detectDragGesturesAfterLongPress(
                onDragStart = {
                    launch {
                        // Halts any running settle animation so the new drag starts from the
                        // current offset.
                        offsetY.stop()
                    }
                    onStartDrag(indexInList)
                },
                onDragEnd = {
                    launch {
                        // Settles on a whole number of slots in the drag direction. For example,
                        // itemHeight 100 and offset -230 give two slid items, so the target is
                        // -200. onStopDrag runs only after the animation finishes.
                        offsetY.animateTo(itemHeight * numberOfSlidItems * offsetY.value.sign)
                        onStopDrag(indexInList, indexInList + indexShift)
                    }
                },
                onDrag = { change, _ ->
                    val newOffsetY = offsetY.value + change.positionChange().y
                    launch {
                        offsetY.snapTo(newOffsetY)
                        // Item dragged down (positive value) or up (negative value).
                        val dragDirection = offsetY.value.sign.toInt()
                        lastNumberOfSlidItems = numberOfSlidItems

                        // Passes the absolute distance. With itemHeight 100 (offsetToSlide 50),
                        // drag 40 gives 0, drag 60 gives 1, and drag 160 gives 2. A neighbour
                        // slides once the item passes halfway into its slot.
                        numberOfSlidItems = calculateNumberOfSlidItems(
                            offsetY.value * dragDirection,
                            itemHeight,
                            offsetToSlide,
                            lastNumberOfSlidItems,
                        )

                        when {
                            // When moving back, the neighbour at the previous count is reset. Only
                            // one neighbour changes per event.
                            lastNumberOfSlidItems > numberOfSlidItems -> {
                                val unslidItem = itemList[indexInList + lastNumberOfSlidItems * dragDirection]
                                updateSlideState(unslidItem, SlideState.NONE)
                            }

                            numberOfSlidItems != 0 -> {
                                try {
                                    val slidingItem =
                                        itemList[indexInList + numberOfSlidItems * dragDirection]
                                    // Dragging down makes the passed neighbour move up, and vice
                                    // versa.
                                    val slideState = if (dragDirection == 1) SlideState.UP else SlideState.DOWN
                                    updateSlideState(slidingItem, slideState)
                                } catch (e: IndexOutOfBoundsException) {
                                    // Past the list end, the count stays at its previous value, so
                                    // the item cannot move beyond the list.
                                    numberOfSlidItems = lastNumberOfSlidItems
                                }
                            }
                        }

                        indexShift = numberOfSlidItems * dragDirection
                    }

                    onDrag(
                        newOffsetY,
                        indexInList,
                        indexInList + indexShift,
                    )

                    // Consume the position change only if the pointer actually moved.
                    if (change.positionChange() != Offset.Zero) {
                        // Consuming the change keeps parents such as a scrolling list from also
                        // acting on it.
                        change.consume()
                    }
                },
            )
        }
    }.offset { IntOffset(0, offsetY.value.roundToInt()) }
}
