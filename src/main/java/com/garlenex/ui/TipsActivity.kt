/*
 * Shows a paged list of venue tips fetched from a URL taken from the intent extra, or from a fixed
 * URL in all-screens test mode. Each page is loaded in an async block. The page is appended to the
 * tips list, and a fresh copy of that list is submitted to a TipAdapter. The next-page link from
 * each response is kept, so the recycler view's more-listener can load the following page or hide
 * its progress indicator when there is none. The tips and the link are put into the base class's
 * saved-state map and taken back from it, so a recreated screen can redraw without refetching.
 */
package com.garlenex.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.garlenex.R
import com.garlenex.analytics
import com.garlenex.analytics.Analytics
import com.garlenex.model.rest.bean.Tip
import com.garlenex.repository
import com.garlenex.ui.adapter.TipAdapter
import com.garlenex.ui.custom.FixedRecyclerView
import com.garlenex.util.LogUtil
import com.garlenex.util.addAllIfNotNull
import com.garlenex.util.async
import com.garlenex.util.isSw600Dp
import com.garlenex.util.showErrorAlert
import com.malinskiy.superrecyclerview.OnMoreListener

class TipsActivity : GoldstarBaseActivity(R.layout.activity_tips), OnMoreListener {

    private val recyclerView: FixedRecyclerView? get() = findViewById(R.id.recyclerView)

    private val tipsStateKey = "tips"
    private val nextLinkStateKey = "getMoreLink"
    /**
     * Next-page link from the last response. When it is null, onMoreAsked stops paging.
     */
    private var nextLink: String? = null
    /**
     * Holds every loaded page in order. The adapter only ever receives copies of this list.
     */
    private val tips = ArrayList<Tip>()

    override fun restoreState(map: Map<String, Any?>) {
        super.restoreState(map)
        try {
            // Restores only into an empty list, so tips that are already loaded are not
            // duplicated.
            if (tips.isEmpty()) {
                @Suppress("UNCHECKED_CAST")
                tips.addAllIfNotNull(map[tipsStateKey] as? ArrayList<Tip>)
            }
            // Always overwritten. A missing or non-String value gives null, which ends paging.
            nextLink = map[nextLinkStateKey] as? String
        } catch (e: Exception) {
            LogUtil.logError(TAG, "Error restoring instance state", e)
        }
    }

    override fun saveState(): MutableMap<String, Any?> {
        return super.saveState().apply {
            put(tipsStateKey, tips)
            put(nextLinkStateKey, nextLink)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        analytics.trackScreenView(this, Analytics.tipsScreen)
        // On sw600dp screens the toolbar is hidden; otherwise it shows the tips title with the up
        // flag set to true.
        if (isSw600Dp(this)) {
            hideToolbar()
        } else {
            setupToolbar(true, getString(R.string.venue_tips))
        }
        recyclerView?.setLayoutManager(LinearLayoutManager(this))
        // Registers onMoreAsked as the view's load-more callback, with 5 as the threshold passed
        // to it.
        recyclerView?.setupMoreListener(this, 5)
        // Test mode uses a fixed URL so the screen can open without extras. Otherwise the URL
        // comes from the extra that Builder.withUrl sets, and it may be null.
        val url = if (isTestAllScreensMode) "https://tickets.example/venues/38/tips" else intent.getStringExtra(extraKey)
        // After a restore, tips is non-empty, so no fetch is made and the adapter is rebuilt from
        // the restored list.
        if (tips.isEmpty()) {
            loadTips(url)
        } else {
            recyclerView?.setAdapter(TipAdapter(null).apply { submitList(ArrayList(tips)) })
        }
    }

    override fun onMoreAsked(overallItemsCount: Int, itemsBeforeMore: Int, maxLastPage: Int) {
        // With no next link there are no further pages, so nothing is loaded and the more-progress
        // indicator is hidden instead.
        nextLink?.let {
            loadTips(it)
        } ?: recyclerView?.hideMoreProgress()
    }

    private fun loadTips(url: String?) {
        async(this) {
                    // A null response adds nothing and sets nextLink to null, which ends paging.
                    val it = repository.getTips(url)
                    recyclerView?.hideMoreProgress()
                    it?.tips?.let { tips.addAll(it) }
                    // The first page creates the adapter. Later pages resubmit the whole
                    // accumulated list as a new copy, so the adapter never holds the list that is
                    // being mutated.
                    if (recyclerView?.adapter == null) {
                        recyclerView?.setAdapter(TipAdapter(null).apply { submitList(ArrayList(tips)) })
                    } else {
                        (recyclerView?.adapter as? TipAdapter)?.submitList(ArrayList(tips))
                    }
                    nextLink = it?.getNextLink()
                }
                .onError {
                    // On failure nextLink keeps its previous value, so a later onMoreAsked
                    // requests the same page again.
                    LogUtil.logError(TAG, "Error getting tips", it)
                    this@TipsActivity.showErrorAlert(it, "Error getting tips, try again later", true)
                }
    }

    /**
     * Builds the intent that opens this screen. The URL goes under extraKey, which is the key
     * onCreate reads.
     */
    class Builder(context: Context) {
        private val intent = Intent(context, TipsActivity::class.java)

        fun withUrl(url: String?): TipsActivity.Builder {
            intent.putExtra(TipsActivity.extraKey, url)
            return this
        }

        fun build(): Intent {
            return intent
        }
    }

    companion object {
        /**
         * The extra key is this value, so the URL travels under "tips".
         */
        private var screenName = "tips"
        private val extraKey: String
            get() = screenName
    }

}
