/*
 * Shows an event's reviews as a scrolling list that loads them ten at a time from the repository
 * and asks for the next page when the user scrolls to the bottom. onCreate reads the reviews link
 * from the intent, hooks the scroll listener and fetches the current page. fetchPage calls the
 * repository through async, and each response adds ReviewView rows through addReviewViews. The
 * fields page, nextPage, fetching and hasMore are shared by the scroll listener, loadNextPage and
 * fetchPage. They are saved and restored with the review list through the base activity's state
 * map, under the string keys below.
 */
package com.garlenex.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import com.garlenex.R
import com.garlenex.analytics
import com.garlenex.analytics.Analytics
import com.garlenex.model.rest.bean.Review
import com.garlenex.repository
import com.garlenex.ui.custom.CustomScrollView
import com.garlenex.ui.custom.ReviewView
import com.garlenex.util.LogUtil
import com.garlenex.util.addAllIfNotNull
import com.garlenex.util.async
import com.garlenex.util.isSw600Dp
import com.garlenex.util.showErrorAlert

class ReviewsActivity : GoldstarBaseActivity(R.layout.activity_reviews) {

    /**
     * Reviews asked for in each request. A page shorter than this marks the end of the list, and
     * addReviewViews treats this many rows as the point where a trailing progress bar is present.
     */
    val pageSize = 10

    private val linkKey = "reviewLink"
    private val reviewsKey = "reviews"
    private val pageKey = "page"
    private val nextPageKey = "nextPage"
    private val fetchingKey = "isFetching"
    private val hasMoreKey = "hasMore"

    private var link = ""
    private val reviews = arrayListOf<Review>()
    private var page = 1
    /**
     * Advanced only by a non-empty later page, so a failed fetch leaves it unchanged and the same
     * page is asked for again.
     */
    private var nextPage = 2
    /**
     * True while a request is in flight. loadNextPage refuses to start another, so bottom-scroll
     * events during a fetch are dropped.
     */
    private var fetching = false
    private var hasMore = true

    /**
     * Each value falls back to the current field when it is absent or of another type. The saved
     * list is added only into an empty list, so restored reviews are not doubled. An exception is
     * logged, and fields not yet read keep their values.
     */
    override fun restoreState(savedInstanceState: Map<String, Any?>) {
        super.restoreState(savedInstanceState)
        try {
            link = savedInstanceState[linkKey] as? String ?: link
            if (reviews.isEmpty()) {
                @Suppress("UNCHECKED_CAST")
                reviews.addAllIfNotNull(savedInstanceState[reviewsKey] as? ArrayList<Review>)
            }
            page = savedInstanceState[pageKey] as? Int ?: page
            nextPage = savedInstanceState[nextPageKey] as? Int ?: nextPage
            fetching = savedInstanceState[fetchingKey] as? Boolean ?: fetching
            hasMore = savedInstanceState[hasMoreKey] as? Boolean ?: hasMore
        } catch (e: Exception) {
            LogUtil.e(TAG, "Error restoring instance state", e)
        }
    }

    override fun saveState(): MutableMap<String, Any?> {
        return super.saveState().apply {
            put(linkKey, link)
            put(reviewsKey, reviews)
            put(pageKey, page)
            put(nextPageKey, nextPage)
            put(fetchingKey, fetching)
            put(hasMoreKey, hasMore)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        analytics.trackScreenView(this, Analytics.eventDetailsReviewsScreen)

        if (isSw600Dp(this)) {
            hideToolbar()
        } else {
            setupToolbar(true, getString(R.string.title_reviews))
        }

        // In test-all-screens mode a fixed reviews link is used instead of the extra set by
        // Builder.setHref.
        link = if (isTestAllScreensMode) {
            "https://www.events.example/events/los-angeles-ca/los-angeles-clippers-premier-seating-and-suites-tickets/reviews"
        } else {
            intent.getStringExtra(EXTRA_HREF)
        }

        // Load the next page once the content is scrolled to its bottom
        findViewById<CustomScrollView>(R.id.scrollView)?.setScrollViewListener { scrollView, _, _, _, _ ->
            val contentView = scrollView.getChildAt(scrollView.childCount - 1)
            // Distance between the bottom of the visible area and the bottom of the last child,
            // less its top offset. For example, content bottom 2000, top 0, height 800 and scrollY
            // 1200 give 0, which asks for the next page.
            val diff = (contentView.bottom - (scrollView.height + scrollView.scrollY)) - contentView.top

            if (diff == 0) loadNextPage()
        }

        // Fetches the restored page, or 1 on a fresh start; only page 1 takes the replacing branch
        // of fetchPage.
        fetchPage(page)
    }

    private fun fetchPage(pageNumber: Int) {
        fetching = true

        async(this) {
                    // Appends the page number and page size to the link; for example, page 2 gives
                    // link?page=2&per_page=10.
                    val it = repository.getReviews("$link?page=$pageNumber&per_page=$pageSize")
                    // The first page replaces the list only when the response has reviews. A null
                    // response keeps whatever list was restored and renders it.
                    if (pageNumber == 1) {
                        it?.reviews?.let {
                            reviews.clear()
                            reviews.addAll(it)
                        }

                        if (reviews.isEmpty()) {
                            hasMore = false
                        } else {
                            // Fewer than ten reviews, for example 7, means no second page exists,
                            // so addReviewViews adds no progress bar.
                            if (reviews.size < pageSize) hasMore = false
                            addReviewViews(reviews)
                        }
                    } else {
                        val count = it?.reviews?.size ?: 0
                        if (count == 0) {
                            hasMore = false
                        } else {
                            if (count < pageSize) hasMore = false
                            // For example, page 2 returning 10 reviews moves nextPage to 3 and
                            // keeps hasMore true.
                            nextPage++

                            it?.reviews?.let {
                                reviews.addAll(it)
                                addReviewViews(it)
                            }
                        }
                    }

                    fetching = false
                }
                .onError {
                    fetching = false
                    showErrorAlert(it, getString(R.string.error_review_not_found), true)
                }
    }

    private fun loadNextPage() {
        if (!hasMore || fetching) return

        fetchPage(nextPage)
    }

    private fun addReviewViews(reviews: List<Review>) {
        // Drop the trailing progress indicator before appending more reviews
        val count = findViewById<LinearLayout>(R.id.reviewsLayout)?.childCount ?: 0
        // Once at least a page of rows exists, the last child is taken to be the progress bar from
        // the previous call, and it is removed before new rows go in.
        if (count >= pageSize) {
            findViewById<LinearLayout>(R.id.reviewsLayout)?.removeViewAt(findViewById<LinearLayout>(R.id.reviewsLayout)!!.childCount - 1)
        }

        for (i in 0 until reviews.count()) {
            findViewById<LinearLayout>(R.id.reviewsLayout)?.addView(ReviewView(this@ReviewsActivity, false).apply {
                bind(reviews[i])
            })
        }

        // A progress bar is appended at the end only while more pages may follow.
        if (hasMore) {
            findViewById<LinearLayout>(R.id.reviewsLayout)?.addView(ProgressBar(this@ReviewsActivity).apply {
                layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            })
        }
    }

    /**
     * Builds the launching intent; setHref supplies the link that onCreate reads.
     */
    class Builder(context: Context) {
        private val intent = Intent(context, ReviewsActivity::class.java)

        fun build(): Intent = intent

        fun setHref(href: String?): Builder {
            intent.putExtra(EXTRA_HREF, href)
            return this
        }
    }

    companion object {
        private var EXTRA_HREF = "href"
    }
}
