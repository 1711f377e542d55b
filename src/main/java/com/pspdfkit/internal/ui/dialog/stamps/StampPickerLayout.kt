/*
 * Hosts one Compose view that switches between the stamp grid and the custom stamp creator,
 * according to isCustomStampCreatorOpen. items, customStampAnnotation and that flag are Compose
 * state, so setting them from outside recomposes the content. Picking a normal grid item reports
 * it with false. A custom item only opens the creator, and the stamp accepted there is reported
 * with true. The companion supplies the style attributes and the default item list.
 */
package com.pspdfkit.internal.ui.dialog.stamps

import android.content.Context
import android.content.res.TypedArray
import android.widget.FrameLayout
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import com.pspdfkit.R
import com.pspdfkit.annotations.stamps.PredefinedStampType
import com.pspdfkit.annotations.stamps.StampPickerItem
import com.pspdfkit.internal.ui.composables.createComposeView
import com.pspdfkit.internal.ui.dialog.stamps.composables.CustomStampCreatorComposable
import com.pspdfkit.internal.ui.dialog.stamps.composables.StampGridComposable
import com.pspdfkit.internal.ui.dialog.stamps.composables.StampPickerStyleHelper
import com.pspdfkit.internal.ui.dialog.stamps.composables.StampPickerStyling

/**
 * The stamp picker dialog's content: the grid of stamps, or the custom stamp creator that the grid's custom item
 * opens. Back, from the top bars or the system, goes to [StampPickerLayoutListener.onBack].
 */
class StampPickerLayout(
    context: Context,
    isCustomCreatorOpen: Boolean,
    private val listener: StampPickerLayoutListener,
) : FrameLayout(context) {

    /** The stamps of the grid; a custom one (the first) heads the grid and opens the creator. */
    var items: List<StampPickerItem> by mutableStateOf(emptyList())

    /** The stamp the creator starts from; without one, the grid's custom item. */
    var customStampAnnotation: StampPickerItem? by mutableStateOf(null)

    /**
     * Starts from the constructor argument, so the picker can open directly in the creator. It is
     * changed only through showStampPicker and showCustomStampCreator.
     */
    var isCustomStampCreatorOpen: Boolean by mutableStateOf(isCustomCreatorOpen)
        private set

    /**
     * Colours and icon are read once at construction and shared by the creator screen.
     */
    private val styling = StampPickerStyleHelper(context).run {
        StampPickerStyling(
            primaryColor, textColor, hintColor, customStampAcceptIconColor, customStampAcceptIconBackgroundColor, customStampAcceptIcon,
        )
    }

    init {
        addView(
            createComposeView(context) {
                // Takes the system back press on both screens. The layout never switches screens
                // itself; that is left to the listener.
                BackHandler { listener.onBack() }
                if (isCustomStampCreatorOpen) {
                    // With no customStampAnnotation, the creator falls back to the grid's first
                    // custom item, or to null if there is none.
                    CustomStampCreatorComposable(
                        title = stringResource(R.string.pspdf__create_stamp),
                        item = customStampAnnotation ?: items.firstOrNull { it.isCustomStamp },
                        onBackClick = listener::onBack,
                        onStampAccepted = { listener.onStampPicked(it, true) },
                        styling = styling,
                        modifier = Modifier.fillMaxSize(),
                    )
                } else {
                    // A custom item opens the creator in place. Any other item goes straight to
                    // the listener.
                    StampGridComposable(
                        title = stringResource(R.string.pspdf__stamps),
                        stampPickerItems = items,
                        onItemClick = { item ->
                            if (item.isCustomStamp) showCustomStampCreator() else listener.onStampPicked(item, false)
                        },
                        onBackClick = listener::onBack,
                        modifier = Modifier.fillMaxSize(),
                    )
                }
            },
        )
    }

    /** Full screen, the content keeps clear of the status bar that the dialog draws behind. */
    fun setFullscreen(fullscreen: Boolean) {
        // fitsSystemWindows makes this view pad itself by the window insets, and
        // requestApplyInsets asks for the insets to be dispatched again so the change applies.
        fitsSystemWindows = fullscreen
        requestApplyInsets()
    }

    fun showStampPicker() {
        isCustomStampCreatorOpen = false
    }

    fun showCustomStampCreator() {
        isCustomStampCreatorOpen = true
    }

    interface StampPickerLayoutListener {
        fun onBack()

        /**
         * isCustomCreatorOpen is true only for stamps accepted in the creator.
         */
        fun onStampPicked(stampType: StampPickerItem, isCustomCreatorOpen: Boolean)
    }

    /**
     * getDefaultItems puts CUSTOM first wherever it sits in the enum, so the grid's first item
     * always opens the creator.
     */
    companion object {
        /** The picker's style from the theme's `pspdf__stampPickerStyle`, else the default style; recycle it. */
        fun getStampPickerStyle(context: Context): TypedArray = context.theme.obtainStyledAttributes(
            null,
            R.styleable.pspdf__StampPicker,
            R.attr.pspdf__stampPickerStyle,
            R.style.PSPDFKit_StampPicker,
        )

        /** The stamps offered by default: the custom stamp that opens the creator, then the standard stamps. */
        fun getDefaultItems(context: Context): List<StampPickerItem> =
            (listOf(PredefinedStampType.CUSTOM) + PredefinedStampType.entries.filter { it != PredefinedStampType.CUSTOM })
                .map { StampPickerItem.fromPredefinedType(context, it).build() }
    }
}
