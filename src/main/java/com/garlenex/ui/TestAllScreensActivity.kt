/*
 * Lists this app's own activities, found by reading the package's declared activities and
 * filtering them by class name, and lets a user open any one of them or run through all of them in
 * turn. The "Test All" row sets a flag and an index, then launches each screen for a result. Each
 * returned result advances the index in onActivityResult until the list is exhausted. The index
 * and flag are saved in the Bundle and read back in onCreate, so a sequence survives recreation.
 * Launched screens get a boolean extra that they can read through isTestAllScreensMode.
 */
package com.garlenex.ui

import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ListView
import androidx.annotation.LayoutRes
import com.garlenex.R
import com.garlenex.util.LogUtil

class TestAllScreensActivity : GoldstarBaseActivity(), AdapterView.OnItemClickListener {
    @LayoutRes
    fun getLayoutResId() = R.layout.activity_test_all_screens

    /**
     * Looked up with findViewById on every access, so it is null until setContentView has run or
     * if the layout has no such id.
     */
    private val listview: ListView? get() = findViewById(R.id.listview)

    private val indexStateKey = "currentActivityIndex"
    private val testingStateKey = "isTestingAllActivities"
    /**
     * Position in activityNames of the screen being run. Position 0 is the "Test All" row, so a
     * sequence starts at 1.
     */
    private var activityIndex = 0
    private var testingAllActivities = false

    /**
     * Each value is read with a safe cast, so a missing or wrongly typed entry keeps the field's
     * current value. For example, a Bundle without the index key leaves activityIndex at 0.
     */
    private fun restoreInstanceState(map: Map<String, Any?>) {
        try {
            activityIndex = map[indexStateKey] as? Int ?: activityIndex
            testingAllActivities = map[testingStateKey] as? Boolean ?: testingAllActivities
        } catch (e: Exception) {
            LogUtil.logError(TAG, "Error restoring instance state", e)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // These are the same keys that restoreInstanceState reads, so a recreated activity can
        // carry on the sequence when the next result arrives.
        outState.putInt(indexStateKey, activityIndex)
        outState.putBoolean(testingStateKey, testingAllActivities)
    }

    private val activityNames = ArrayList<String>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutResId())
        // The whole Bundle is turned into a key-to-value map. Only the two keys used here are read
        // from it.
        savedInstanceState?.let { state -> restoreInstanceState(state.keySet().associateWith { state.get(it) }) }
        // Added before the real screens so that list position 0 is the "Test All" row, which is
        // the case onItemClick checks for.
        activityNames.add("Test All")
        val pi = packageManager.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES)
        // Keeps class names that contain "com.garlenex" and drops any that contain one of the
        // excluded substrings. The "Test" exclusion also removes this activity, so a sequence
        // never relaunches itself.
        val activities =
                pi.activities.filter({ info: ActivityInfo ->
                    info.name.contains(
                            "com.garlenex")
                            && !info.name.contains("DeepLinkActivity")
                            && !info.name.contains("Test")
                            && !info.name.contains("TwitterAuthorizeActivity")
                            && !info.name.contains("ShowtimesActivity")
                            && !info.name.contains("Interactive")
                            && !info.name.contains("Photo")
                })

        activityNames.addAll(activities.map { activityInfo -> activityInfo.name.toString() })

        // The adapter wraps the same list, so a clicked position is also a valid index into
        // activityNames for launchActivity.
        listview?.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, activityNames)
        listview?.onItemClickListener = this
    }

    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        // The first entry launches every listed screen in turn, each for a result
        if (position == 0) {
            testingAllActivities = true
            activityIndex = 1
            launchActivity(activityIndex, true)
        } else {
            // Clearing the flag stops any earlier sequence: onActivityResult then ignores results,
            // and a single screen is started without asking for one.
            testingAllActivities = false
            launchActivity(position)
        }
    }

    private fun launchActivity(index: Int, forResult: Boolean = false) {
        // The class name must belong to this package. The index must be below activityNames.size.
        val componentName = ComponentName(this, activityNames[index])
        val intent = Intent().apply {
            component = componentName
            putExtra("testAllScreensActivityTestMode", true)
        }

        if (forResult) {
            // Request code 1 is not checked in onActivityResult: any result that arrives while
            // testing advances the sequence.
            startActivityForResult(intent, 1)
        } else {
            startActivity(intent)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (testingAllActivities) {
            // For example, with "Test All" plus two screens (size 3), the first result moves the
            // index from 1 to 2 and launches the second screen. The next result makes it 3, which
            // equals the size, so testing ends.
            activityIndex++
            if (activityIndex < activityNames.size) {
                launchActivity(activityIndex, true)
            } else {
                testingAllActivities = false
            }
        }
    }

    companion object
}

/**
 * Returns false for a null activity, a null intent or an intent without the extra.
 */
val Activity?.isTestAllScreensMode get() = this?.intent?.getBooleanExtra("testAllScreensActivityTestMode", false) ?: false
