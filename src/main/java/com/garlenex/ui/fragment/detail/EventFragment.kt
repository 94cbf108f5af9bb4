/*
 * Shows the detail screen for one event. It fetches the event through the repository and keeps it
 * in a MutableLiveData that the fragment itself observes, so every successful load, whether cached
 * or refreshed, goes through onChanged into bindEvent, which redraws the page. bindEvent fills the
 * title, runtime, prices, rating, summary, showtime preview and venue, then starts the review and
 * photo loads and binds the static text and list sections. Fetched lists, the star, eventId,
 * hasFab and eventType go through saveState and restoreState so a recreated fragment can rebind
 * without fetching again. The EventType argument switches between the normal price and showtime
 * layout and a RED_VELVET comp layout that has a checkout bottom button.
 */
package com.garlenex.ui.fragment.detail

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Typeface
import android.os.Build
import android.os.Bundle
import androidx.annotation.ColorRes
import androidx.coordinatorlayout.widget.CoordinatorLayout
import com.google.android.material.floatingactionbutton.FloatingActionButton
import com.google.android.material.snackbar.Snackbar
import androidx.core.view.ViewCompat
import androidx.core.view.ViewGroupCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import android.text.method.LinkMovementMethod
import android.view.Gravity
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.RelativeLayout
import android.widget.TextView
import com.garlenex.R
import com.garlenex.analytics.Analytics
import com.garlenex.helper.FirebaseHelper
import com.garlenex.helper.ShareHelper
import com.garlenex.helper.setupMap
import com.garlenex.model.rest.bean.Event
import com.garlenex.model.rest.bean.Photo
import com.garlenex.model.rest.bean.Review
import com.garlenex.model.rest.bean.ShowInfo
import com.garlenex.model.rest.bean.Star
import com.garlenex.ui.DetailActivity
import com.garlenex.ui.GoldstarBaseActivity
import com.garlenex.ui.ShowtimesActivity
import com.garlenex.ui.adapter.EventCategoryAdapter
import com.garlenex.ui.adapter.EventRecommendationAdapter
import com.garlenex.ui.adapter.PhotoAdapter
import com.garlenex.ui.adapter.ShowtimeAdapter
import com.garlenex.ui.checkout.CheckoutActivity
import com.garlenex.ui.custom.ExpandableTextView
import com.garlenex.ui.custom.ReviewView
import com.garlenex.ui.custom.StarringView
import com.garlenex.ui.custom.VenueView
import com.garlenex.ui.ReviewsActivity
import com.garlenex.util.DateUtil
import com.garlenex.util.HtmlCompat
import com.garlenex.util.LogUtil
import com.garlenex.util.Task
import com.garlenex.util.dipToPx
import com.garlenex.util.getColorCompat
import com.garlenex.util.getTintedDrawable
import com.garlenex.util.isNotNullOrBlank
import com.garlenex.util.showErrorAlert
import com.garlenex.util.strikeThrough
import com.garlenex.util.tinted

/**
 * Implements Observer<Event> so that the fragment can register itself on eventLiveData.
 * onViewCreated also calls onChanged directly once to bind any value that is already held.
 */
class EventFragment: DetailFragment(), Observer<Event> {
    companion object {
        /**
         * Request code used by openShowtimes when it starts the showtimes screen for a result.
         */
        val requestCode = 1

        /**
         * Argument key for the EventType. onViewCreated applies it only when present, so without
         * it the type stays GOLDSTAR or keeps its restored value.
         */
        val eventTypeArgKey = "eventType"

        /**
         * Boolean argument meaning the comps are used up. A missing key reads as false, so a
         * RED_VELVET event without it takes the comp-info branch. When true, the fab is hidden,
         * the comps snackbar is shown and the bottom button is updated with false.
         */
        val noMoreCompsKey = "noMoreComps"

        /**
         * The comp keys carry the offer id and show id used by the checkout button, plus the time
         * and date text shown in the comp info line.
         */
        val compOfferIdKey = "compOfferId"
        val compShowIdKey = "compShowId"
        val compShowTimeKey = "compShowTime"
        /**
         * Expected in the server date format, because bindEvent parses it with
         * DateUtil.serverDateFormat before formatting it for display.
         */
        val compShowDateKey = "compShowDate"

        /**
         * Passed through to repository2.getEvent on the first load, which happens when eventId is
         * still 0.
         */
        val isDeepLinkedKey = "isDeepLinked"

        /**
         * Every other factory builds a Bundle and funnels into this one.
         */
        fun newInstance(args: Bundle) = EventFragment().apply {
            arguments = args
        }

        /**
         * Stores both the id and the self link, so the first load can use either. isDeepLinked is
         * not put, so it later reads as false.
         */
        fun newInstance(event: Event, type: EventType = EventType.GOLDSTAR) = newInstance(Bundle().apply {
            putInt(DetailActivity.idKey, event.id)
            putString(DetailActivity.hrefKey, event.selfLink)
            putSerializable(eventTypeArgKey, type)
        })

        /**
         * No id is stored, so the first load passes id 0 and depends on the self link.
         */
        fun newInstance(selfLink: String?, type: EventType = EventType.GOLDSTAR, isDeepLinked: Boolean = false) = newInstance(
                Bundle().apply {
                    putString(DetailActivity.hrefKey, selfLink)
                    putSerializable(eventTypeArgKey, type)
                    putBoolean(isDeepLinkedKey, isDeepLinked)
                })

        /**
         * No event type is stored, so the fragment shows as GOLDSTAR unless restored state says
         * otherwise.
         */
        fun newInstance(id: Int, selfLink: String?, isDeepLinked: Boolean = false) = newInstance(
                Bundle().apply {
                    putInt(DetailActivity.idKey, id)
                    putString(DetailActivity.hrefKey, selfLink)
                    putBoolean(isDeepLinkedKey, isDeepLinked)
                })
    }

