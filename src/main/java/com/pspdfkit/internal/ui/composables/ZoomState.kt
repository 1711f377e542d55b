/*
 * Keeps the zoom scale and pan offsets of zoomable content in Animatables and works out the limits
 * of each gesture step. contentSize fits the page into the layout. calculateNewBounds turns that
 * size and a scale into the rectangle the offsets may move in, and calculateNewOffset keeps the
 * pinch point in place. applyGesture combines the three for one step. layoutSize and
 * intrinsicPageSize are plain vars written by rememberZoomState and zoomable, so changing them
 * does not trigger recomposition.
 */
package com.pspdfkit.internal.ui.composables

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.AnimationVector1D
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.geometry.center
import androidx.compose.ui.geometry.isSpecified
import kotlin.math.min

private const val DEFAULT_MAX_SCALE = 5f

/**
 * Scale and offsets that [zoomable] applies to its content. The content is scaled around the
 * centre of the layout; the offsets are in layout pixels and stay within [calculateNewBounds].
 */
public class ZoomState internal constructor(
    public val maxScale: Float,
    internal var layoutSize: Size,
    internal var intrinsicPageSize: Size,
) {
    /**
     * Animatables are snapshot state, so the graphicsLayer that reads scale and the offsets
     * updates as they change.
     */
    internal val _scale = Animatable(1f)
    internal val _offsetX = Animatable(0f)
    internal val _offsetY = Animatable(0f)

    public val scale: Float
        get() = _scale.value
    public val offsetX: Float
        get() = _offsetX.value
    public val offsetY: Float
        get() = _offsetY.value

    /** The content at scale 1: the page fitted into the layout, or the whole layout if the page size is unknown. */
    private fun contentSize(): Size {
        val page = intrinsicPageSize
        if (!layoutSize.isSpecified || !page.isSpecified || page.width <= 0f || page.height <= 0f) {
            return if (layoutSize.isSpecified) layoutSize else Size.Zero
        }
        // Example: a 1000×2000 layout and a 500×500 page give fit = min(2, 4) = 2, so the content
        // is 1000×1000.
        val fit = min(layoutSize.width / page.width, layoutSize.height / page.height)
        return Size(page.width * fit, page.height * fit)
    }

    /** The offsets allowed at [zoomScale]: the content may move until its edge meets the layout's edge. */
    public fun calculateNewBounds(zoomScale: Float): Rect {
        val content = contentSize()
        val layout = if (layoutSize.isSpecified) layoutSize else Size.Zero
        // Half the overflow on each axis, never negative. With that content at scale 2 the width
        // is 2000, so x may go from −500 to 500; the height of 2000 in a 2000 layout gives y 0.
        val x = ((content.width * zoomScale - layout.width) / 2).coerceAtLeast(0f)
        val y = ((content.height * zoomScale - layout.height) / 2).coerceAtLeast(0f)
        return Rect(-x, -y, x, y)
    }

    /** The offset at [newScale] that keeps the content under [position] (layout pixels) in place, moved by [pan]. */
    public fun calculateNewOffset(newScale: Float, position: Offset, pan: Offset): Offset {
        val center = if (layoutSize.isSpecified) layoutSize.center else Offset.Zero
        // Scaling is about the layout centre, so the offset is rescaled relative to position.
        // Offset 0, scale 1 to 2, centre (500, 500) and position (700, 500) give x −200, which
        // puts the touched point back at 700.
        return (Offset(offsetX, offsetY) + center - position) * (newScale / scale) + position - center + pan
    }

    /** Applies one step of a pinch or pan gesture. */
    internal suspend fun applyGesture(centroid: Offset, zoomChange: Float, pan: Offset) {
        val newScale = (scale * zoomChange).coerceIn(1f, maxScale)
        val newOffset = calculateNewOffset(newScale, centroid, pan)
        val bounds = calculateNewBounds(newScale)
        _scale.snapTo(newScale)
        // Bounds are set before snapping because snapTo clamps to an Animatable's bounds, which
        // keeps the offsets inside the new rectangle.
        _offsetX.updateBounds(bounds.left, bounds.right)
        _offsetY.updateBounds(bounds.top, bounds.bottom)
        _offsetX.snapTo(newOffset.x)
        _offsetY.snapTo(newOffset.y)
    }

    /** Whether a one-finger pan of [pan] moves the content, so it is not handed on to scrolling parents. */
    internal fun takesPan(pan: Offset, propagation: ScrollGesturePropagation): Boolean =
        when (propagation) {
            ScrollGesturePropagation.NotZoomed -> scale > 1f
            ScrollGesturePropagation.ContentEdge -> {
                val bounds = calculateNewBounds(scale)
                val x = (offsetX + pan.x).coerceIn(bounds.left, bounds.right)
                val y = (offsetY + pan.y).coerceIn(bounds.top, bounds.bottom)
                // Takes the pan only if, after clamping to the bounds, it moves the content by
                // more than half a pixel. At the right bound a pan further right moves nothing, so
                // it goes to the parent.
                Offset(x - offsetX, y - offsetY).getDistance() > 0.5f
            }
        }

    override fun toString(): String = "ZoomState(scale=$scale, offsetX=$offsetX, offsetY=$offsetY)"
}

/**
 * Remembers a [ZoomState]. [layoutSize] is the size of the zoomed layout where it is known
 * beforehand ([zoomable] measures it otherwise); [intrinsicPageSize] is the size of the fitted page.
 */
@Composable
public fun rememberZoomState(
    layoutSize: Size = Size.Unspecified,
    intrinsicPageSize: Size = Size.Unspecified,
): ZoomState {
    // remember has no keys, so the first maxScale stays with the state. An unspecified layoutSize
    // never overwrites the size that zoomable measured, while intrinsicPageSize is replaced on
    // every recomposition.
    val state = remember { ZoomState(DEFAULT_MAX_SCALE, layoutSize, intrinsicPageSize) }
    if (layoutSize.isSpecified) state.layoutSize = layoutSize
    state.intrinsicPageSize = intrinsicPageSize
    return state
}
