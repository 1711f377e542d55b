/*
 * Collects stateless Android view helpers that convert between dp, sp and pixels, build and tint
 * drawables, and find the Activity or FragmentManager behind a Context or View. Each tinting path
 * ends in tintDrawable, which wraps the drawable through DrawableCompat and returns a drawable
 * that may be a new object, so callers set the result back on the view. The Activity lookups
 * unwrap ContextWrapper chains; getFragmentManager, requireFragmentManager and clearCurrentFocus
 * are built on them. Other helpers forward touches to a child view, run a ViewTreeObserver
 * listener once, and grow rectangles for touch targets or minimum sizes.
 */
package com.pspdfkit.internal.utilities

import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.ContextWrapper
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Point
import android.graphics.PorterDuff
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.InsetDrawable
import android.graphics.drawable.TransitionDrawable
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.AbsListView
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView

import androidx.appcompat.content.res.AppCompatResources
import androidx.core.graphics.drawable.DrawableCompat
import androidx.core.widget.TextViewCompat
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager

import com.pspdfkit.R
import com.pspdfkit.utils.PdfLog
import com.pspdfkit.utils.Size

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import kotlin.math.pow

internal object ViewUtils {
    /**
     * Used only by clearCurrentFocus when it logs an ignored exception.
     */
    private const val LOG_TAG = "PSPDF.ViewUtils"

    /**
     * The rect that should react to touches will be increased by this number of dp.
     */
    private const val TOUCH_RECT_SIZE_INCREASE_DP = 10