    /**
     * colorRes tints the comp text, the rating bar, the non-GOLDSTAR price and the host activity
     * through applyColor.
     */
    enum class EventType(@ColorRes val colorRes: Int) {
        GOLDSTAR(R.color.goldstar_blue),
        RED_VELVET(R.color.red_velvet_red)
    }

    /**
     * Null means the reviews have not been fetched yet, and an empty list means they were fetched
     * and there were none. loadReviews relies on this difference to fetch only once.
     */
    private var reviews: ArrayList<Review>? = null
    /**
     * Follows the same null-versus-empty rule as reviews, checked by loadPhotos.
     */
    private var photos: ArrayList<Photo>? = null
    /**
     * The first star of the event. The first-load task fills it before the event is published, and
     * it is kept when the star lookup returns nothing.
     */
    private var star: Star? = null
    /**
     * 0 until an event is bound or restored. loadEventDetail uses 0 to choose the argument-based
     * first load and any other value to choose a reload by id.
     */
    private var eventId = 0
    /**
     * Tells onResume whether to show the fab. bindEvent sets it true only when there are more than
     * three upcoming shows and comps are not used up.
     */
    private var hasFab = false

    private var eventType = EventType.GOLDSTAR

    /**
     * Added to the host activity's root layout, not to this fragment's view, so its visibility is
     * managed here on every bind and lifecycle step.
     */
    private var fab: FloatingActionButton? = null

    /**
     * Added to the activity root layout, created invisible and given an elevation of 16dp.
     */
    private var backgroundView: View? = null

    /**
     * Holds the bound event for as long as this fragment instance lives. It is not part of
     * saveState, so a recreated fragment starts with a null value and loads again.
     */
    private val eventLiveData = MutableLiveData<Event>()

    override fun getLayoutId() = R.layout.fragment_event

    /**
     * Each entry is read with a safe cast. A missing or mistyped list entry leaves that field
     * null, so it is fetched again, while eventId, hasFab and eventType keep their current values.
     * Any exception is logged instead of failing the restore.
     */
    override fun restoreState(map: Map<String, Any?>) {
        super.restoreState(map)
        try {
            showInfos           = map.get(showInfosKey) as? ArrayList<ShowInfo>
            reviews             = map.get(reviewsKey) as? ArrayList<Review>
            photos              = map.get(photosKey) as? ArrayList<Photo>
            star                = map.get(starKey) as? Star
            eventId             = map.get(eventIdKey) as? Int ?: eventId
            hasFab              = map.get(hasFabKey) as? Boolean ?: hasFab
            eventType           = map.get(eventTypeKey) as? EventType ?: eventType
        } catch (ex: Exception) {
            LogUtil.error(logTag, "Error restoring instance state", ex)
        }
    }

    /**
     * These keys must stay identical to the ones written in saveState.
     */
    private val reviewsKey     = "reviews"
    private val photosKey      = "photos"
    private val starKey   = "star"
    private val eventIdKey   = "eventId"
    private val hasFabKey   = "hasFab"
    private val eventTypeKey   = "eventType"

    /**
     * Adds this fragment's fields to the map from the superclass. restoreState reads them back
     * under the same keys.
     */
    override fun saveState() = super.saveState().apply {
        put(showInfosKey,    showInfos)
        put(reviewsKey,      reviews)
        put(photosKey,       photos)
        put(starKey,         star)
        put(eventIdKey,      eventId)
        put(hasFabKey,      hasFab)
        put(eventTypeKey,   eventType)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Transition setup: the two views below get names that match the title and starring view.
        ViewGroupCompat.a(view as ViewGroup, true)
        ViewCompat.a(view.findViewById<StarringView>(R.id.starringView), "starringView")
        ViewCompat.a(view.findViewById<TextView>(R.id.title), "title")

        (arguments?.getSerializable(eventTypeArgKey) as? EventType)?.let { eventType = it }
        // The showtimes list does not scroll on its own. bindEvent gives it a fixed height of 72dp
        // per row instead.
        view.findViewById<RecyclerView>(R.id.showtimesRecyclerView)?.isNestedScrollingEnabled = false

        // The fab starts hidden. bindEvent decides whether it shows, and onResume and onStop
        // toggle it afterwards.
        fab = FloatingActionButton(activity).apply {
            layoutParams = CoordinatorLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                gravity = Gravity.END or Gravity.BOTTOM
                bottomMargin = dipToPx(16)
                marginEnd = dipToPx(16)
            }
            setImageDrawable(getTintedDrawable(activity, R.drawable.ic_menu_my_tickets, Color.WHITE))
            visibility = View.GONE
            backgroundTintList = ColorStateList.valueOf(getColorCompat(activity, R.color.goldstar_blue))
            tag = "fab"
        }
        (activity as? GoldstarBaseActivity)?.rootLayout()?.let { it.addView(fab, it.childCount - 1) }
        fab?.setOnClickListener { openShowtimes() }

        // Created invisible, with the primary blue background and an elevation of 16dp.
        backgroundView = View(activity)
        backgroundView?.setBackgroundColor(getColorCompat(activity, R.color.goldstar_blue))
        ViewCompat.a(backgroundView, dipToPx(16).toFloat())
        backgroundView?.visibility = View.INVISIBLE

