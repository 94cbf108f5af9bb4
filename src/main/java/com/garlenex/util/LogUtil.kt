@file:JvmName("LogUtilExtensions")

package com.garlenex.util

import android.util.Log

/**
 * Tag-based logging for callers that name their own tag. Errors go through [LogUtilKt.logError],
 * which reports a throwable to Crashlytics.
 */
object LogUtil {

    fun logError(tag: String?, message: String?, t: Throwable? = null) = error(tag, message, t)

    fun error(tag: String?, message: String?, t: Throwable? = null) {
        Log.e(tag, message ?: "", t)
        if (t != null) LogUtilKt.logError(tag, message, t, true)
    }

    fun e(tag: String?, message: String?, t: Throwable? = null) = error(tag, message, t)

    fun log(tag: String?, message: String?, t: Throwable? = null) {
        Log.w(tag, message ?: "", t)
    }

    fun w(tag: String?, message: String?, t: Throwable? = null) = log(tag, message, t)

    fun debug(tag: String?, message: String?) {
        Log.d(tag, message ?: "")
    }

    fun d(tag: String?, message: String?) = debug(tag, message)

    fun v(tag: String?, message: String?) {
        Log.v(tag, message ?: "")
    }
}

/**
 * Kotlin form of [LogUtilKt.logError]: the receiver names the tag, and a throwable is reported
 * unless reportToCrashlytics is false.
 */
fun Any?.logError(logMessage: String?, t: Throwable? = null, reportToCrashlytics: Boolean = true) =
    LogUtilKt.logError(this, logMessage, t, reportToCrashlytics)

@JvmName("logErrorFor")
fun logError(receiver: Any?, logMessage: String?, t: Throwable? = null, reportToCrashlytics: Boolean = true) =
    LogUtilKt.logError(receiver, logMessage, t, reportToCrashlytics)

fun <T> ignoreValues(receiver: Any?, t: T) = LogUtilKt.ignoreValues(receiver, t)

@JvmName("ignoreValuesOf")
fun <T> Any?.ignoreValues(t: T) = LogUtilKt.ignoreValues(this, t)

fun Any?.logDebug(logMessage: String?) = LogUtilKt.logDebug(this, logMessage)

fun Any?.logInfo(logMessage: String?) = logInfo(this, logMessage)

@JvmName("logInfoFor")
fun logInfo(receiver: Any?, logMessage: String?) {
    Log.i(receiver?.javaClass?.simpleName, logMessage ?: "")
}
