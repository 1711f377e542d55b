/*
 * Wraps Android string, plural and date formatting, so callers can pass an explicit locale for
 * number formatting or let the context's configuration decide.
 */
package com.pspdfkit.internal.utilities

import android.content.Context
import android.text.format.DateFormat
import androidx.annotation.PluralsRes
import androidx.annotation.StringRes
import java.util.Date
import java.util.Locale

/** The library's strings, and dates and times, in the user's language. */
object LocalizationUtils {
    /**
     * A plain resource lookup in the context's configuration.
     */
    @JvmStatic
    fun getString(context: Context, @StringRes id: Int): String = context.getString(id)

    /**
     * The string [id] with [args] put in; numbers are formatted for [locale], or for the context's
     * locale when it is null.
     */
    @JvmStatic
    fun getString(context: Context, @StringRes id: Int, locale: Locale?, vararg args: Any?): String =
        if (locale == null) context.getString(id, *args) else String.format(locale, context.getString(id), *args)

    /** The plural form of [id] for [quantity], with [args] put in as [getString] does. */
    @JvmStatic
    fun getQuantityString(context: Context, @PluralsRes id: Int, locale: Locale?, quantity: Int, vararg args: Any?): String =
        if (locale == null) {
            // quantity only selects the plural form; it is inserted into the text only if it is
            // also passed in args.
            context.resources.getQuantityString(id, quantity, *args)
        } else {
            // The template is fetched without arguments and then formatted with the given locale
            // instead.
            String.format(locale, context.resources.getQuantityString(id, quantity), *args)
        }

    /** Today's date in the user's date format. */
    @JvmStatic
    fun getLocalizedDate(context: Context): String = DateFormat.getDateFormat(context).format(Date())

    /** The time now in the user's time format (12 or 24 hours). */
    @JvmStatic
    fun getLocalizedTime(context: Context): String = DateFormat.getTimeFormat(context).format(Date())

    /** Today's date and the time now, as [getLocalizedDate] and [getLocalizedTime] give them. */
    @JvmStatic
    fun getLocalizedDateTime(context: Context): String {
        // One Date feeds both parts, so the date and the time describe the same instant even
        // across midnight.
        val now = Date()
        return DateFormat.getDateFormat(context).format(now) + " " + DateFormat.getTimeFormat(context).format(now)
    }
}
