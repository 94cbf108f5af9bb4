/*
 * Logs a failed APK status check as a warning, tagged with LocalUpdateUtil's class name.
 */
package com.garlenex.helper

import com.garlenex.util.LogUtil

internal object ApkStatusErrorLogger : (Throwable?) -> Unit {
    override fun invoke(error: Throwable?) {
        val tag = LocalUpdateUtil.javaClass.simpleName
        LogUtil.w(tag, "Error checking APK status", error)
    }
}
