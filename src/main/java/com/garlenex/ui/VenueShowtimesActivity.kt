/*
 * Shows a list of venue show infos passed in as a parcelable list extra; tapping a row opens
 * DetailActivity for that show's event link. On API 21 and up, window transitions are set before
 * the base onCreate. The list is then named as the shared element "venueShowtimes" and treated as
 * one transition group. On a fresh launch the list is filled from the intent. On recreation it is
 * filled from the saved-state map through restoreState.
 */
package com.garlenex.ui

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import androidx.core.view.ViewCompat
import androidx.core.view.ViewGroupCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import android.transition.AutoTransition
import android.transition.ChangeBounds
import com.garlenex.R
import com.garlenex.analytics
import com.garlenex.analytics.Analytics
import com.garlenex.model.rest.bean.VenueShowInfo
import com.garlenex.ui.adapter.VenueShowtimeAdapter
import com.garlenex.util.LogUtil
import com.garlenex.util.addAllIfNotNull
import com.garlenex.util.applyDefaults
import com.garlenex.util.isSw600Dp

class VenueShowtimesActivity : GoldstarBaseActivity(R.layout.activity_venue_showtimes) {

    private val recyclerView: RecyclerView? get() = findViewById(R.id.recyclerView)

    private val showInfosStateKey = "showInfos"
    /**
     * This same list object is handed to VenueShowtimeAdapter, and it is filled before the adapter
     * is created.
     */
    private val showInfos = ArrayList<VenueShowInfo>()

    override fun restoreState(map: Map<String, Any?>) {
        super.restoreState(map)
        try {
            // Restores only into an empty list, so restored items are not appended twice.
            if (showInfos.isEmpty()) {
                @Suppress("UNCHECKED_CAST")
                showInfos.addAllIfNotNull(map[showInfosStateKey] as? ArrayList<VenueShowInfo>)
            }
        } catch (e: Exception) {
            LogUtil.logError(TAG, "Error restoring instance state", e)
        }
    }

    override fun saveState(): MutableMap<String, Any?> {
        return super.saveState().apply {
            put(showInfosStateKey, showInfos)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The android.transition classes and these Window properties need API 21, so older devices
        // open the screen without these transitions.
        if (Build.VERSION.SDK_INT >= 21) {
            window.sharedElementEnterTransition = ChangeBounds()
            window.enterTransition = AutoTransition().applyDefaults()
        }

        super.onCreate(savedInstanceState)

        analytics.trackScreenView(this, Analytics.venueShowtimesScreen)

        recyclerView?.let {
            // Gives the list the shared-element name "venueShowtimes". Marking it as a transition
            // group makes the whole list move as one unit during activity transitions.
            ViewCompat.setTransitionName(it, "venueShowtimes")
            ViewGroupCompat.setTransitionGroup(it, true)
        }

        // Only a fresh launch reads the intent. Clearing first and then adding a null extra leaves
        // an empty list.
        if (savedInstanceState == null) {
            showInfos.clear()
            showInfos.addAllIfNotNull(intent.getParcelableArrayListExtra<VenueShowInfo>(extraKey))
        }

        // Tells the view that adapter changes do not change its own size.
        recyclerView?.setHasFixedSize(true)

        with(DividerItemDecoration(this, LinearLayoutManager.VERTICAL)) {
            recyclerView?.addItemDecoration(this)
        }

        recyclerView?.layoutManager = LinearLayoutManager(this)
        // A row opens its show's event in the detail host.
        recyclerView?.adapter = VenueShowtimeAdapter(showInfos) {
            startActivity(DetailActivity.Builder(this).selfLink(it.eventLink).build())
        }

        if (isSw600Dp(this)) {
            hideToolbar()
        } else {
            setupToolbar(true, getString(R.string.title_show_times))
        }
    }

    class Builder(context: Context) {

        private val intent = Intent(context, VenueShowtimesActivity::class.java)

        fun withShowtimes(showtimes: List<VenueShowInfo>): Builder {
            // Copied into an ArrayList because putParcelableArrayListExtra takes an ArrayList; the
            // copy is what onCreate later reads.
            intent.putParcelableArrayListExtra(extraKey, ArrayList(showtimes))
            return this
        }

        fun build(): Intent {
            return intent
        }
    }

    companion object {
        /**
         * The extra key is this value, so the list travels under "showtimes".
         */
        private var screenName = "showtimes"
        private val extraKey: String
            get() = screenName
    }
}
