/*
 * Shows a detail screen where one buyer of a group purchase invites others to sit together at an
 * event. On first creation it fetches the purchase group for the slug in its arguments, then
 * setupView fills the header, stars, rating, prices, summary, friend list, one showtime row, venue
 * map and up to three reviews. When a restored group is present, the fetch is skipped.
 * purchaseGroups and purchaseIndex are the shared state: saveState and restoreState carry them
 * across recreation, and findLeaderIndex must set purchaseIndex before the inviter views read it.
 */
package com.garlenex.ui.fragment.detail

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RatingBar
import android.widget.RelativeLayout
import android.widget.TextView
import com.garlenex.R
import com.garlenex.analytics.Analytics
import com.garlenex.helper.initMapView
import com.garlenex.model.rest.bean.Purchase
import com.garlenex.model.rest.bean.Review
import com.garlenex.model.rest.response.PurchaseGroupsResponse
import com.garlenex.ui.DetailActivity
import com.garlenex.ui.ReviewsActivity
import com.garlenex.ui.checkout.CheckoutActivity
import com.garlenex.ui.custom.AppCompatCircleImageView
import com.garlenex.ui.custom.ExpandableTextView
import com.garlenex.ui.custom.FriendLayout
import com.garlenex.ui.custom.ReviewView
import com.garlenex.ui.custom.StarringView
import com.garlenex.ui.custom.VenueView
import com.garlenex.util.BitmapUtil
import com.garlenex.util.DateUtil
import com.garlenex.util.HtmlCompat
import com.garlenex.util.LogUtil
import com.garlenex.util.isNotNullOrEmpty
import com.garlenex.util.showAlert
import com.garlenex.util.strikeThrough
import kotlin.math.min

class SitWithFriendsFragment : DetailFragment() {

    /**
     * Map keys pairing saveState with restoreState; both methods must use the same strings.
     */
    private val purchaseGroupKey = "purchaseGroup"
    private val purchaseIndexKey = "purchaseIndex"
    /**
     * Stays null until a group is loaded or restored; onViewCreated uses that null to decide
     * whether to fetch.
     */
    private var purchaseGroups: PurchaseGroupsResponse? = null
    /**
     * Position in purchases of the purchase shown as the inviter; stays 0 when findLeaderIndex
     * finds no match.
     */
    private var purchaseIndex = 0

    override fun getLayoutResId(): Int = R.layout.fragment_sit_with_friends

    /**
     * A type mismatch makes as? yield null, so purchaseGroups becomes null (forcing a reload)
     * while purchaseIndex keeps its current value.
     */
    override fun restoreState(map: Map<String, Any?>) {
        super.restoreState(map)
        try {
            purchaseGroups = map[purchaseGroupKey] as? PurchaseGroupsResponse
            purchaseIndex = map[purchaseIndexKey] as? Int ?: purchaseIndex
        } catch (e: Exception) {
            LogUtil.e(TAG, "Error restoring instance state", e)
        }
    }

