// Stands in for the native engine's JavaScript runtime (part of the engine): runs a form field's script with the Rhino
// JavaScript engine (org.mozilla:rhino), with the AF* format functions of PDF forms that field scripts call
// (AFNumber_Keystroke, AFDate_Keystroke(Ex), AFTime_Keystroke(Ex)) written below in JavaScript.
package com.pspdfkit.internal.jni

import org.mozilla.javascript.Context
import org.mozilla.javascript.ScriptableObject

internal object NativeJavaScript {

    /** A keystroke event: [change] replaces `value[selStart, selEnd)`; [willCommit] when the whole [value] is committed. */
    data class KeystrokeEvent(
        val value: String,
        val change: String,
        val selStart: Int,
        val selEnd: Int,
        val willCommit: Boolean,
        val rc: Boolean = true,
    ) {
        /** The field's value after the event. */
        val newValue: String
            get() = if (willCommit) value else value.substring(0, selStart) + change + value.substring(selEnd)
    }

    /** Runs [script] with `event` set from [event]; throws the script's error. */
    fun runKeystroke(script: String, event: KeystrokeEvent): KeystrokeEvent = withContext { cx ->
        // A fresh scope per run: the AF* functions read the global `event`.
        val scope = cx.initSafeStandardObjects()
        // Unlike a runtime of the JavaScript API for PDF forms, which defines objects such as
        // `app` and `util` for field scripts, this scope holds only JavaScript's standard objects,
        // the AF* functions below and `event`, so a script that uses `app` or `util` throws a
        // ReferenceError here.
        cx.evaluateString(scope, AF_LIBRARY, "AFLibrary", 1, null)
        val jsEvent = cx.newObject(scope)
        ScriptableObject.putProperty(jsEvent, "value", event.value)
        ScriptableObject.putProperty(jsEvent, "change", event.change)
        ScriptableObject.putProperty(jsEvent, "selStart", event.selStart)
        ScriptableObject.putProperty(jsEvent, "selEnd", event.selEnd)
        ScriptableObject.putProperty(jsEvent, "willCommit", event.willCommit)
        ScriptableObject.putProperty(jsEvent, "rc", true)
        ScriptableObject.putProperty(scope, "event", jsEvent)
        cx.evaluateString(scope, script, "keystroke", 1, null)
        fun get(name: String) = ScriptableObject.getProperty(jsEvent, name)
        KeystrokeEvent(
            value = Context.toString(get("value")),
            change = Context.toString(get("change")),
            selStart = Context.toNumber(get("selStart")).toInt().coerceIn(0, event.value.length),
            selEnd = Context.toNumber(get("selEnd")).toInt().coerceIn(0, event.value.length),
            willCommit = event.willCommit,
            rc = Context.toBoolean(get("rc")),
        ).let { if (it.selEnd < it.selStart) it.copy(selEnd = it.selStart) else it }
    }

    private fun <T> withContext(block: (Context) -> T): T {
        val cx = Context.enter()
        try {
            // Interpreted, as generated classes can't be loaded on Android.
            cx.setInterpretedMode(true)
            return block(cx)
        } finally {
            Context.exit()
        }
    }

