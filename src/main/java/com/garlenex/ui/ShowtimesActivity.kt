/*
 * Lists an event's showtimes passed in the launching intent, one row per show, each with a button
 * that opens checkout for that show. onCreate tints the status bar from an optional accent color
 * resource, reads the Show list, sets up the RecyclerView and builds ShowInfo rows in
 * populateShowInfos. The showtimes and the showInfos derived from them are saved and restored
 * through the base activity's state map. Builder writes the extras under EXTRA_SHOWTIMES and
 * ACCENT_KEY, and onCreate reads them back.
 */
package com.garlenex.ui

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import androidx.annotation.ColorRes
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garlenex.R
import com.garlenex.analytics
import com.garlenex.analytics.Analytics
import com.garlenex.model.rest.bean.Show
import com.garlenex.model.rest.bean.ShowInfo
import com.garlenex.ui.adapter.ShowtimeAdapter
import com.garlenex.ui.checkout.CheckoutActivity
import com.garlenex.util.BitmapUtil
import com.garlenex.util.DateUtil
import com.garlenex.util.LogUtil
import com.garlenex.util.addAllIfNotNull
import com.garlenex.util.isSw600Dp

class ShowtimesActivity : GoldstarBaseActivity(R.layout.activity_showtimes) {

    private val showInfosKey = "showInfos"
    private val showtimesStateKey = "showtimes"

    private val showInfos = arrayListOf<ShowInfo>()
    private var showtimes = arrayListOf<Show>()

    /**
     * Each list is filled from the saved map only while it is empty, so a restore over existing
     * data does not duplicate it; failures are logged.
     */
    override fun restoreState(savedInstanceState: Map<String, Any?>) {
        super.restoreState(savedInstanceState)
        try {
            @Suppress("UNCHECKED_CAST")
            if (showInfos.isEmpty()) showInfos.addAllIfNotNull(savedInstanceState[showInfosKey] as? ArrayList<ShowInfo>)
            @Suppress("UNCHECKED_CAST")
            if (showtimes.isEmpty()) showtimes.addAllIfNotNull(savedInstanceState[showtimesStateKey] as? ArrayList<Show>)
        } catch (e: Exception) {
            LogUtil.e(TAG, "Error restoring instance state", e)
        }
    }

    override fun saveState(): MutableMap<String, Any?> {
        return super.saveState().apply {
            put(showInfosKey, showInfos)
            put(showtimesStateKey, showtimes)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A value of -1 means no accent. Otherwise the value is a color resource id, resolved with
        // getColor, and its darkened shade colors the status bar on API 21+ when the sw600dp
        // layout is not in use.
        if (intent.getIntExtra(ACCENT_KEY, -1) != -1) {
            val accentColor = getColor(intent.getIntExtra(ACCENT_KEY, -1))
            if (Build.VERSION.SDK_INT >= 21 && !isSw600Dp(this)) {
                window.statusBarColor = BitmapUtil.darken(accentColor)
            }
        }

        analytics.trackScreenView(this, Analytics.eventDetailsShowsScreen)

        // Replaces the showtimes list object with the list from the intent extra.
        showtimes = intent.getParcelableArrayListExtra(EXTRA_SHOWTIMES)

        findViewById<RecyclerView>(R.id.recyclerView)?.setHasFixedSize(true)
        findViewById<RecyclerView>(R.id.recyclerView)?.layoutManager = LinearLayoutManager(this@ShowtimesActivity)

        if (!isSw600Dp(this)) {
            setupToolbar(true, getString(R.string.title_show_times))
            // Without an accent, phones get a white status bar; the accented case is handled
            // above.
            if (Build.VERSION.SDK_INT >= 21 && intent.getIntExtra(ACCENT_KEY, -1) == -1) {
                window.statusBarColor = getColor(R.color.white)
            }
        } else {
            hideToolbar()
        }

        populateShowInfos()
        loadData()
    }

    private fun populateShowInfos() {
        try {
            // Rebuilt from showtimes on each call, so running this again does not duplicate rows.
            showInfos.clear()
            // For example, a sold-out show with time note "8pm" gives the formatted date, the
            // sold-out text in parentheses, then "8pm". A null time note is dropped by
            // listOfNotNull and leaves no trailing space.
            showtimes.forEach {
                // The row title is the formatted date, with the sold-out text in parentheses
                // appended when the show is sold out.
                // The row's one text line carries the title, then the time note.
                showInfos.add(ShowInfo(it, null).copy(dateAndTime = listOfNotNull(if (it.soldOut) DateUtil.formatDate(it.date) + " (" + getString(R.string.sold_out) + ")" else DateUtil.formatDate(it.date), it.timeNote).joinToString(" ")))
            }

            // A row's buy button opens the checkout of its show.
            findViewById<RecyclerView>(R.id.recyclerView)?.adapter = ShowtimeAdapter(showInfos) {
                // The clicked item's showLink is handed to CheckoutActivity's builder.
                startActivity(CheckoutActivity.Builder(this).setShowHref(it.showLink).build())
            }

            showContent()
        } catch (e: Exception) {
            // Any exception while building rows or the adapter is logged, and showContent is then
            // skipped.
            LogUtil.e(TAG, "Error parsing JSON", e)
        }
    }

    override fun recordSiftPageView(props: Map<String, String>?) {
        // Recorded only when shows exist, with the first show's eventId as event_id; the props
        // passed in are not used.
        if (!showtimes.isEmpty()) {
            super.recordSiftPageView(mapOf("event_id" to showtimes[0].eventId.toString()))
        }
    }

    class Builder(context: Context) {
        private val intent = Intent(context, ShowtimesActivity::class.java)

        fun build(): Intent = intent

        fun setShowtimes(showtimes: List<Show>): Builder {
            // Copied into an ArrayList because the parcelable list extra takes one.
            intent.putParcelableArrayListExtra(EXTRA_SHOWTIMES, ArrayList(showtimes))
            return this
        }

        /**
         * Takes a color resource id, not a color value; onCreate resolves it with getColor.
         */
        fun setAccentColor(@ColorRes color: Int): Builder {
            intent.putExtra(ACCENT_KEY, color)
            return this
        }
    }

    companion object {
        var EXTRA_SHOWTIMES = "showtimes"
            private set
        var ACCENT_KEY = "accent"
            private set
    }
}