        (activity as? GoldstarBaseActivity)?.rootLayout()?.let {
            it.addView(
                    backgroundView, it.childCount - 1,
                    CoordinatorLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT
                    )
            )
        }

        // Restores the venue map from the saved bundle. onSaveInstanceState writes the matching
        // state.
        view.findViewById<VenueView>(R.id.venueView)?.map?.setupMap(savedInstanceState)
        fragmentHelper.tintMenu(this, R.color.white)

        // The content entry animation runs only on a fresh creation, not after recreation.
        if (savedInstanceState == null) {
            (activity as? DetailActivity)?.animateContent(false, false, null)
        }
        // The fragment is both the lifecycle owner and the observer.
        eventLiveData.observe(this, this)
        // Binds immediately if a value is already held. onChanged ignores null.
        onChanged(eventLiveData.value)
        // A network load is started only when no event is held yet.
        if (eventLiveData.value == null) {
            loadEventDetail()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // The venue map's state is saved into outState before the superclass saves the rest.
        view?.findViewById<VenueView>(R.id.venueView)?.map?.b(outState)
        super.onSaveInstanceState(outState)
    }

    override fun onResume() {
        super.onResume()

        // hasFab survives onStop, so a fab hidden there comes back on the next resume.
        if (hasFab) {
            fab?.show()
        }
    }

    override fun onPause() {
        // Ends the app indexing session that bindEvent started with the same title and link.
        eventLiveData.value?.let { event ->
            FirebaseHelper.AppIndexing.end(event.title, event.selfLink)
        }
        super.onPause()
    }

    override fun onStop() {
        // Always hides the fab when stopped, whatever hasFab says.
        fab?.hide()
        super.onStop()
    }

    override fun onChanged(event: Event?) {
        if (event != null) {
            // Records the id, so later reloads go through the id-based path in loadEventDetail.
            eventId = event.id
            bindEvent()
        }
    }

    private fun loadEventDetail() {
        // Shared by all three requests. It shows an alert that finishes the activity only when no
        // event is displayed yet. If a refresh fails after an event is already shown, the error is
        // only logged.
        val errorHandler = { t: Throwable? ->
            LogUtil.error(logTag, "Error getting event", t)
            if (eventLiveData.value == null) {
                activity?.let {
                    it.showErrorAlert(t,
                            getString(R.string.error_event_detail), finishActivityOnClose = true)
                }
            }
            Unit
        }

        // First load: no event has been bound or restored, so the request is built from the
        // arguments. A missing id reads as 0.
        if (eventId == 0) {
            val selfLink = arguments?.getString(DetailActivity.hrefKey)
            val id = arguments?.getInt(DetailActivity.idKey) ?: 0
            val isDeepLinked = arguments?.getBoolean(isDeepLinkedKey) ?: false
            // Runs in the background. A failure in getEvent reaches errorHandler, but a failure in
            // the preferences write or the star lookup is caught here, so the event is still
            // returned.
            Task<Event> {
                val event = fragmentHelper.repository2.getEvent(id, selfLink, isDeepLinked).get()
                try {
                    fragmentHelper.preferences2.lastViewedDeal = event?.selfLink
                    if (event != null) {
                        // Keeps the earlier star when the event has none.
                        star = fragmentHelper.repository2.getStars(event).get()?.stars?.firstOrNull() ?: star
                    }
                } catch (ex: Exception) {
                    LogUtil.error(logTag, "Error getting this event's star", ex)
                }
                event
            } onSuccess {
                // Publishing the event triggers onChanged and a full bind before the second
                // request starts.
                eventLiveData.b(it)
                // Load the event again, skipping the cache, when its first related event has no title
                Task<Event> {
                    // If a fresh fetch that skips the cache returns null, the already shown event
                    // is published again.
                    val event = eventLiveData.value.let { localEvent ->
                        if (eventLiveData.value?.relatedEvents?.firstOrNull()?.title.isNullOrBlank()) {
                            val otherEvent = fragmentHelper.repository2.getEvent(id, selfLink, isDeepLinked).skipCache().get()
                            otherEvent ?: localEvent
                        } else {
                            localEvent
                        }
                    }
                    event
                } onSuccess {
                    eventLiveData.b(it)
                } onError errorHandler runWithOwner this
            } onError errorHandler runWithOwner this
        } else {
            // Reload by id, used once an event has been bound or restored.
            fragmentHelper.repository2.getEvent(eventId).onSuccess {
                eventLiveData.b(it)
            } onError errorHandler runWithOwner this
        }
    }

    /**
     * Called from async callbacks, so it does nothing once the fragment is detached. It reads the
     * current LiveData value, not a parameter.
     */
    private fun bindEvent() {
        if (isAdded) {
            eventLiveData.value?.let { event ->
                if (isSupportedType()) {
                    view?.findViewById<StarringView>(R.id.starringView)?.let {
                        it.setVenue(event, event.starsCount, star)
                    }
                    view?.findViewById<StarringView>(R.id.starringView)?.visibility = View.VISIBLE
                } else {
                    view?.findViewById<StarringView>(R.id.starringView)?.visibility = View.GONE
                }
                when {
                    event.headlineAsHtml.isNotNullOrBlank() -> {
                        view?.findViewById<TextView>(R.id.title)
                                ?.text = HtmlCompat.fromHtml(event.headlineAsHtml)
                        (activity as? DetailActivity)
                                ?.toolbarTitle = HtmlCompat.fromHtml(event.headlineAsHtml)
                    }
                    event.headline.isNotNullOrBlank() -> {
                        view?.findViewById<TextView>(R.id.title)
                                ?.text = HtmlCompat.fromHtml(event.headline)
                        (activity as? DetailActivity)
                                ?.toolbarTitle = HtmlCompat.fromHtml(event.headline)
                    }
                }
                // Hidden only when both parts are zero or negative. For example, 2h 0m uses the
                // hours string, 0h 45m uses the minutes string and 1h 30m uses the combined
                // string.
                if (event.runTimeHours <= 0 && event.runTimeMinutes <= 0) {
                    view?.findViewById<TextView>(R.id.runtime)?.visibility = View.GONE
                } else {
                    view?.findViewById<TextView>(R.id.runtime)?.visibility = View.VISIBLE
                    when {
                        event.runTimeHours > 0 && event.runTimeMinutes > 0 -> {
                            view?.findViewById<TextView>(R.id.runtime)?.text = getString(
                                    R.string.event_running_time_hours_minutes,
                                    event.runTimeHours, event.runTimeMinutes)
                        }
                        event.runTimeHours > 0 -> {
                            view?.findViewById<TextView>(R.id.runtime)?.text = getString(
                                    R.string.event_running_time_hours, event.runTimeHours)
                        }
                        else -> {
                            view?.findViewById<TextView>(R.id.runtime)?.text = getString(
                                    R.string.event_running_time_minutes, event.runTimeMinutes)
                        }
                    }
                }
                when {
                    // Comp branch: a RED_VELVET event whose comps are not used up shows the comp
                    // date and venue instead of prices.
                    eventType == EventType.RED_VELVET &&
                            arguments?.getBoolean(noMoreCompsKey) == false -> {
                        view?.findViewById<LinearLayout>(R.id.compInfoLayout)
                                ?.visibility = View.VISIBLE
                        view?.findViewById<TextView>(R.id.compDate)
                            ?.setTextColor(getColorCompat(context, eventType.colorRes))
                        view?.findViewById<TextView>(R.id.compDate)
                                ?.setTypeface(Typeface.DEFAULT, Typeface.BOLD_ITALIC)
                        // A missing or unparsable comp date is logged, and the date line keeps its
                        // previous text.
                        try {
                            val date = DateUtil.serverDateFormat()
                                    .parse(arguments?.getString(compShowDateKey))
                            val dateString = DateUtil.displayDateFormat().format(date)
                            view?.findViewById<TextView>(R.id.compDate)?.text =
                                    "${dateString} at ${arguments?.getString(compShowTimeKey)}"
                        } catch (ex: Exception) {
                            LogUtil.error(logTag, "Unable to parse date", ex)
                        }
                        view?.findViewById<TextView>(R.id.compVenue)
                            ?.setTextColor(getColorCompat(context, eventType.colorRes))
                        view?.findViewById<TextView>(R.id.compVenue)
                                ?.typeface = Typeface.DEFAULT
                        view?.findViewById<TextView>(R.id.compVenue)?.text =
                                "${event.venue?.name}, ${event.venue?.address?.locality}, ${event.venue?.address?.region}"
                    }
                    else -> {
                        // Full price choice: a value tag wins and is shown in green after a bar.
                        // Otherwise the price range, then the single price, is shown struck
                        // through. If all are blank, the full price view is hidden.
                        when {
                            event.valueTag.isNotNullOrBlank() -> {
                                view?.findViewById<TextView>(R.id.fullPrice)?.text =
                                        "|  ${event.valueTag}"
                                view?.findViewById<TextView>(R.id.fullPrice)?.setTextColor(
                                        getColorCompat(activity, R.color.goldstar_green))
                            }
                            event.fullPriceRange.isNotNullOrBlank() -> {
                                view?.findViewById<TextView>(R.id.fullPrice)
                                        ?.text = event.fullPriceRange
                                view?.findViewById<TextView>(R.id.fullPrice)
                                        ?.strikeThrough()
                            }
                            event.fullPrice.isNotNullOrBlank() -> {
                                view?.findViewById<TextView>(R.id.fullPrice)
                                        ?.text = event.fullPrice
                                view?.findViewById<TextView>(R.id.fullPrice)
                                        ?.strikeThrough()
                            }
                            else -> {
                                view?.findViewById<TextView>(R.id.fullPrice)
                                        ?.visibility = View.GONE
                                // When the full price view is hidden, our price takes over its top
                                // margin so the price block does not shift upward.
                                val fullPriceLp = view?.findViewById<TextView>(R.id.fullPrice)?.layoutParams as? ViewGroup.MarginLayoutParams
                                val ourPriceLp = view?.findViewById<TextView>(R.id.ourPrice)?.layoutParams as? ViewGroup.MarginLayoutParams
                                ourPriceLp?.setMargins(ourPriceLp.leftMargin,
                                        fullPriceLp?.topMargin ?: 0, ourPriceLp.rightMargin,
                                        ourPriceLp.bottomMargin)
                                view?.findViewById<TextView>(R.id.ourPrice)?.layoutParams = ourPriceLp
                            }
                        }
                        when {
                            // A price range is preferred over a single price. If both are blank,
                            // the text stays as it was.
                            event.ourPriceRange.isNotNullOrBlank() -> {
                                view?.findViewById<TextView>(R.id.ourPrice)
                                        ?.text = event.ourPriceRange
                            }
                            event.ourPrice.isNotNullOrBlank() -> {
                                view?.findViewById<TextView>(R.id.ourPrice)
                                        ?.text = event.ourPrice
                            }
                        }
                        // GOLDSTAR prices are green, and every other type uses its own color.
                        val nameColor = if (eventType == EventType.GOLDSTAR) {
                            R.color.goldstar_green
                        } else {
                            eventType.colorRes
                        }
                        view?.findViewById<TextView>(R.id.ourPrice)
                            ?.setTextColor(getColorCompat(context, nameColor))
                    }
                }
                when {
                    // The rating bar shows only for supported types with a non-blank rating that
                    // does not parse to 0, so a rating of "0" hides the bar.
                    isSupportedType() && event.rating.isNotNullOrBlank() && event.rating?.toFloat() != 0f -> {
                        view?.findViewById<RatingBar>(R.id.rating)?.rating = event.rating?.toFloat() ?: 0.0f
                        if (eventType == EventType.RED_VELVET) {
                            // On API 21 and newer the bar is tinted through progressTintList.
                            // Older versions get a tinted copy of the progress drawable instead.
                            if (Build.VERSION.SDK_INT >= 21) {
                                view?.findViewById<RatingBar>(R.id.rating)
                                        ?.progressTintList = ColorStateList.valueOf(getColorCompat(context, eventType.colorRes))
                            } else {
                                val progressDrawable = view?.findViewById<RatingBar>(R.id.rating)
                                        ?.progressDrawable
                                progressDrawable?.tinted(getColorCompat(activity, eventType.colorRes))?.let {
                                    view?.findViewById<RatingBar>(R.id.rating)
                                            ?.progressDrawable = it
                                }
                            }
                        }
                    }
                    else -> {
                        view?.findViewById<RatingBar>(R.id.rating)?.visibility = View.GONE
                    }
                }
                when {
                    // The HTML summary wins over the plain one, and requestLayout makes the
                    // expandable view measure again after the text changes.
                    event.summaryAsHtml.isNotNullOrBlank() -> {
                        view?.findViewById<ExpandableTextView>(R.id.expandableTextView)
                                ?.text = HtmlCompat.fromHtml(event.summaryAsHtml)
                        view?.findViewById<ExpandableTextView>(R.id.expandableTextView)
                                ?.requestLayout()
                    }
                    event.summary.isNotNullOrBlank() -> {
                        view?.findViewById<ExpandableTextView>(R.id.expandableTextView)
                                ?.text = HtmlCompat.fromHtml(event.summary)
                        view?.findViewById<ExpandableTextView>(R.id.expandableTextView)
                                ?.requestLayout()
                    }
                }
                if (event.imageUrl.isNotNullOrBlank()) {
                    (activity as? DetailActivity)?.loadHeroImage(event.imageUrl, true)
                }
                if (isSupportedType()) {
                    // With comps remaining, all showtime UI and the fab are hidden, because the
                    // bottom button handles checkout.
                    if (eventType == EventType.RED_VELVET &&
                            arguments?.getBoolean(noMoreCompsKey) == false) {
                        view?.findViewById<RecyclerView>(R.id.showtimesRecyclerView)
                                ?.visibility = View.GONE
                        view?.findViewById<TextView>(R.id.noShowTimes)?.visibility = View.GONE
                        view?.findViewById<RelativeLayout>(R.id.seeAllShowtimesButton)
                                ?.visibility = View.GONE
                        hasFab = false
                        fab?.visibility = View.GONE
                    } else {
                        val upcomingShows = event.upcomingShows
                        // Rebuilt on every bind, so restored showInfos are replaced by data from
                        // the current event.
                        showInfos = ArrayList()
                        // Preview at most the first three upcoming shows
                        for (i in 0..2.coerceAtMost(upcomingShows.size - 1)) {
                            upcomingShows[i].let { show ->
                                showInfos?.add(
                                        ShowInfo(
                                                prettyDate = if (show.soldOut) {
                                                    "${DateUtil.formatShowDate(show.date)} (${getString(
                                                            R.string.sold_out)})"
                                                } else {
                                                    DateUtil.formatShowDate(show.date)
                                                },
                                                prettyTime = show.timeNote,
                                                show = show,
                                                price = show.ourPriceRange
                                        )
                                )
                            }
                        }
                        // True when some shows did not fit into the three-row preview.
                        val isScrollingEnabled = upcomingShows.size > 3
                        view?.findViewById<RecyclerView>(R.id.showtimesRecyclerView)?.layoutManager = LinearLayoutManager(activity)
                        view?.findViewById<RecyclerView>(R.id.showtimesRecyclerView)?.adapter = ShowtimeAdapter(showInfos ?: ArrayList())
                        // -1 is MATCH_PARENT. The height is the row count times 72dp, for example
                        // 216dp for three rows, because the list itself does not scroll.
                        view?.findViewById<RecyclerView>(R.id.showtimesRecyclerView)?.layoutParams =
                                LinearLayout.LayoutParams(-1, dipToPx((showInfos?.size ?: 0) * 72))
                        // With no upcoming shows, only the "no showtimes" text remains.
                        if (showInfos?.isEmpty() == true) {
                            view?.findViewById<TextView>(R.id.noShowTimes)?.visibility = View.VISIBLE
                            view?.findViewById<RelativeLayout>(R.id.seeAllShowtimesButton)
                                    ?.visibility = View.GONE
                            hasFab = false
                            fab?.visibility = View.GONE
                        } else {
                            view?.findViewById<TextView>(R.id.noShowTimes)?.visibility = View.GONE
                            view?.findViewById<RelativeLayout>(R.id.seeAllShowtimesButton)
                                    ?.visibility = View.VISIBLE
                            // When comps are used up there is no fab, and the snackbar at the end
                            // of this method offers the showtimes instead.
                            if (arguments?.getBoolean(noMoreCompsKey) == true) {
                                hasFab = false
                                fab?.visibility = View.GONE
                            } else {
                                when {
                                    // Three shows or fewer are all visible already, so both the
                                    // see-all button and the fab are hidden.
                                    !isScrollingEnabled -> {
                                        hasFab = false
                                        fab?.visibility = View.GONE
                                        view?.findViewById<RelativeLayout>(
                                                R.id.seeAllShowtimesButton)?.visibility = View.GONE
                                    }
                                    else -> {
                                        // With more than three shows the fab appears, and the
                                        // fragment root gets a 72dp bottom margin so the fab does
                                        // not cover the last content.
                                        hasFab = true
                                        fab?.visibility = View.VISIBLE
                                        val params = view?.layoutParams as? ViewGroup.MarginLayoutParams
                                        params?.setMargins(params.leftMargin, params.topMargin,
                                                params.rightMargin, dipToPx(72))
                                        view?.layoutParams = params
                                    }
                                }
                            }
                        }
                    }
                    // The listener is set even when the button is hidden.
                    view?.findViewById<RelativeLayout>(R.id.seeAllShowtimesButton)?.setOnClickListener {
                        openShowtimes()
                    }
                    // The secondary sections are bound only for supported types, after the
                    // showtime state is settled.
                    loadReviews()
                    loadPhotos()
                    bindHighlights()
                    bindSupplier()
                    bindDescription()
                    bindCategories()
                    bindRelatedEvents()
                } else {
                    // Unsupported type: the whole showtime UI is hidden, and fine print is shown
                    // when it exists.
                    view?.findViewById<RecyclerView>(R.id.showtimesRecyclerView)?.visibility = View.GONE
                    view?.findViewById<TextView>(R.id.noShowTimes)?.visibility = View.GONE
                    fab?.visibility = View.GONE
                    view?.findViewById<RelativeLayout>(R.id.seeAllShowtimesButton)?.visibility = View.GONE
                    if (event.finePrint.isNotNullOrBlank()) {
                        view?.findViewById<TextView>(R.id.finePrint)?.visibility = View.VISIBLE
                        view?.findViewById<TextView>(R.id.finePrint)?.text = event.finePrint
                    }
                }
                // The venue view also gets the event's website.
                event.venue?.let {
                    view?.findViewById<VenueView>(R.id.venueView)?.setVenue(it,
                            eventLiveData.value?.website)
                }
                // Only non-GOLDSTAR types recolor the host activity and use the bottom button.
                if (eventType != EventType.GOLDSTAR) {
                    (activity as? DetailActivity)?.apply {
                        applyColor(eventType.colorRes)
                        updateBottomButton(true, eventType)
                        setBottomButtonListener(View.OnClickListener {
                            // Checkout opens for RED_VELVET when a comp show id is present, where
                            // -1 marks it as absent. It also opens when there are no arguments at
                            // all.
                            if (eventType == EventType.RED_VELVET &&
                                    (arguments == null || arguments?.getInt(compShowIdKey, -1) != -1)) {
                                activity?.let {
                                    // The checkout link is the repository base URL plus /shows/
                                    // and the comp show id, and the comp offer id defaults to 0.
                                    val eventHref = "${fragmentHelper.repository2.baseUrl}/shows/${arguments?.getInt(
                                            compShowIdKey)}"
                                    this@EventFragment.startActivity(CheckoutActivity.Builder(it)
                                            .eventHref(eventHref)
                                            .offerId(arguments?.getInt(compOfferIdKey) ?: 0)
                                            .build())
                                }
                            }
                        })
                    }
                }
                // Starts app indexing for this event. onPause ends it.
                FirebaseHelper.AppIndexing.start(event.title, event.selfLink)
                // Content-ready, show, screen tracking and page view run on every bind, including
                // the second bind from the uncached refresh.
                onContentReady()
                showContent()
                fragmentHelper.analytics2.trackScreen(activity, Analytics.eventDetailScreen, event.id)
                trackPageView()
                // Comps used up: shows the snackbar and switches the bottom button off through
                // updateBottomButton(false, ...).
                if (arguments?.getBoolean(noMoreCompsKey) == true) {
                    showCompsUsedSnackbar()
                    (activity as? DetailActivity)?.updateBottomButton(false, eventType)
                }
            }
        }
    }

    /**
     * RED_VELVET hides the reviews and, unless comps are used up, also the "see all showtimes"
     * button. Otherwise reviews are
     * fetched once. A failed fetch leaves the list null, so the next bind tries again.
     */
    private fun loadReviews() {
        // The reviews section is hidden for RED_VELVET, and the see-all showtimes button too
        // unless comps are used up.
        if (eventType == EventType.RED_VELVET) {
            view?.findViewById<LinearLayout>(R.id.reviewsLayout)?.visibility = View.GONE
            if (arguments?.getBoolean(noMoreCompsKey) != true) {
                view?.findViewById<RelativeLayout>(R.id.seeAllShowtimesButton)?.visibility = View.GONE
            }
        } else {
            // A fetch starts only when nothing was fetched and the event has a reviews link.
            // Otherwise any cached list is shown, and a null list shows nothing.
            if (reviews == null && eventLiveData.value?.reviewsLink.isNotNullOrBlank()) {
                fragmentHelper.repository2.getReviews(eventLiveData.value?.reviewsLink) onSuccess {
                    // A null response becomes an empty list, so the reviews count as fetched.
                    reviews = ArrayList(it?.reviews ?: ArrayList())
                    showReviews()
                } onError {
                    LogUtil.error(logTag, "Error getting reviews", it)
                } runWithOwner this
            } else {
                showReviews()
            }
        }
    }

    /**
     * Rebuilds the reviews section from scratch with at most three ReviewViews. For example, five
     * reviews show three rows plus the see-all button, and three reviews show three rows without
     * it.
     */
    private fun showReviews() {
        val localReviews = reviews
        val localActivity = activity

        // The activity is checked because this runs from an async callback.
        if (getActivity() != null && localReviews != null && localActivity != null) {
            view?.findViewById<LinearLayout>(R.id.reviewsLayout)?.removeAllViews()
            (0..(localReviews.size.coerceAtMost(3) - 1)).forEach {
                val review = ReviewView(localActivity, false)
                review.setReview(localReviews[it])
                view?.findViewById<LinearLayout>(R.id.reviewsLayout)?.addView(review)
            }
            view?.findViewById<RelativeLayout>(R.id.seeAllReviewsButton)?.visibility =
                    if (localReviews.size > 3) View.VISIBLE else View.GONE
            // The full list screen loads the reviews itself from the event's reviews link.
            view?.findViewById<RelativeLayout>(R.id.seeAllReviewsButton)?.setOnClickListener {
                startActivity(ReviewsActivity.Builder(localActivity)
                        .reviewsHref(eventLiveData.value?.reviewsLink)
                        .build()
                )
            }
        }
    }

    /**
     * Photos are fetched once, when the event has a photos link and none are held. A held
     * non-empty list, such as a restored one, is bound again without a request.
     */
    private fun loadPhotos() {
        if (eventLiveData.value?.photosLink != null && photos == null) {
            fragmentHelper.repository2.getPhotos(eventLiveData.value) onSuccess {
                photos = ArrayList(it?.photos ?: ArrayList())
                // An empty result leaves the photo section's visibility untouched.
                if (!photos.isNullOrEmpty()) {
                    view?.findViewById<View>(R.id.photosLayout)?.visibility = View.VISIBLE
                    view?.findViewById<RecyclerView>(R.id.photoRecyclerView)?.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
                    view?.findViewById<RecyclerView>(R.id.photoRecyclerView)?.adapter = PhotoAdapter(photos!!)
                }
            } onError {
                LogUtil.error(logTag, "Error getting event photos", it)
            } runWithOwner this
        } else if (photos?.isNotEmpty() == true) {
            view?.findViewById<View>(R.id.photosLayout)?.visibility = View.VISIBLE
            view?.findViewById<RecyclerView>(R.id.photoRecyclerView)?.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            view?.findViewById<RecyclerView>(R.id.photoRecyclerView)?.adapter = PhotoAdapter(photos!!)
        }
    }

    /**
     * Filled by bindEvent with at most three previewed shows, and carried through saveState and
     * restoreState.
     */
    private var showInfos: ArrayList<ShowInfo>? = null

    private val showInfosKey = "showInfos"

    /**
     * Passes every upcoming show, not only the three previewed ones. RED_VELVET also colors the
     * screen red.
     */
    private fun openShowtimes() {
        activity?.let {
            val builder = ShowtimesActivity.Builder(it)
                    .showtimes(eventLiveData.value?.upcomingShows ?: emptyList())
            if (eventType == EventType.RED_VELVET) {
                builder.color(R.color.red_velvet_red)
            }

            startActivityForResult(builder.build(), EventFragment.requestCode)
        }
    }

    /**
     * The HTML highlights get clickable links tinted blue. A blank value hides the section.
     */
    private fun bindHighlights() {
        if (eventLiveData.value?.highlightsAsHtml.isNotNullOrBlank()) {
            view?.findViewById<LinearLayout>(R.id.highlightsLayout)?.visibility = View.VISIBLE
            view?.findViewById<TextView>(R.id.highlights)
                    ?.text = HtmlCompat.fromHtml(eventLiveData.value?.highlightsAsHtml)
            view?.findViewById<TextView>(R.id.highlights)?.movementMethod = LinkMovementMethod.getInstance()
            view?.findViewById<TextView>(R.id.highlights)?.setLinkTextColor(getColorCompat(activity, R.color.goldstar_blue))
        } else {
            view?.findViewById<LinearLayout>(R.id.highlightsLayout)?.visibility = View.GONE
        }
    }

    /**
     * Same pattern as bindHighlights, applied to the supplier's HTML description.
     */
    private fun bindSupplier() {
        if (eventLiveData.value?.supplier?.descriptionAsHtml.isNotNullOrBlank()) {
            view?.findViewById<LinearLayout>(R.id.supplierLayout)?.visibility = View.VISIBLE
            view?.findViewById<TextView>(R.id.supplierInfo)
                    ?.text = HtmlCompat.fromHtml(eventLiveData.value?.supplier?.descriptionAsHtml)
            view?.findViewById<TextView>(R.id.supplierInfo)?.movementMethod = LinkMovementMethod.getInstance()
            view?.findViewById<TextView>(R.id.supplierInfo)?.setLinkTextColor(getColorCompat(activity, R.color.goldstar_blue))
        } else {
            view?.findViewById<LinearLayout>(R.id.supplierLayout)?.visibility = View.GONE
        }
    }

    /**
     * Same pattern as bindHighlights, applied to the event's HTML description.
     */
    private fun bindDescription() {
        if (eventLiveData.value?.descriptionAsHtml.isNotNullOrBlank()) {
            view?.findViewById<LinearLayout>(R.id.descriptionLayout)?.visibility = View.VISIBLE
            view?.findViewById<TextView>(R.id.description)
                    ?.text = HtmlCompat.fromHtml(eventLiveData.value?.descriptionAsHtml)
            view?.findViewById<TextView>(R.id.description)?.movementMethod = LinkMovementMethod.getInstance()
            view?.findViewById<TextView>(R.id.description)?.setLinkTextColor(getColorCompat(activity, R.color.goldstar_blue))
        } else {
            view?.findViewById<LinearLayout>(R.id.descriptionLayout)?.visibility = View.GONE
        }
    }

    /**
     * Categories show in a two-column grid, and the list is hidden when there are none.
     */
    private fun bindCategories() {
        if (eventLiveData.value?.categories?.isNotEmpty() == true) {
            view?.findViewById<RecyclerView>(R.id.categoryRecyclerView)?.visibility = View.VISIBLE
            view?.findViewById<RecyclerView>(R.id.categoryRecyclerView)?.layoutManager = GridLayoutManager(activity, 2)
            view?.findViewById<RecyclerView>(R.id.categoryRecyclerView)?.adapter = EventCategoryAdapter(eventLiveData.value?.categories)
        } else {
            view?.findViewById<RecyclerView>(R.id.categoryRecyclerView)?.visibility = View.GONE
        }
        // Called by both this method and bindRelatedEvents. Because bindRelatedEvents runs second,
        // its call reflects both lists.
        updateMoreToExploreVisibility()
    }

    private fun bindRelatedEvents() {
        if (eventLiveData.value?.relatedEvents?.isNotEmpty() == true) {
            view?.findViewById<RecyclerView>(R.id.eventRecommendationRecyclerView)?.visibility = View.VISIBLE
            view?.findViewById<RecyclerView>(R.id.eventRecommendationRecyclerView)?.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false)
            view?.findViewById<RecyclerView>(R.id.eventRecommendationRecyclerView)?.adapter = EventRecommendationAdapter(eventLiveData.value?.relatedEvents)
        } else {
            view?.findViewById<RecyclerView>(R.id.eventRecommendationRecyclerView)?.visibility = View.GONE
        }
        updateMoreToExploreVisibility()
    }

    /**
     * The "more to explore" container hides only when both the category list and the
     * recommendation list are GONE.
     */
    private fun updateMoreToExploreVisibility() {
        if (view?.findViewById<RecyclerView>(R.id.categoryRecyclerView)?.visibility == View.GONE &&
                view?.findViewById<RecyclerView>(R.id.eventRecommendationRecyclerView)?.visibility == View.GONE) {
            view?.findViewById<LinearLayout>(R.id.moreToExploreLayout)?.visibility = View.GONE
        } else {
            view?.findViewById<LinearLayout>(R.id.moreToExploreLayout)?.visibility = View.VISIBLE
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        super.onCreateOptionsMenu(menu, inflater)
        // Adds the share item. onOptionsItemSelected handles it.
        inflater?.inflate(R.menu.menu_share, menu)
    }

    /**
     * Share is handled here, and every other item goes to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem?) = when (item?.itemId) {
        R.id.share -> {
            shareEvent()
            true
        }
        else -> super.onOptionsItemSelected(item)
    }

    private fun shareEvent() {
        activity?.let { activity ->
            eventLiveData.value?.let { event ->
                val selfLink = event.dealLink ?: event.selfLink
                val user = fragmentHelper.repository2.currentUser
                // The email link gets a ref parameter of sub plus the user id, which is empty when
                // no user is signed in, and an andemail marker. SMS gets the plain link.
                val shareBody = getString(R.string.share_email_text,
                        event.headlineAsText ?: event.headlineAsHtml, event.venue?.name, "$selfLink?ref=sub${user?.id ?: ""}&mar=andemail")
                val socialBody = getString(R.string.share_social_text, selfLink)
                ShareHelper.Builder(activity)
                        .emailBody(shareBody)
                        .smsBody(socialBody)
                        .userId(user?.id ?: -1)
                        .type("event")
                        .id(event.title)
                        .subject("An Event I Though You'd Want to Check Out")
                        .build()
                        .share()
            }
        }
    }

    /**
     * True for both current enum values. The unsupported branches in bindEvent apply only to other
     * types.
     */
    private fun isSupportedType(): Boolean {
        return eventType == EventType.GOLDSTAR || eventType == EventType.RED_VELVET
    }

    private fun showCompsUsedSnackbar() {
        view?.let {
            // The snackbar stays until dismissed, and its action opens the showtimes.
            val snackbar = Snackbar.make(it, R.string.you_used_up_your_comps, Snackbar.LENGTH_INDEFINITE)
                    .setAction(R.string.find_tickets, { openShowtimes() })
                    .setActionTextColor(getColorCompat(context, R.color.red_velvet_red))
            val tv = snackbar.view.findViewById<TextView?>(R.id.snackbar_text)
            // It is restyled white with black text only when the standard text view is found.
            if (tv != null) {
                snackbar.view.setBackgroundColor(Color.WHITE)
                snackbar.view.findViewById<TextView?>(R.id.snackbar_text)
                        ?.setTextColor(Color.BLACK)
            }
            snackbar.show()
            // Adds 72dp of bottom padding to the fragment root so the snackbar does not cover the
            // content.
            it.setPadding(it.paddingLeft, it.paddingTop, it.paddingRight, dipToPx(72))
        }
    }

    override fun addTrackingParams(extras: Map<String, String>?) {
        // The event id is added only after an event is bound or restored, that is, when eventId is
        // positive.
        if (eventId > 0) {
            super.addTrackingParams(mapOf(
                    "event_id" to "$eventId"
            ))
        }
    }
}
