/*
 * Shows a stamp picker in a dialog fragment. Its items, custom stamp, page index, touch point and
 * creator-open flag live in a view model scoped to the activity, so they outlive any one dialog
 * instance. onCreateDialog gets the view model, fills in the default stamps when it has none, and
 * starts collectors that push its state into the layout. setupDialog then builds the layout, and
 * onStart sizes the window. Picks from the layout are stored in the view model and then passed to
 * the listener set by show or restore. Every public property goes through viewmodel, so
 * onCreateDialog must have run first.
 */
package com.pspdfkit.internal.ui.dialog.stamps

import android.annotation.SuppressLint
import android.app.Dialog
import android.graphics.PointF
import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.view.WindowManager
import androidx.appcompat.app.AppCompatDialogFragment
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.pspdfkit.R
import com.pspdfkit.annotations.stamps.StampPickerItem
import com.pspdfkit.internal.utilities.ViewUtils
import kotlinx.coroutines.launch

class StampPickerDialog : AppCompatDialogFragment() {
    /**
     * Null until setupDialog builds it. Outside code can read it but cannot replace it.
     */
    var stampPickerLayout: StampPickerLayout? = null
        private set

    private lateinit var viewmodel: StampPickerViewmodel

    /**
     * The last list collected from the view model. items falls back to it while there is no
     * layout.
     */
    private var stampPickerItems: List<StampPickerItem> = emptyList()

    /**
     * Held only in this field. A fragment recreated by the system starts without a listener until
     * restore is called.
     */
    private var listener: StampPickerDialogListener? = null

    /**
     * Falls back to the view model while no layout exists. show() creates the dialog at once, so
     * this and the properties below can be used as soon as it returns.
     */
    var customStamp: StampPickerItem?
        get() = stampPickerLayout?.customStampAnnotation ?: viewmodel.customStampAnnotation.value
        set(item) {
            viewmodel.updateCustomStampAnnotation(item)
        }

    /**
     * Example: a layout holding [A, custom, B] yields [A, B].
     */
    val items: List<StampPickerItem>
        get() {
            val items = stampPickerLayout?.items ?: stampPickerItems
            // Custom stamps are exposed separately through customStamp.
            return items.partition { it.isCustomStamp }.second
        }

    /**
     * Reads the page index from the view model's current value. Setting it goes through the view
     * model, so the stamp data collector runs again.
     */
    var pageIndex: Int
        get() = viewmodel.stampData.value.pageIndex
        set(i) {
            viewmodel.updatePageIndex(i)
        }

    var touchPoint: PointF?
        get() = viewmodel.stampData.value.touchPoint
        set(point) {
            viewmodel.updateTouchedPoint(point)
        }

