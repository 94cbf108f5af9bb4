package com.garlenex

import android.net.ConnectivityManager
import android.net.NetworkInfo
import com.garlenex.testing.TestServer
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.util.ReflectionHelpers

/**
 * Robolectric starts this in place of the manifest's GoldstarApplication (its name with "Test" in
 * front): the app's LOCAL setting points at the replacement server before the app's own startup
 * runs, as a device would be set up before the app is opened. Each test is a fresh start of the
 * app: the singletons that an earlier test's app made (one test JVM runs many apps) are dropped,
 * as a new process would not have them.
 */
class TestGoldstarApplication : GoldstarApplication() {
    override fun onCreate() {
        forgetSingletons()
        // the app's own process, as a device names it (WorkManager runs work only in that process)
        applicationInfo.processName = getProcessName()
        TestServer.pointAppAt(this)
        connectWifi()
        bindAnalyticsService()
        super.onCreate()
    }

    /** A device's network has a type name; the analytics tracker reads it for every event it records. */
    private fun connectWifi() {
        val wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI")
        org.robolectric.Shadows.shadowOf(getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(wifi)
    }

    /**
     * The analytics library runs its service in the app's own process and binds to it; Robolectric
     * hands a bound service's binder over only when told which one it is.
     */
    private fun bindAnalyticsService() {
        val component = android.content.ComponentName(this, com.google.android.gms.measurement.AppMeasurementService::class.java)
        val service = org.robolectric.Robolectric.setupService(com.google.android.gms.measurement.AppMeasurementService::class.java)
        org.robolectric.Shadows.shadowOf(this).setComponentNameAndServiceForBindService(component, service.onBind(android.content.Intent("com.google.android.gms.measurement.START").setComponent(component)))
    }

    private fun forgetSingletons() {
        listOf(
            "com.garlenex.repository.Repository", "com.garlenex.repository.RepositoryPreferences",
            "com.garlenex.api.GoldstarApi", "com.garlenex.api.ApiPreferences", "com.garlenex.api.HttpClient",
            "com.garlenex.api.sift.SiftApi", "com.garlenex.database.Database",
            "com.garlenex.database.DatabasePreferences", "com.garlenex.util.Preferences",
            "com.garlenex.analytics.Analytics", "com.garlenex.analytics.SnowplowUtil"
        ).forEach { name ->
            val type = Class.forName(name)
            val holder = listOf(type) + listOfNotNull(type.declaredClasses.firstOrNull { it.simpleName == "Companion" })
            holder.firstNotNullOfOrNull { c -> runCatching { c.getDeclaredField("instance") }.getOrNull() }
                ?.apply { isAccessible = true }?.set(null, null)
        }
        // WorkManager keeps its instance and its constraint trackers (bound to the earlier app) in static fields too,
        // and the analytics tracker its thread pool (which an earlier app's sending loop may still hold)
        listOf(com.snowplowanalytics.snowplow.tracker.Executor::class.java to "executor",
                androidx.work.impl.WorkManagerImpl::class.java to "sDefaultInstance",
                androidx.work.impl.WorkManagerImpl::class.java to "sDelegatedInstance",
                androidx.work.impl.constraints.trackers.Trackers::class.java to "sInstance").forEach { (type, field) ->
            type.getDeclaredField(field).apply { isAccessible = true }.set(null, null)
        }
    }
}