    private const val AF_LIBRARY = """
var AFDateFormats = ["m/d", "m/d/yy", "mm/dd/yy", "mm/yy", "d-mmm", "d-mmm-yy", "dd-mmm-yy", "yy-mm-dd", "mmm-yy",
    "mmmm-yy", "mmm d, yyyy", "mmmm d, yyyy", "m/d/yy h:MM tt", "m/d/yy HH:MM"];
var AFTimeFormats = ["HH:MM", "h:MM tt", "HH:MM:ss", "h:MM:ss tt"];
var AFMonths = ["jan", "feb", "mar", "apr", "may", "jun", "jul", "aug", "sep", "oct", "nov", "dec"];

/* The value the keystroke would give: the change put in place of the selection; the value itself on commit. */
function AFMergeChange(event) {
    if (event.willCommit) return String(event.value);
    var value = String(event.value);
    return value.substring(0, event.selStart) + event.change + value.substring(event.selEnd);
}

/* Digits with one decimal separator ('.' for sepStyle 0 and 1, ',' for 2 and 3) and a leading sign; on commit at
   least one digit. */
function AFNumber_Keystroke(nDec, sepStyle, negStyle, currStyle, strCurrency, bCurrencyPrepend) {
    var value = AFMergeChange(event);
    if (value == "") return;
    var dec = sepStyle > 1 ? "," : "\\.";
    var pattern = event.willCommit ? "^[+-]?(\\d+(" + dec + "\\d*)?|" + dec + "\\d+)$" : "^[+-]?\\d*(" + dec + "\\d*)?$";
    if (!new RegExp(pattern).test(value)) event.rc = false;
}

/* The date (or time) in value read with format, or null where value does not match it or names no such date. */
function AFParseDateEx(value, format) {
    var tokens = String(format).match(/yyyy|yy|mmmm|mmm|mm|m|dd|d|HH|H|hh|h|MM|M|ss|s|tt|t|[^A-Za-z]+|[A-Za-z]/g) || [];
    var pattern = "";
    var fields = [];
    for (var i = 0; i < tokens.length; i++) {
        var t = tokens[i];
        if (t == "yyyy") pattern += "(\\d{4})";
        else if (t == "yy") pattern += "(\\d{2})";
        else if (t == "mmmm" || t == "mmm") pattern += "([A-Za-z]+)";
        else if (t == "tt" || t == "t") pattern += "([AaPp][Mm]?)";
        else if (/^(mm?|dd?|HH?|hh?|MM?|ss?)$/.test(t)) pattern += "(\\d{1,2})";
        else if (/^[^A-Za-z]+$/.test(t)) { pattern += "\\s*[\\/\\-.,:]?\\s*"; continue; }
        else { pattern += t; continue; }
        fields.push(t);
    }
    var match = new RegExp("^\\s*" + pattern + "\\s*$").exec(String(value));
    if (!match) return null;
    var now = new Date();
    var year = now.getFullYear(), month = 1, day = 1, hours = 0, minutes = 0, seconds = 0, twelve = false, pm = false;
    for (var j = 0; j < fields.length; j++) {
        var f = fields[j], v = match[j + 1], n = parseInt(v, 10);
        if (f == "yyyy") year = n;
        else if (f == "yy") year = n < 50 ? 2000 + n : 1900 + n;
        else if (f == "mmmm" || f == "mmm") {
            month = AFMonths.indexOf(v.substring(0, 3).toLowerCase()) + 1;
            if (month == 0) return null;
        }
        else if (f == "mm" || f == "m") month = n;
        else if (f == "dd" || f == "d") day = n;
        else if (f == "HH" || f == "H") hours = n;
        else if (f == "hh" || f == "h") { hours = n; twelve = true; }
        else if (f == "MM" || f == "M") minutes = n;
        else if (f == "ss" || f == "s") seconds = n;
        else pm = v.charAt(0).toLowerCase() == "p";
    }
    if (twelve && (hours < 1 || hours > 12)) return null;
    if (twelve) hours = hours % 12 + (pm ? 12 : 0);
    var daysInMonth = new Date(year, month, 0).getDate();
    if (month < 1 || month > 12 || day < 1 || day > daysInMonth || hours > 23 || minutes > 59 || seconds > 59) return null;
    return new Date(year, month - 1, day, hours, minutes, seconds);
}

/* While typing only the characters of dates and times; on commit a value that is a date in cFormat. */
function AFDate_KeystrokeEx(cFormat) {
    if (event.willCommit) {
        if (event.value != "" && AFParseDateEx(event.value, cFormat) == null) event.rc = false;
    } else if (!/^[A-Za-z0-9\s\/\-.,:]*$/.test(AFMergeChange(event))) {
        event.rc = false;
    }
}

function AFDate_Keystroke(nFormat) { AFDate_KeystrokeEx(AFDateFormats[nFormat]); }

function AFTime_KeystrokeEx(cFormat) { AFDate_KeystrokeEx(cFormat); }

function AFTime_Keystroke(ptf) { AFDate_KeystrokeEx(AFTimeFormats[ptf]); }
"""
}