    /**
     * Each flow is collected in its own child coroutine, so one collect that never returns does
     * not block the other. repeatOnLifecycle cancels both when the fragment drops below STARTED
     * and starts them again on the next start.
     */
    private fun observeViewModel() {
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                launch {
                    viewmodel.stampData.collect { data ->
                        stampPickerItems = data.items
                        // The layout may not exist yet. In that case only the stored list is
                        // updated, and setupDialog or items read it later.
                        stampPickerLayout?.items = data.items
                    }
                }
                launch {
                    // Null values are skipped, so clearing the custom stamp in the view model
                    // leaves the layout's current custom stamp in place.
                    viewmodel.customStampAnnotation.collect { item ->
                        if (item != null) {
                            stampPickerLayout?.customStampAnnotation = item
                        }
                    }
                }
            }
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The view model is scoped to the activity, so pickers of the same activity share this
        // state.
        viewmodel = ViewModelProvider(requireActivity(), StampPickerViewmodel.Factory)[StampPickerViewmodel::class.java]
        // The activity's first picker fills the view model with the default stamps.
        if (viewmodel.stampData.value.items.isEmpty()) {
            viewmodel.updateStampData(viewmodel.stampData.value.copy(items = StampPickerLayout.getDefaultItems(requireContext())))
        }
        // Collection starts before setupDialog has built the layout.
        observeViewModel()
        // Set before super.onCreateDialog so the new dialog uses this style.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.PSPDFKit_Dialog_Light_Panel_Dim)
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.setCancelable(true)
        return dialog
    }

    override fun onStart() {
        super.onStart()

        // Setup the desired dialog size based on the style and screen size.
        dialog?.let { dialog ->
            if (dialog.window == null) {
                // This returns from onStart itself, so a dialog without a window is left unsized.
                return
            }
            val stampPickerStyle = StampPickerLayout.getStampPickerStyle(requireContext())
            // Uses the styled value, or else the default dp converted to pixels.
            val maxHeight = stampPickerStyle.getDimensionPixelSize(
                R.styleable.pspdf__StampPicker_pspdf__maxHeight,
                ViewUtils.dpToPx(requireContext(), DEFAULT_MAX_HEIGHT_DP)
            )
            val maxWidth = stampPickerStyle.getDimensionPixelSize(
                R.styleable.pspdf__StampPicker_pspdf__maxWidth,
                ViewUtils.dpToPx(requireContext(), DEFAULT_MAX_WIDTH_DP)
            )
            // The attributes are read first because the TypedArray must not be used after recycle.
            stampPickerStyle.recycle()

            val screenWidth = resources.displayMetrics.widthPixels
            val screenHeight = resources.displayMetrics.heightPixels
            // Example: at density 2 the default width is 960 px. A 720 px wide screen is narrower,
            // so both dimensions become MATCH_PARENT. On a 1200×800 screen with the default 1120
            // px height, the width stays 960 and only the height fills the screen.
            val fullscreen = screenWidth < maxWidth
            val useFullscreenHeight = fullscreen || screenHeight < maxHeight

            // Show the dialog at the proper size.
            dialog.window?.setLayout(
                if (fullscreen) ViewGroup.LayoutParams.MATCH_PARENT else maxWidth,
                if (useFullscreenHeight) ViewGroup.LayoutParams.MATCH_PARENT else maxHeight
            )
            dialog.window?.setGravity(Gravity.CENTER)

            // Let the dialog draw behind a translucent status bar.
            dialog.window?.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)

            dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)

            // Notify the layout about the current fullscreen state.
            stampPickerLayout?.setFullscreen(fullscreen)
        }
    }

    @SuppressLint("RestrictedApi")
    override fun setupDialog(dialog: Dialog, style: Int) {
        super.setupDialog(dialog, style)
        // The creator-open flag from the view model lets a rebuilt dialog reopen on the same
        // screen.
        stampPickerLayout = StampPickerLayout(
            requireContext(),
            viewmodel.stampData.value.isCustomCreatorOpen,
            object : StampPickerLayout.StampPickerLayoutListener {
                // Back first closes the custom stamp creator. It dismisses the dialog only from
                // the picker screen.
                override fun onBack() {
                    stampPickerLayout?.let { layout ->
                        if (layout.isCustomStampCreatorOpen) {
                            layout.showStampPicker()
                        } else {
                            dismiss()
                        }
                    }
                }
                override fun onStampPicked(stampType: StampPickerItem, isCustomCreatorOpen: Boolean) {
                    // The flag is stored before the listener runs, so a dialog rebuilt later
                    // reopens on the screen the user picked from.
                    viewmodel.updateStampCreatorOpen(isCustomCreatorOpen)
                    listener?.onStampPicked(stampType, isCustomCreatorOpen)
                }
            }
        )
        dialog.setContentView(stampPickerLayout!!)
    }

    /**
     * Does nothing and returns null if the layout has not been built yet.
     */
    fun showCustomStampCreator() = stampPickerLayout?.showCustomStampCreator()

    companion object {
        private const val DEFAULT_MAX_HEIGHT_DP = 560
        private const val DEFAULT_MAX_WIDTH_DP = 480

        /**
         * Tag used by the dialog fragment that is retrieved through
         * [FragmentManager.findFragmentByTag].
         */
        const val FRAGMENT_TAG = "com.pspdfkit.ui.dialog.stamps.StampPickerDialog.FRAGMENT_TAG"

        // Reuses the fragment already under FRAGMENT_TAG, so each manager shows at most one
        // picker.
        private fun getInstance(manager: FragmentManager): StampPickerDialog {
            return findFragment(manager) ?: StampPickerDialog().apply {
                arguments = Bundle()
            }
        }

        @JvmStatic
        fun findFragment(manager: FragmentManager): StampPickerDialog? {
            return manager.findFragmentByTag(FRAGMENT_TAG) as StampPickerDialog?
        }

        @JvmStatic
        fun restore(manager: FragmentManager, listener: StampPickerDialogListener): StampPickerDialog? {
            val stampPickerDialog = findFragment(manager)

            stampPickerDialog?.listener = listener
            return stampPickerDialog
        }

        @JvmStatic
        fun show(manager: FragmentManager, listener: StampPickerDialogListener): StampPickerDialog {
            val stampPickerDialog = getInstance(manager).also {
                it.listener = listener
            }

            // An instance that is already added only gets its listener replaced. A new one is added
            // at once, so that the caller can set its page and point right away.
            if (!stampPickerDialog.isAdded) {
                stampPickerDialog.showNow(manager, FRAGMENT_TAG)
            }
            return stampPickerDialog
        }
    }

    /**
     * Gets the picked item together with whether the custom stamp creator was open when it was
     * picked.
     */
    interface StampPickerDialogListener {
        fun onStampPicked(stampType: StampPickerItem, isCustomCreatorOpen: Boolean)
    }
}
