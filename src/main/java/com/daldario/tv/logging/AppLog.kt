/*
 * Logs to logcat like android.util.Log. Warnings and errors are also formatted as one line, with
 * the throwable's toString appended in parentheses, and passed to RemoteLogReporter; info lines
 * stay local.
 */
package com.daldario.tv.logging

import android.util.Log

/** android.util.Log, with warnings and errors also sent to the backend by RemoteLogReporter. */
object AppLog {
    fun i(tag: String, msg: String) {
        Log.i(tag, msg)
    }

    fun w(tag: String, msg: String, throwable: Throwable? = null) {
        Log.w(tag, msg, throwable)
        RemoteLogReporter.report("W/$tag: $msg" + (throwable?.let { " ($it)" } ?: ""))
    }

    fun e(tag: String, msg: String, throwable: Throwable? = null) {
        Log.e(tag, msg, throwable)
        RemoteLogReporter.report("E/$tag: $msg" + (throwable?.let { " ($it)" } ?: ""))
    }
}
