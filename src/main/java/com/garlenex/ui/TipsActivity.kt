package com.garlenex.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.LinearLayoutManager
import com.garlenex.R
import com.garlenex.analytics.Analytics
import com.garlenex.model.rest.bean.Tip
import com.garlenex.ui.adapter.TipAdapter
import com.garlenex.util.LogUtil
import com.garlenex.util.safeAddAll
import com.garlenex.util.shouldSupportV7Toolbar
import com.garlenex.util.showErrorAlert
import com.malinskiy.superrecyclerview.OnMoreListener
import kotlinx.android.synthetic.main.activity_tips.*

class TipsActivity : GoldstarBaseActivity(), OnMoreListener {

    @LayoutRes
    override fun getLayoutResId() = R.layout.activity_tips

    private val tipsStateKey = "tips"
    private val nextLinkStateKey = "getMoreLink"
    private var nextLink: String? = null
    private val tips = ArrayList<Tip>()

    override fun restoreInstanceState(map: Map<String, Any?>) {
        super.restoreInstanceState(map)
        try {
            // Fills from saved state only when empty, so restored tips are never added twice.
            if (tips.isEmpty()) {
                @Suppress("UNCHECKED_CAST")
                tips.safeAddAll(map[tipsStateKey] as? ArrayList<Tip>)
            }
            nextLink = map[nextLinkStateKey] as? String
        } catch (e: Exception) {
            LogUtil.logError(TAG, "Error restoring instance state", e)
        }
    }

    override fun saveInstanceState(): MutableMap<String, Any?> {
        return super.saveInstanceState().apply {
            put(tipsStateKey, tips)
            put(nextLinkStateKey, nextLink)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        analytics.trackScreen(this, Analytics.SCREEN_TIPS)
        if (shouldSupportV7Toolbar) {
            hideToolbar()
        } else {
            setupToolbar(true, getString(R.string.title_tips))
        }
        recyclerView?.setLayoutManager(LinearLayoutManager(this))
        // Registers this activity for paging, with 5 as the threshold passed to the more listener.
        recyclerView?.setupMoreListener(this, 5)
        // In test mode no extra is passed, so a fixed tips URL is used instead.
        val url = if (isTestAllScreensMode) "https://tickets.example/venues/38/tips" else intent.getStringExtra(extraKey)
        // A non-empty list means tips were restored, so they are shown again without a reload.
        if (tips.isEmpty()) {
            loadTips(url)
        } else {
            recyclerView?.setAdapter(TipAdapter(tips))
        }
    }

    override fun onMoreAsked(overallItemsCount: Int, itemsBeforeMore: Int, maxLastPage: Int) {
        // With no next link there are no further pages, so nothing is loaded and recyclerView.e()
        // is called instead.
        nextLink?.let {
            loadTips(it)
        } ?: recyclerView?.e()
    }

    private fun loadTips(url: String) {
        api.getTips(url)
                .onSuccess({
                    recyclerView?.e()
                    // Each page is appended. The response's nextLink replaces the old one, and
                    // null ends paging.
                    it?.tips?.let { tips.addAll(it) }
                    // The adapter is created for the first page. Later pages reuse it and only
                    // notify.
                    if (recyclerView?.adapter == null) {
                        recyclerView?.setAdapter(TipAdapter(tips))
                    } else {
                        recyclerView?.adapter?.notifyDataSetChanged()
                    }
                    nextLink = it?.nextLink
                })
                .onError({
                    LogUtil.logError(TAG, "Error getting tips", it)
                    this@TipsActivity.showErrorAlert(it, "Error getting tips, try again later", true)
                })
                .start(this)
    }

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
        private var screenName = "tips"
        /**
         * The key is the screen name "tips". Builder and onCreate share it.
         */
        private val extraKey: String
            get() = screenName
    }

}
