/*
 * Connects to a Custom Tabs browser service and chooses which installed browser package opens
 * custom tabs. On connect the client is stored, warmed up and reported to the callback, and a
 * session is created through the lazy session getter; on disconnect only the client is dropped.
 * CustomTabsHelper.resolvePackageName keeps only browsers that both handle web VIEW intents and
 * expose the Custom Tabs service, and caches its pick. openCustomTab pins the launch to that pick,
 * or passes the URI to a caller-supplied fallback when there is none.
 */
package com.garlenex.service

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import androidx.browser.customtabs.CustomTabsClient
import androidx.browser.customtabs.CustomTabsIntent
import androidx.browser.customtabs.CustomTabsServiceConnection
import androidx.browser.customtabs.CustomTabsSession
import com.garlenex.util.LogUtil

class CustomTabsService : CustomTabsServiceConnection() {
    /**
     * Optional listener; when null, connect and disconnect events simply go unreported.
     */
    var connectionCallback: ConnectionCallback? = null

    private var client: CustomTabsClient? = null
    /**
     * Created on first read from the connected client; while client is null the read returns null
     * and the next read tries again, and a created session stays cached, even after a disconnect.
     */
    var session: CustomTabsSession? = null
        get() {
            if (field == null) {
                field = client?.newSession(null)
            }
            return field
        }
        private set

    /**
     * Warmup runs before the callback, so onConnected fires before the session exists; a callback
     * that reads session still creates it through the getter.
     */
    override fun onCustomTabsServiceConnected(name: ComponentName, client: CustomTabsClient) {
        this.client = client
        this.client?.warmup(0)
        connectionCallback?.onConnected()
        // reading the property creates the session right away
        session
    }

    override fun onServiceDisconnected(name: ComponentName?) {
        client = null
        connectionCallback?.onDisconnected()
    }

    interface ConnectionCallback {
        fun onConnected()

        fun onDisconnected()
    }

    /**
     * The private constructor leaves the companion functions as the only way in.
     */
    class CustomTabsHelper private constructor() {

        companion object {
            private val TAG: String = CustomTabsHelper::class.java.simpleName

            /**
             * Process-wide cache of the chosen package; only a non-null pick short-circuits later
             * calls, so a null outcome is recomputed on every call.
             */
            private var cachedPackage: String? = null

            private val keepAliveExtra = "android.support.customtabs.extra.KEEP_ALIVE"

            val chromePackage = "com.android.chrome"

            val chromeBetaPackage = "com.chrome.beta"

            val chromeDevPackage = "com.chrome.dev"

            val chromeCanaryPackage = "com.chrome.canary"

            val chromeStablePackage = "com.google.android.apps.chrome"

            fun resolvePackageName(context: Context): String? {
                if (cachedPackage != null) {
                    return cachedPackage
                }

                // Get default VIEW intent handler that can view a web url.
                val pm = context.packageManager
                val activityIntent = Intent(Intent.ACTION_VIEW, Uri.parse("http://www.example.com"))
                val defaultViewHandlerInfo = pm.resolveActivity(activityIntent, 0)
                val defaultViewHandlerPackageName: String? = defaultViewHandlerInfo?.activityInfo?.packageName

                // Get all apps that can handle VIEW intents.
                val resolvedActivityList = pm.queryIntentActivities(activityIntent, 0)
                val packagesSupportingCustomTabs = ArrayList<String>()
                for (info in resolvedActivityList) {
                    val serviceIntent = Intent()
                    serviceIntent.action = "android.support.customtabs.action.CustomTabsService"
                    serviceIntent.setPackage(info.activityInfo.packageName)
                    // A VIEW handler counts only if the same package also resolves the Custom Tabs
                    // service action.
                    if (pm.resolveService(serviceIntent, 0) != null) {
                        packagesSupportingCustomTabs.add(info.activityInfo.packageName)
                    }
                }

                // Now packagesSupportingCustomTabs contains all apps that can handle both VIEW intents
                // and service calls.
                when {
                    // Order matters: a single candidate wins outright; with two candidates, say
                    // the default browser and chromeCanaryPackage, the default wins if it is one
                    // of them and no app has specialized handlers, otherwise canary beats dev,
                    // beta, chromePackage and chromeStablePackage; if nothing matches,
                    // cachedPackage stays null.
                    packagesSupportingCustomTabs.isEmpty() -> cachedPackage = null
                    packagesSupportingCustomTabs.size == 1 -> cachedPackage = packagesSupportingCustomTabs[0]
                    !defaultViewHandlerPackageName.isNullOrEmpty() && !hasSpecializedHandlers(context, activityIntent) && packagesSupportingCustomTabs.contains(defaultViewHandlerPackageName) -> cachedPackage = defaultViewHandlerPackageName
                    packagesSupportingCustomTabs.contains(chromeCanaryPackage) -> cachedPackage = chromeCanaryPackage
                    packagesSupportingCustomTabs.contains(chromeDevPackage) -> cachedPackage = chromeDevPackage
                    packagesSupportingCustomTabs.contains(chromeBetaPackage) -> cachedPackage = chromeBetaPackage
                    packagesSupportingCustomTabs.contains(chromePackage) -> cachedPackage = chromePackage
                    packagesSupportingCustomTabs.contains(chromeStablePackage) -> cachedPackage = chromeStablePackage
                }

                return cachedPackage
            }

            /**
             * True as soon as one handler, resolved together with its filter, names both a data
             * authority and a data path and has activityInfo; a RuntimeException from the package
             * manager is logged and yields false.
             */
            private fun hasSpecializedHandlers(context: Context, intent: Intent): Boolean {
                var result = false
                try {
                    val handlers = context.packageManager.queryIntentActivities(
                            intent,
                            PackageManager.GET_RESOLVED_FILTER)
                    if (handlers != null && !handlers.isEmpty()) {
                        for (resolveInfo in handlers) {
                            val filter = resolveInfo.filter
                            // With a null filter both comparisons are false, so that entry is not
                            // skipped here.
                            if (filter?.countDataAuthorities() == 0 || filter?.countDataPaths() == 0) {
                                continue
                            }
                            if (resolveInfo.activityInfo == null) {
                                continue
                            }
                            result = true
                            break
                        }
                    }
                } catch (e: RuntimeException) {
                    LogUtil.logError(TAG, "Runtime exception while getting specialized handlers", e)
                }

                return result
            }
        }
    }

    companion object {
        fun openCustomTab(activity: Activity, customTabsIntent: CustomTabsIntent, uri: Uri,
                fallback: (Activity, Uri) -> Unit) {
            val packageName = CustomTabsHelper.resolvePackageName(activity)

            if (packageName != null) {
                val intent = customTabsIntent.intent
                // Setting the package restricts the launch to the resolved browser, so no other
                // handler is picked.
                intent.setPackage(packageName)

                customTabsIntent.launchUrl(activity, uri)
            } else {
                // No package supports Custom Tabs, so the caller decides how to show the URI.
                fallback(activity, uri)
            }
        }
    }

}
