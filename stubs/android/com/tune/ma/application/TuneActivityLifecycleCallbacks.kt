// Stand-in for local runs and tests, not the vendor's SDK: Tune's session tracking (see
// ../../Tune.kt). Nothing is measured, so each callback does nothing.
package com.tune.ma.application

import android.app.Activity
import android.app.Application
import android.os.Bundle

class TuneActivityLifecycleCallbacks : Application.ActivityLifecycleCallbacks {
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivityStarted(activity: Activity) {}

    override fun onActivityResumed(activity: Activity) {}

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {}
}
