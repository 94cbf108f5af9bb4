package com.garlenex.util

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.browser.customtabs.CustomTabsIntent
import com.garlenex.R
import com.google.android.material.snackbar.Snackbar

object GeneralUtil {

    /**
     * CLEAR_TASK takes effect only together with NEW_TASK, making the started activity the task's
     * root. Returns null for a null intent.
     */
    fun addDefaultFlags(
            intent: Intent?
    ) = intent?.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
            or Intent.FLAG_ACTIVITY_NEW_TASK
            or Intent.FLAG_ACTIVITY_SINGLE_TOP
            or Intent.FLAG_ACTIVITY_CLEAR_TASK)

    /**
     * Tries a Custom Tab first, then any ACTION_VIEW handler, then a Snackbar. A null activity or
     * URL does nothing.
     */
    fun openUrlInCustomTab(activity: Activity?, url: String?) {
        activity ?: return
        url ?: return
        CustomTabsIntent.Builder()
            .setShowTitle(true)
            .setToolbarColor(activity.getThemeColor(R.attr.colorPrimary))
            .enableUrlBarHiding()
            .build()
            .run {
                Uri.parse(url).let { defaultUri ->
                    try {
                        // Throws, for example ActivityNotFoundException, when no browser can
                        // handle the tab.
                        launchUrl(activity, defaultUri)
                    } catch (e: Exception) {
                        logError("Error opening custom chrome tabs", e)
                        Intent(Intent.ACTION_VIEW, defaultUri).let {
                            try {
                                activity.startActivity(it)
                            } catch (e: Throwable) {
                                logError("Error opening web browser", e)
                                // The Snackbar is skipped if there is no root content view.
                                activity.rootContentView?.let {
                                    Snackbar.make(
                                        it,
                                        R.string.error_web_browser,
                                        Snackbar.LENGTH_LONG
                                    )
                                        .show()
                                }
                            }
                        }
                    }
                }
            }
    }
}