    /**
     * Adds a footer view to the list. When the footer should not fill the remaining space,
     * an empty filler view is added before it.
     */
    @JvmStatic
    fun addListViewFooter(listView: ListView, footerView: View, fillRemaining: Boolean) {
        // The filler has zero height and is added as selectable. The real footer is selectable
        // only when fillRemaining is true.
        if (!fillRemaining) {
            val fillerView = View(listView.context)
            fillerView.layoutParams = AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0)
            listView.addFooterView(fillerView, null, true)
        }
        listView.addFooterView(footerView, null, fillRemaining)
    }

    @JvmStatic
    fun getViewShadowDrawable(orientation: GradientDrawable.Orientation): GradientDrawable {
        // The gradient starts at grey with alpha 70 of 255 and fades along the orientation to 0,
        // which is fully transparent.
        val shadowColor = Color.argb(70, 80, 80, 80)
        return GradientDrawable(orientation, intArrayOf(shadowColor, 0))
    }

    @JvmStatic
    fun tintView(view: View, tintColor: Int) {
        // A view without a background fails here, because tintDrawable takes a non-null Drawable.
        val drawable = view.background
        val tintedDrawable = tintDrawable(drawable, tintColor)
        // Wrapping may return a different object, so the tinted result has to be set back as the
        // background.
        view.background = tintedDrawable
    }

    @JvmStatic
    fun getDrawable(context: Context?, backgroundRes: Int): Drawable? {
        // Resource id 0 means no drawable. It returns null before the context is read, so a null
        // context is allowed only here; otherwise context!! throws.
        if (backgroundRes == 0) {
            return null
        }
        val d = AppCompatResources.getDrawable(context!!, backgroundRes) ?: return null
        // mutate keeps a later tint from changing other drawables that share the same cached
        // state. wrap prepares the drawable for DrawableCompat tinting.
        return DrawableCompat.wrap(d.mutate())
    }

    @JvmStatic
    fun setRoundedCornersBackground(view: View, color: Int, cornerRadii: FloatArray) {
        val gd = GradientDrawable()
        gd.shape = GradientDrawable.RECTANGLE
        // GradientDrawable expects eight values here, an x and a y radius for each corner,
        // starting top-left and going clockwise.
        gd.cornerRadii = cornerRadii
        gd.setColor(color)
        view.background = gd
    }

    @JvmStatic
    fun animateBackgroundChange(view: View, background: Drawable, durationMs: Int) {
        var previousDrawable = view.background
        // TransitionDrawable needs two layers, so a missing background becomes transparent and the
        // new background fades in from nothing.
        if (previousDrawable == null) {
            val colorDrawable = ColorDrawable()
            colorDrawable.color = Color.TRANSPARENT
            previousDrawable = colorDrawable
        }
        val transitionDrawable = TransitionDrawable(arrayOf(previousDrawable, background))
        transitionDrawable.startTransition(durationMs)
        view.background = transitionDrawable
    }

    @JvmStatic
    fun setLayoutDirectionLtr(v: View) {
        v.layoutDirection = View.LAYOUT_DIRECTION_LTR
    }

    @JvmStatic
    fun isInView(view: View, e: MotionEvent): Boolean {
        val x = e.x
        val y = e.y
        // The event's x and y are compared with left, top, right and bottom, which are in the
        // parent's coordinates. The event must therefore come from the parent. Right and bottom
        // are excluded: with left 0 and right 100, x = 100 is outside.
        return x >= view.left && x < view.right && y >= view.top && y < view.bottom
    }

    @JvmStatic
    fun dpToPx(ctx: Context, dp: Int): Int {
        // toInt truncates: 3 dp at density 1.5 gives 4.5, which becomes 4 px.
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            dp.toFloat(),
            ctx.resources.displayMetrics
        ).toInt()
    }

    @JvmStatic
    fun dpToPx(ctx: Context, dp: Float): Float {
        return dpToPx(ctx.resources.displayMetrics, dp)
    }

    @JvmStatic
    fun ensureTouchableRect(ctx: Context, rect: RectF): Rect {
        // At density 2 the increase is 20 px. RectF(10.2, 5.7, 30.1, 20.0) rounds out to (10, 5,
        // 31, 20) and grows to (-10, -15, 51, 40).
        val sizeIncrease = dpToPx(ctx, TOUCH_RECT_SIZE_INCREASE_DP)
        val touchRect = Rect()
        rect.roundOut(touchRect)
        touchRect.left -= sizeIncrease
        touchRect.right += sizeIncrease
        touchRect.top -= sizeIncrease
        touchRect.bottom += sizeIncrease
        return touchRect
    }

    @JvmStatic
    fun isLayoutDirectionRtl(context: Context?): Boolean {
        if (context != null) {
            // A null context counts as left-to-right.
            return context.resources.configuration.layoutDirection == View.LAYOUT_DIRECTION_RTL
        }
        return false
    }

    @JvmStatic
    fun getFragmentManager(context: Context): FragmentManager? {
        // Returns null both when no Activity is found and when the Activity is not a
        // FragmentActivity.
        val activity = getActivity(context)
        if (activity is FragmentActivity) {
            return activity.supportFragmentManager
        }
        return null
    }

    @JvmStatic
    fun getActivity(context: Context): Activity? {
        var context = context
        // Activity is itself a ContextWrapper, so it is checked inside the loop. A chain that ends
        // in a context that is not a wrapper, without reaching an Activity, returns null.
        while (context is ContextWrapper) {
            if (context is Activity) {
                return context
            }
            context = context.baseContext
        }
        return null
    }

    @JvmStatic
    fun dispatchTouchToChildView(view: View, ev: MotionEvent): Boolean {
        // A detached view has no parent to stop intercepting, so the touch is reported as not
        // handled.
        if (view.parent == null) {
            return false
        }
        if (ev.actionMasked == MotionEvent.ACTION_DOWN) {
            // The parent's disallow request lasts for the rest of the gesture, so asking on the
            // down event is enough.
            view.parent.requestDisallowInterceptTouchEvent(true)
        }
        val deltaX = -view.left.toFloat()
        val deltaY = -view.top.toFloat()
        // Shifts the event from parent coordinates into the view's own coordinates. Only left and
        // top are used, not translation or scroll.
        ev.offsetLocation(deltaX, deltaY)
        val dispatchResult = view.dispatchTouchEvent(ev)
        // The shift is undone so the caller sees the event unchanged after dispatch.
        ev.offsetLocation(-deltaX, -deltaY)
        return dispatchResult
    }

    @JvmStatic
    fun runOnceOnPreDraw(view: View, listener: ViewTreeObserver.OnPreDrawListener) {
        view.viewTreeObserver.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
            override fun onPreDraw(): Boolean {
                // The listener removes itself before delegating, so it runs once even if the
                // delegate causes another draw. The delegate's return value decides whether this
                // frame is drawn.
                view.viewTreeObserver.removeOnPreDrawListener(this)
                return listener.onPreDraw()
            }
        })
    }

    @JvmStatic
    fun runOnceOnGlobalLayout(view: View, listener: ViewTreeObserver.OnGlobalLayoutListener) {
        view.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // The listener removes itself first, so later layout passes do not call the
                // delegate again.
                view.viewTreeObserver.removeOnGlobalLayoutListener(this)
                listener.onGlobalLayout()
            }
        })
    }

    @JvmStatic
    fun setAlertDialogBackground(dialog: Dialog, color: Int, cornerRadius: Float) {
        // Just set the background colors and shape
        val window = dialog.window
            ?: return
        // The same inset on all four sides leaves a transparent margin around the rounded
        // background inside the window.
        val inset = dialog.context.resources.getDimensionPixelOffset(R.dimen.pspdf__alert_dialog_inset)
        val backgroundDrawable = GradientDrawable()
        backgroundDrawable.setColor(color)
        backgroundDrawable.shape = GradientDrawable.RECTANGLE
        backgroundDrawable.cornerRadius = cornerRadius
        window.setBackgroundDrawable(
            InsetDrawable(backgroundDrawable, inset, inset, inset, inset)
        )
    }

    fun pxToDp(px: Float, context: Context): Float {
        // Divides by densityDpi / 160. At 480 dpi the factor is 3, so 30 px is 10 dp.
        return px / (context.resources.displayMetrics.densityDpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT)
    }

    fun pxToSp(px: Float, context: Context): Float {
        // scaledDensity includes the user's font scale, so the same px gives fewer sp with larger
        // system fonts.
        return px / context.resources.displayMetrics.scaledDensity
    }

    @JvmStatic
    fun spToPx(context: Context, sp: Float): Int {
        // Truncates like the Int dpToPx overload.
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_SP,
            sp,
            context.resources.displayMetrics
        ).toInt()
    }

    @JvmStatic
    fun getDrawable(context: Context?, backgroundRes: Int, tintColor: Int): Drawable? {
        if (backgroundRes == 0) {
            return null
        }
        val d = AppCompatResources.getDrawable(context!!, backgroundRes) ?: return null
        // Unlike the two-argument overload, this one also tints the mutated drawable.
        return tintDrawable(d.mutate(), tintColor)
    }

    @JvmStatic
    fun tintDrawable(drawable: Drawable, tintColor: Int): Drawable {
        // Callers must use the returned drawable, because wrap may return a new object rather than
        // the argument.
        val d = DrawableCompat.wrap(drawable)
        DrawableCompat.setTint(d, tintColor)
        return d
    }

    fun dpToPx(displayMetrics: DisplayMetrics, dp: Float): Float {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics)
    }

    /**
     * Tint the compound drawables of the view.
     *
     * @param tintColor the color.
     */
    @JvmStatic
    fun tintCompoundDrawablesWithIntrinsicBounds(textView: TextView, tintColor: Int) {
        // The array is in relative order: start, top, end, bottom, at indices 0 to 3. Null slots
        // are kept as they are.
        val compoundDrawables = TextViewCompat.getCompoundDrawablesRelative(textView)
        for (i in compoundDrawables.indices) {
            val drawable = compoundDrawables[i]
            if (drawable != null) {
                compoundDrawables[i] = tintDrawable(drawable, tintColor)
            }
        }
        // Each drawable is set back with its intrinsic size as bounds, because wrapping may have
        // created new objects.
        TextViewCompat.setCompoundDrawablesRelativeWithIntrinsicBounds(
            textView,
            compoundDrawables[0],
            compoundDrawables[1],
            compoundDrawables[2],
            compoundDrawables[3]
        )
    }

    /**
     * Ensure that the given rectangle has at least the specified minimum size.
     *
     * @param rect           The rectangle whose size is to be changed.
     * @param minimumSize The minimum size to be ensured.
     */
    @JvmStatic
    fun ensureMinimumSize(rect: RectF, minimumSize: Size) {
        // Set width if its width is too small.
        // Center existing value.
        var sizeDiff = minimumSize.width - rect.width()
        // Width 10 with a minimum of 30 gives a difference of 20, so left moves by -10 and right
        // by +10, keeping the center. Rectangles that are already large enough are unchanged.
        if (sizeDiff > 0.0f) {
            rect.left -= sizeDiff / 2.0f
            rect.right += sizeDiff / 2.0f
        }

        // Set height if its height is too small.
        // Center existing value.
        sizeDiff = minimumSize.height - rect.height()
        if (sizeDiff > 0.0f) {
            rect.top -= sizeDiff / 2.0f
            rect.bottom += sizeDiff / 2.0f
        }
    }

    /**
     * Check if the view has been moved or dragged within a certain threshold.
     */
    @JvmStatic
    fun slopThresholdHit(c: Context, ax: Int, ay: Int, bx: Int, by: Int): Boolean {
        // The slop is the platform's touch slop in pixels for this device.
        val threshold = ViewConfiguration.get(c).scaledTouchSlop

        // Euclidean distance.
        val distance = Math.sqrt((by - ay).toDouble().pow(2.0) + (bx - ax).toDouble().pow(2.0))
        // The comparison is strict. With a slop of 8, a move of (3, 4) has distance 5 and returns
        // false.
        return distance > threshold
    }

    @JvmStatic
    fun slopThresholdHit(c: Context, a: Point, b: Point): Boolean {
        return slopThresholdHit(c, a.x, a.y, b.x, b.y)
    }

    @JvmStatic
    fun tintDrawable(drawable: Drawable, tintList: ColorStateList): Drawable {
        val d = DrawableCompat.wrap(drawable)
        // The tint list picks its color from the drawable's current state, such as pressed or
        // disabled.
        DrawableCompat.setTintList(d, tintList)
        return d
    }

    fun tintViewDrawable(view: ImageView, tintColor: Int) {
        // An ImageView with no drawable fails here, because tintDrawable takes a non-null
        // Drawable.
        val drawable = view.drawable
        val tintedDrawable = tintDrawable(drawable, tintColor)
        view.setImageDrawable(tintedDrawable)
    }

    fun setPadding(view: View, context: Context, paddingRes: Int) {
        // getDimensionPixelOffset truncates the dimension to whole pixels. All four sides get the
        // same value.
        val padding = context.resources.getDimensionPixelOffset(paddingRes)
        view.setPadding(padding, padding, padding, padding)
    }

    /**
     * Each read creates a fresh, unstarted ValueAnimator and returns its duration.
     */
    @JvmStatic
    @get:SuppressLint("Recycle")
    val defaultValueAnimatorDuration: Long
        /**
         * Returns the default value animation duration on the current system.
         *
         * @return value animation duration for default settings
         */
        get() = ValueAnimator().duration

    @JvmStatic
    fun tintDrawable(drawable: Drawable, tintColor: Int, tintMode: PorterDuff.Mode): Drawable {
        // The mode decides how the tint blends with the drawable's pixels; it is applied to the
        // wrapped drawable returned by the tint call.
        val icon = tintDrawable(drawable, tintColor)
        DrawableCompat.setTintMode(icon, tintMode)
        return icon
    }

    /**
     * Tries to find an activity from the passed view.
     *
     * @param view The view for which you want to retrieve the activity.
     * @return The activity.
     * @throws IllegalStateException If we can't detect an activity.
     */
    @JvmStatic
    fun getActivity(view: View): Activity {
        // Walks the wrapper chain like the Context overload, but throws instead of returning null.
        var context = view.context
        while (context is ContextWrapper) {
            if (context is Activity) {
                return context
            }
            context = context.baseContext
        }
        throw IllegalStateException("Can't retrieve activity from view context.")
    }

    /**
     * Tries to find a fragment manager from a view context.
     *
     * @param view The view for which you want to retrieve the fragment manager.
     * @return The fragment manager.
     * @throws IllegalStateException If the fragment manager can't be retrieved.
     */
    fun requireFragmentManager(view: View): FragmentManager {
        val context = view.context
        // Uses the Context overload, which may return null; both null and a non-FragmentActivity
        // lead to the exception.
        val activity = getActivity(context)
        if (activity is FragmentActivity) {
            return activity.supportFragmentManager
        }
        throw IllegalStateException("Can't retrieve fragment manager from view context.")
    }

    /**
     * Tries to clear focus from the parent Activity of the view.
     *
     * @param view The view from which you want to clear focus.
     */
    suspend fun clearCurrentFocus(view: View): Boolean {
        // Focus is read and cleared on the main thread, and the calling coroutine suspends until
        // that finishes.
        return withContext(Dispatchers.Main) {
            try {
                // getActivity(view) throws IllegalStateException when no Activity is found. The
                // catch below logs this and the result becomes false.
                val currentFocused = getActivity(view).currentFocus
                currentFocused?.let {
                    it.clearFocus()
                    // Returns true only when some view had focus and it was cleared. With no
                    // focused view, execution falls through to false.
                    return@withContext true
                }
            } catch (e: Exception) {
                PdfLog.i(LOG_TAG, "Awaiting for safe closing failed and the exception was ignored.")
            }

            return@withContext false
        }
    }
}
