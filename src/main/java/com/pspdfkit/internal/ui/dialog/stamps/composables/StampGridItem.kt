/*
 * Displays one stamp picker item as a fitted image inside a Box. A DisposableEffect keyed on the
 * item fills a remembered bitmap state. Items with a plain bitmap and no appearance stream
 * generator are scaled to their default PDF size. All others are first drawn through a
 * StampDrawable and, if a generator exists, later replaced by an asynchronously rendered bitmap.
 * The preview shows the predefined APPROVED stamp.
 */
package com.pspdfkit.internal.ui.dialog.stamps.composables

import android.graphics.Bitmap

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.tooling.preview.Preview
import androidx.core.graphics.drawable.toBitmap

import com.pspdfkit.annotations.stamps.PredefinedStampType
import com.pspdfkit.annotations.stamps.StampPickerItem
import com.pspdfkit.internal.annotations.drawing.StampDrawable
import com.pspdfkit.internal.utilities.ViewUtils

import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers

/**
 * The bitmap is rendered once per item, outside composition; a pending async rendering is disposed
 * when the item changes or leaves the composition.
 */
@Composable
internal fun StampGridItem(modifier: Modifier, item: StampPickerItem) {
    val context = LocalContext.current
    // Stays null until the effect assigns it, and while it is null the Box draws no Image.
    var stampBitmap: Bitmap? by remember { mutableStateOf(null) }

    DisposableEffect(item) {
        var rendering: Disposable? = null
        when {
            // The stored bitmap is used only when no generator exists. The size is truncated by
            // toInt, so a default width of 120.9 gives 120 pixels, and bilinear filtering is off.
            item.appearanceStreamGenerator == null && item.bitmap != null -> {
                item.bitmap.let { bitmap ->
                    stampBitmap = Bitmap.createScaledBitmap(
                        bitmap,
                        item.defaultPdfWidth.toInt(),
                        item.defaultPdfHeight.toInt(),
                        false,
                    )
                }
            }

            else -> {
                val stampDrawable = item.createStampAnnotation(0).let { stampAnnotation ->
                    StampDrawable(context, stampAnnotation).apply {
                        // sort() swaps edges so that left <= right and top <= bottom, which keeps
                        // the width and height passed as the intrinsic size non-negative.
                        val boundingBox = stampAnnotation.boundingBox.apply { sort() }
                        setIntrinsicSize(
                            ViewUtils.dpToPx(context, boundingBox.width()).toInt(),
                            ViewUtils.dpToPx(context, boundingBox.height()).toInt(),
                        )
                    }
                }

                // This synchronous result is the final image when there is no generator; otherwise
                // it is a placeholder until the async render arrives.
                stampBitmap = stampDrawable.toBitmap()

                if (item.appearanceStreamGenerator != null) {
                    rendering = item.renderAppearanceStreamToBitmapAsync(context).observeOn(Schedulers.io())
                        .subscribe { bitmap ->
                            stampBitmap = bitmap
                        }
                }
            }
        }
        // Disposing cancels a pending render, so a late result cannot overwrite the bitmap of a
        // newer item.
        onDispose { rendering?.dispose() }
    }

    Box(modifier = modifier) {
        stampBitmap?.let { bitmap ->
            Image(
                bitmap = bitmap.asImageBitmap(),
                contentDescription = item.title,
                contentScale = ContentScale.Fit,
            )
        }
    }
}

@Preview
@Composable
fun StampGridItemPreview() {
    val context = LocalContext.current
    val stampPickerItem =
        StampPickerItem.fromPredefinedType(context, PredefinedStampType.APPROVED).build()

    StampGridItem(
        modifier = Modifier
            .fillMaxWidth(),
        stampPickerItem,
    )
}