    override fun saveState(): MutableMap<String, Any?> {
        val state = super.saveState()
        state[purchaseGroupKey] = purchaseGroups
        state[purchaseIndexKey] = purchaseIndex
        return state
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        Analytics.trackScreen(fragmentHelper.analytics2, activity, Analytics.DETAIL)
        // The venue map gets savedInstanceState before either branch runs, so its own restored
        // state is applied on both paths.
        view.findViewById<VenueView>(R.id.venueView)?.map?.also { initMapView(it, savedInstanceState) }
        fragmentHelper.tintMenu(this, R.color.white)

        // A restored group is rendered without content animation; a fresh fetch animates through
        // setupView(true).
        if (purchaseGroups == null) {
            (activity as? DetailActivity)?.animateContent(false, false, null)
            loadPurchaseGroup()
        } else {
            setupView(false)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Map state is written into outState before the superclass saves its own.
        view?.findViewById<VenueView>(R.id.venueView)?.map?.onSaveInstanceState(outState)
        super.onSaveInstanceState(outState)
    }

    private fun loadPurchaseGroup() {
        // The slug comes from the argument that newInstance stored under bundleKey. The first
        // block stores the group and renders it; the second logs and shows an alert.
        fragmentHelper.repository2.loadPurchaseGroups(arguments?.getString(DetailActivity.bundleKey))
            .a {
                purchaseGroups = it
                setupView(true)
            }
            .b {
                LogUtil.e(TAG, "Error opening page", it)
                activity?.showAlert(it, "Error opening page, try agian later", true)
            }
            .a(this)
    }

    private fun setupView(doAnimateContent: Boolean) {
        // Must run before the inviter picture and name below, which index purchases with
        // purchaseIndex.
        findLeaderIndex()

        loadReviews()

        BitmapUtil.loadImage(
            view?.findViewById<AppCompatCircleImageView>(R.id.inviterPic),
            purchaseGroups?.purchases?.get(purchaseIndex)?.user?.profilePhotoUrl
        )
        view?.findViewById<TextView>(R.id.inviter)?.apply {
            text = HtmlCompat.fromHtml("<b>${purchaseGroups?.purchases?.get(purchaseIndex)?.firstName} " +
                    "${purchaseGroups?.purchases?.get(purchaseIndex)?.lastName}</b><br>wants to sit together " +
                    "at this event.")
        }
        if (purchaseGroups?.event?.imageUrl.isNotNullOrEmpty()) {
            (activity as? DetailActivity)?.loadHeroImage(purchaseGroups?.event?.imageUrl)
        }
        view?.findViewById<TextView>(R.id.eventTitle)?.apply {
            text = HtmlCompat.fromHtml(purchaseGroups?.event?.title)
        }
        (activity as? DetailActivity)?.setToolbarTitle(HtmlCompat.fromHtml(purchaseGroups?.event?.title))
        // The first block sets stars from the fetched data; the second logs and falls back to a
        // setStars call without that data.
        fragmentHelper.repository2.getStars(listOf(purchaseGroups?.event))
            .a {
                view?.findViewById<StarringView>(R.id.starringView)?.setStars(
                    it?.stars,
                    purchaseGroups?.event,
                    purchaseGroups?.event?.starsCount ?: 0
                )
            }
            .b {
                LogUtil.e(TAG, "Error getting star status", it)
                view?.findViewById<StarringView>(R.id.starringView)?.setStars(
                    purchaseGroups?.event,
                    purchaseGroups?.event?.starsCount ?: 0,
                    null
                )
            }
            .a(this)

        // With no rating, the bar is hidden instead of showing zero stars.
        if (purchaseGroups?.event?.rating != null) {
            view?.findViewById<RatingBar>(R.id.rating)
                ?.setRating(purchaseGroups?.event?.rating?.toFloat() ?: 0f)
        } else {
            view?.findViewById<RatingBar>(R.id.rating)?.visibility = View.GONE
        }

        view?.findViewById<TextView>(R.id.eventFullPrice)
            ?.setText(purchaseGroups?.event?.fullPriceRange)
        view?.findViewById<TextView>(R.id.eventOurPrice)
            ?.setText(purchaseGroups?.event?.ourPriceRange)
        view?.findViewById<ExpandableTextView>(R.id.eventInfo)?.apply {
            text = HtmlCompat.fromHtml(purchaseGroups?.event?.summaryAsHtml)
        }
        // The leader's purchase is listed as well, and the friends spinner is hidden only after
        // every entry is added.
        purchaseGroups?.purchases?.forEach { addFriend(it) }
        view?.findViewById<ProgressBar>(R.id.friendsLoadingView)?.visibility = View.GONE
        addShowtime()

        purchaseGroups?.event?.venue?.apply {
            view?.findViewById<VenueView>(R.id.venueView)?.setVenue(
                this,
                purchaseGroups?.event?.website
            )
        }

        // hideLoading and onContentReady run on both paths; onSetupComplete runs only after a
        // fresh fetch.
        hideLoading()
        onContentReady()
        if (doAnimateContent) onSetupComplete()
    }

    /**
     * Scans linearly and keeps the first match. A null id and a null leaderPurchaseId both compare
     * as 0. For example, ids [5, 9] with leader 9 give purchaseIndex 1.
     */
    private fun findLeaderIndex() {
        for (i in 0 until (purchaseGroups?.purchases?.size ?: 0)) {
            if ((purchaseGroups?.purchases?.get(i)?.id ?: 0) == purchaseGroups?.leaderPurchaseId ?: 0) {
                purchaseIndex = i
                break
            }
        }
    }

    /**
     * Every entry is inserted at childCount - 2, so it lands after earlier entries and before the
     * last two children. For example, two children put the first entry at 0 and the next at 1.
     */
    private fun addFriend(purchase: Purchase) {
        activity?.apply {
            // New entries go in before the last two children of the layout
            view?.findViewById<LinearLayout>(R.id.friendsLayout)?.addView(
                FriendLayout(this).apply {
                    setImageUrl(purchase.user?.profilePhotoUrl)
                    setName("${purchase.firstName} ${purchase.lastName}")
                },
                requireView().findViewById<LinearLayout>(R.id.friendsLayout).childCount -  2
            )
            var anonymous = 0
            // Counts down over the purchase's quantity. A named entry is added only while
            // attendees is non-empty and its size is below i. The list is consumed from the front.
            // With quantity 3 and one attendee, i=2 adds that name, and i=1 and i=0 each count one
            // anonymous seat, giving "2 Friends".
            for (i in purchase.quantity - 1 downTo 0) {
                if (!purchase.attendees.isNullOrEmpty() && purchase.attendees.size < i) {
                    view?.findViewById<LinearLayout>(R.id.friendsLayout)?.addView(
                        FriendLayout(this).apply {
                            setName(purchase.attendees.getOrNull(0)?.name)
                        },
                        requireView().findViewById<LinearLayout>(R.id.friendsLayout).childCount -  2
                    )
                    purchase.attendees.removeAt(0)
                } else {
                    anonymous++
                }
            }
            // Seats without a named attendee are folded into one summary entry.
            if (anonymous > 0) {
                view?.findViewById<LinearLayout>(R.id.friendsLayout)?.addView(
                    FriendLayout(this).apply {
                        setName("$anonymous Friends")
                    },
                    requireView().findViewById<LinearLayout>(R.id.friendsLayout).childCount -  2
                )
            }
        }
    }

    private fun addShowtime() {
        // Inflated with attachToRoot false so it takes the FrameLayout's layout params, then
        // attached explicitly further down.
        val layout = LayoutInflater.from(activity)
            .inflate(
                R.layout.list_showtime,
                view?.findViewById<FrameLayout>(R.id.showtimeLayout),
                false
            ) as? RelativeLayout
        val show = purchaseGroups?.show
        layout?.findViewById<TextView>(R.id.date)?.apply {
            if (show?.date.isNotNullOrEmpty()) {
                // " (SOLD OUT)" is appended to the raw date before DateUtil.formatDate runs, so
                // the formatter receives the suffixed string.
                text = DateUtil.formatDate("${show?.date}${if (show?.soldOut == true) " (SOLD OUT)" else ""}")
            } else {
                visibility = View.GONE
            }
        }
        layout?.findViewById<TextView>(R.id.time)?.apply { text = show?.timeNote }
        layout?.findViewById<TextView>(R.id.ourPrice)?.apply { text = show?.ourPriceRange }
        layout?.findViewById<TextView>(R.id.fullPrice)?.apply {
            text = show?.fullPriceRange
            strikeThrough()
        }
        // Sold out overrides the price set just above and hides the struck-through full price.
        if (show?.soldOut == true) {
            layout?.findViewById<TextView>(R.id.ourPrice)?.setText(R.string.sold_out)
            layout?.findViewById<TextView>(R.id.fullPrice)?.visibility = View.GONE
        }
        view?.findViewById<FrameLayout>(R.id.showtimeLayout)?.apply {
            addView(layout)
        }
        // Only an available show is clickable. Login is checked at click time, so signing in later
        // enables checkout without rebuilding the row.
        if (show != null && !show.soldOut) {
            layout?.setOnClickListener {
                if (fragmentHelper.repository2.isLoggedIn()) {
                    activity?.let {
                        startActivity(
                            CheckoutActivity.Builder(it)
                                .show(show)
                                .event(purchaseGroups?.event)
                                .slug(purchaseGroups?.slug)
                                .addATicketLink(purchaseGroups?.addATicketLink)
                                .build()
                        )
                    }
                } else {
                    fragmentHelper.showSignInDialog(this)
                }
            }
        }
    }

    private fun loadReviews() {
        // The first block adds the returned reviews; the second shows an alert with the error's
        // message.
        fragmentHelper.repository2.getReviews(purchaseGroups?.event?.reviewsLink)
            .a {
                addReviews(it?.reviews)
            }
            .b {
                showAlert(it, it?.message)
            }
            .a(this)
    }

    /**
     * Shows at most three reviews. With five, three views are added and the see-all button stays
     * visible; with three or fewer, the button is hidden.
     */
    private fun addReviews(reviews: List<Review>?) {
        activity?.apply {
            (0 until min(reviews?.size ?: 0, 3)).forEach {
                view?.findViewById<LinearLayout>(R.id.reviewsLayout)?.addView(
                    ReviewView(this, false).apply {
                        setReview(reviews?.get(it))
                    }
                )
            }
        }
        if ((reviews?.size ?: 0) <= 3) {
            view?.findViewById<LinearLayout>(R.id.seeAllReviewsButton)?.visibility = View.GONE
        }
        view?.findViewById<LinearLayout>(R.id.seeAllReviewsButton)?.apply {
            // The listener is set even when the button is hidden, opening the full list from the
            // same reviewsLink.
            setOnClickListener {
                context.startActivity(
                    ReviewsActivity.Builder(context)
                        .reviewsLink(purchaseGroups?.event?.reviewsLink)
                        .build()
                )
            }
        }
    }

    override fun addAnalyticsParams(analyticsParams: Map<String, String>?) {
        // The incoming map is ignored. The three ids are forwarded only when both event and show
        // exist, and a null leaderPurchaseId is sent as the text "null".
        purchaseGroups?.event?.also { event -> purchaseGroups?.show?.also { show ->
            super.addAnalyticsParams(mapOf(
                "purchase_id" to purchaseGroups?.leaderPurchaseId.toString(),
                "event_id" to event.id.toString(),
                "show_id" to show.id.toString())) }
        }
    }

    companion object {
        /**
         * The slug is stored under bundleKey, where loadPurchaseGroup reads it back.
         */
        fun newInstance(slug: String?) = SitWithFriendsFragment().apply {
            arguments = Bundle().apply { putString(DetailActivity.bundleKey, slug) }
        }
    }
}
