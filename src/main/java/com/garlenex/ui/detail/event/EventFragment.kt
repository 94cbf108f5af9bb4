/*
 * Shows one event's detail screen as a fragment. It builds an EventViewModel from its arguments
 * (id, href, deep-link flag and an optional show), inflates an inner layout into the content frame
 * and binds dozens of child views. It then mirrors each view-model LiveData into the visibility
 * and text of those views. The order in onViewCreated matters: bindViews fills the view fields,
 * click, inset and page handlers are wired, and only then does observeViewModel start, because the
 * observers write into those fields and some of them dereference the view with !!. User actions
 * either go back to the view model (star and rush alert toggles, rush reload) or open other
 * screens such as checkout, showtimes, reviews, venue, rush and other events. Sign-in and rush
 * flows return through onActivityResult keyed by this fragment's request codes, and the fields
 * rushPending and pendingShowInfo carry state across those round trips.
 */
package com.garlenex.ui.detail.event

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.WindowInsets
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.LayoutRes
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.airbnb.lottie.LottieAnimationView
import com.garlenex.R
import com.garlenex.analytics
import com.garlenex.app
import com.garlenex.preferences
import com.garlenex.repository
import com.garlenex.analytics.Analytics
import com.garlenex.analytics.SegmentHelper
import com.garlenex.helper.CheckoutHelper
import com.garlenex.helper.FirebaseHelper
import com.garlenex.helper.ShareHelper
import com.garlenex.model.rest.bean.Event
import com.garlenex.model.rest.bean.Rush
import com.garlenex.model.rest.bean.ShowInfo
import com.garlenex.model.rest.bean.SlideshowMedia
import com.garlenex.model.rest.bean.Venue
import com.garlenex.ui.MainActivity
import com.garlenex.ui.adapter.EventCategoryAdapter
import com.garlenex.ui.adapter.EventRecommendationAdapter
import com.garlenex.ui.adapter.ShowtimeAdapter
import com.garlenex.ui.custom.ExpandableLayout
import com.garlenex.ui.custom.LocationView
import com.garlenex.ui.custom.StarringView
import com.garlenex.ui.fragment.GoldstarBaseFragment
import com.garlenex.ui.detail.venue.VenueFragment
import com.garlenex.ui.rush.RushFragment
import com.garlenex.ui.rush.RushLearnMoreFragment
import com.garlenex.util.applyBottomInsets
import com.garlenex.util.commitFragment
import com.garlenex.util.dpToPx
import com.garlenex.util.isFragmentInDarkMode
import com.garlenex.util.isNotNullOrBlank
import com.garlenex.util.isSw600Dp
import com.garlenex.util.isSw720Dp
import com.garlenex.util.setClickableText
import com.garlenex.util.setStrikeThrough
import com.garlenex.util.showDialogFragment
import com.garlenex.util.showFragmentErrorAlert
import com.garlenex.util.styleAsBadge
import com.garlenex.util.BitmapUtil
import com.garlenex.util.HtmlCompat
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.TintedMenuCollapsingToolbarLayout
import com.google.android.material.card.MaterialCardView
import com.google.android.material.button.MaterialButton

/**
 * Subclasses can pass another layout through layoutRes. Any layout used must contain contentFrame,
 * because bindViews inflates the inner content into it and looks up every other view by id.
 */
open class EventFragment(
    @LayoutRes layoutRes: Int = R.layout.fragment_event_material
): GoldstarBaseFragment(layoutRes) {
    companion object {
        /**
         * These are the argument keys written by newInstance. The view-model factory, argShowInfo
         * and trackEvent read them back.
         */
        val idKey = "id"
        val hrefKey = "href"
        val deepLinkedKey = "isDeepLinked"
        val showInfoKey = "showInfo"

        // Older comp queue (RedVelvetCompQueueActivity and its fragments): the comp an event is
        // opened for, its show, offer, date and time, and the kind of event page
        val compShowIdKey = "compShowId"
        val compOfferIdKey = "compOfferId"
        val eventTypeKey = "eventType"
        val showDateKey = "showDate"
        val showTimeKey = "showTime"

        /**
         * Builds a fragment whose arguments hold the id (0 when not given), the cleaned href, the
         * deep-link flag and the optional show. Recommendation and other-event taps reuse it with
         * an event's selfLink and id.
         */
        fun newInstance(
                href: String?,
                id: Int = 0,
                isDeepLinked: Boolean = false,
                showInfo: ShowInfo? = null
        ): EventFragment {
            return EventFragment().apply {
                arguments = Bundle().apply {
                    putInt(idKey, id)
                    // String.replace removes every "/feed" occurrence, so "/events/7/feed" is
                    // stored as "/events/7". A null href stays null.
                    putString(hrefKey, href?.replace("/feed", ""))
                    putBoolean(deepLinkedKey, isDeepLinked)
                    putParcelable(showInfoKey, showInfo)
                }
            }
        }
    }

    /** The kind of event page (eventTypeKey): a member's comp of the older comp queue. */
    enum class EventType {
        RED_VELVET
    }


    /**
     * These are request codes for sign-in. onActivityResult maps each one back to the action that
     * was waiting on sign-in: loginRequestCode reruns the event alert toggle, purchaseRequestCode
     * the rush alert toggle, and rushRequestCode a rush reload.
     */
    private val loginRequestCode = 123
    private val purchaseRequestCode = 333
    private val rushRequestCode = 999
    /**
     * Holds the last bottom system-window inset seen by onApplyBottomInsets.
     */
    private var bottomInset: Int = 0
    /**
     * Guards the analytics in the availability observer, so they fire at most once per fragment
     * instance even when availability emits true again. It is a plain field, so a recreated
     * fragment starts again at false.
     */
    private var deepLinkHandled = false

    /**
     * Created on first access, which is setupTransitions in onCreate. onViewCreated, the
     * availability observer and onDestroyView all use this same instance.
     */
    val transitionHelper by lazy {
        EventFragmentTransitionHelper(this)
    }

    /**
     * viewModels creates the view model lazily on first access and keeps it for this fragment. The
     * factory reads the arguments at that moment, with the id defaulting to 0 when absent.
     */
    private val viewModel: EventViewModel by viewModels {
        EventViewModelFactory(
                app,
                repository,
                preferences,
                analytics,
                arguments?.getInt(idKey) ?: 0,
                arguments?.getString(hrefKey),
                false,
                argShowInfo
        )
    }

    init {
        // The fragment instance is not retained across configuration changes. Plain fields such as
        // rushPending, pendingShowInfo and deepLinkHandled start over on recreation, while the
        // view model keeps its data.
        retainInstance = false
    }

    /**
     * Read afresh from the arguments on each access. It is null when newInstance got no show.
     */
    val argShowInfo: ShowInfo?
        get() {
            return arguments?.getParcelable<ShowInfo>(showInfoKey)
        }

    /**
     * Set when a rush sign-in returns OK. The next non-null rushData with an OPEN_RUSH or
     * UNLOCK_RUSH action then opens the rush screen, and any non-null rushData clears the flag.
     */
    private var rushPending = false
    /**
     * Holds the show picked from the showtimes list, so that an OK result with request code 321
     * can start checkout again for it. It is cleared after that retry.
     */
    private var pendingShowInfo: ShowInfo? = null

    /**
     * These view references are filled by bindViews and written only inside this class. They stay
     * null until the view exists. Observers reach them through safe calls, so a layout lacking an
     * id just skips that update.
     */
    var mediaRecycler: RecyclerView? = null
        private set
    var titleText: TextView? = null
        private set
    var subtitleText: TextView? = null
        private set
    var smallPrintText: TextView? = null
        private set
    var fullPriceText: TextView? = null
        private set
    var starringView: StarringView? = null
        private set
    var showtimesRecycler: RecyclerView? = null
        private set
    var showtimesButton: Button? = null
        private set
    var soldOutView: View? = null
        private set
    var rushButton: Button? = null
        private set
    var loadingAnimation: LottieAnimationView? = null
        private set
    var descriptionExpandable: ExpandableLayout? = null
        private set
    var aboutTitleText: TextView? = null
        private set
    var aboutTitleTextView: TextView? = null
        private set
    var aboutBodyText: TextView? = null
        private set
    var noteHeaderText: TextView? = null
        private set
    var noteBodyText: TextView? = null
        private set
    var restrictionsHeaderText: TextView? = null
        private set
    var restrictionsBodyText: TextView? = null
        private set
    var featuredReviewSection: View? = null
        private set
    var featuredRatingBar: RatingBar? = null
        private set
    var featuredReviewDateText: TextView? = null
        private set
    var featuredReviewBodyText: TextView? = null
        private set
    var featuredReviewAuthorText: TextView? = null
        private set
    var featuredReviewTitleText: TextView? = null
        private set
    var reviewsLinkText: TextView? = null
        private set
    var locationView: LocationView? = null
        private set
    var otherVenueSection: View? = null
        private set
    var otherVenueTitleText: TextView? = null
        private set
    var otherVenueRecycler: RecyclerView? = null
        private set
    var otherArtistSection: View? = null
        private set
    var otherArtistTitleText: TextView? = null
        private set
    var secondaryStarringView: StarringView? = null
        private set
    var otherArtistSubtitleText: TextView? = null
        private set
    var otherArtistRecycler: RecyclerView? = null
        private set
    var categoryRecycler: RecyclerView? = null
        private set
    var recommendationsRecycler: RecyclerView? = null
        private set
    private var footerView: View? = null
    private var descriptionText: View? = null
    var ratingsSection: View? = null
        private set
    var emptySection: View? = null
        private set
    var otherSection: View? = null
        private set
    var lotteryInfoText: TextView? = null
        private set
    private var headerDivider: View? = null
    var lotterySection: View? = null
        private set

    /**
     * Dismissal is turned off on screens of at least 720dp smallest width and allowed on smaller
     * ones.
     */
    override val isDismissalAllowed: Boolean
        get() = !isSw720Dp(context)

    /**
     * Registers every observer against viewLifecycleOwner, so it must run after the view is
     * created, and the observers go away with the view. It is called once, from the end of
     * onViewCreated. A null value usually hides the matching section rather than leaving stale
     * content.
     */
    fun observeViewModel() {
        // Both the star button and the rush button show the filled star when the event carries a
        // star, and the empty star otherwise. A button that is not a MaterialButton is skipped by
        // the safe cast.
        viewModel.eventLiveData?.observe(viewLifecycleOwner) {
            val event = it as Event?
            listOf(
                view?.findViewById<Button>(R.id.starButton) as? MaterialButton,
                rushButton as? MaterialButton
            ).forEach { button ->
                if (event?.star != null) {
                    button?.setIconResource(R.drawable.ic_star_on_24px)
                } else {
                    button?.setIconResource(R.drawable.ic_star_off_24px)
                }
            }
        }
        // The alert button's selected state follows the subscription. The toast below shows only
        // for a toggle the view model has flagged as in progress, and only while the alert button
        // is visible.
        viewModel.rushLiveData?.observe(viewLifecycleOwner) {
            val rush = it as Rush? ?: return@observe
            view?.findViewById<ImageButton>(R.id.rushAlertButton)?.isSelected = rush.subscribed
            viewModel.reloadRush()

            if (!viewModel.toggleInProgress) return@observe
            // Clearing the flag before the toast gives one confirmation per toggle, even if rush
            // emits again.
            viewModel.toggleInProgress = false
            val snackbar = view?.findViewById<View>(R.id.rushAlertButton) ?: return@observe
            if (snackbar.visibility != View.VISIBLE) return@observe
            val stringRes = if (rush.subscribed) {
                R.string.rushAlertSubscribeConfirmation
            } else {
                R.string.alert_cancelled
            }
            val message = getString(stringRes)
            context?.let {
                Toast.makeText(it, message, Toast.LENGTH_SHORT).show()
            }
        }
        viewModel.errorLiveData?.observe(viewLifecycleOwner) {
            // Null errors are skipped, so clearing the error never raises an alert.
            if (it == null) return@observe
            showFragmentErrorAlert(it, getString(R.string.event_load_error), true)
        }
        viewModel.buttonEnabled?.observe(viewLifecycleOwner) {
            if (it == null) return@observe
            // The entered card shows only for true. False hides it, and null leaves it as it is.
            val button = view?.findViewById<MaterialCardView>(R.id.lotteryEnteredCard) ?: return@observe
            button.visibility = if (it == true) View.VISIBLE else View.GONE
        }
        viewModel.alertEnabled?.observe(viewLifecycleOwner) {
            // Toggles the lottery section and fills the entered card's title and description.
            // Observers bound to viewLifecycleOwner only run while the view exists, which the
            // view!! calls here rely on.
            if (it == null) return@observe
            lotterySection?.visibility = if (it == true) View.VISIBLE else View.GONE
            if (viewModel.isDigitalLineEvent()) {
                view!!.findViewById<TextView>(R.id.lotteryEnteredTitle).text =
                        resources.getString(R.string.lotteryDLDone)
                view!!.findViewById<TextView>(R.id.lotteryEnteredDescription).text =
                        resources.getString(R.string.lotteryDLDoneDescription)
            } else {
                view!!.findViewById<TextView>(R.id.lotteryEnteredTitle).text =
                    resources.getString(R.string.lottery_instructions)
                // For events that are not digital-line, the description is built from each
                // contest's HTML rules. The lottery-instructions heading paragraph is removed,
                // duplicates are dropped and the rest are joined with newlines, so two contests
                // sharing the same rules give one copy. A missing event or contest list passes
                // null to fromHtml2.
                view!!.findViewById<TextView>(R.id.lotteryEnteredDescription).text =
                        HtmlCompat.fromHtml2(
                            viewModel.eventLiveData.value
                                    ?.contests
                                    ?.mapNotNull { contest ->
                                        contest.rulesAsHtml
                                                ?.replace("<p><strong>Lottery Instructions</strong></p>\n", "")
                                    }
                                    ?.distinct()
                                    ?.joinToString("\n")
                        )
            }
        }
        viewModel.starData?.observe(viewLifecycleOwner) {
            // starringView hides for null. When shown, it reports toggles straight to the view
            // model, which acts as its listener.
            val star = it as StarData?
            starringView?.visibility = if (star != null) View.VISIBLE else View.GONE
            if (star != null) {
                starringView?.bindStar(
                    star.starrable,
                    star.starsCount,
                    star.star
                )
                starringView?.onStarToggleListener = viewModel
            }
        }
        viewModel.headerText?.observe(viewLifecycleOwner) { headerText ->
            headerText?.let {
                titleText?.text = it
                view?.findViewById<TintedMenuCollapsingToolbarLayout>(R.id.collapsingToolbar)?.title = it
                view?.findViewById<TextView>(R.id.lotteryHeaderText)?.text =
                    getString(R.string.event_lottery_header, it)
            }
        }
        // The view model's title value goes into the subtitle view, which hides when the value is
        // null or blank.
        viewModel.titleText?.observe(viewLifecycleOwner) {
            subtitleText?.text = it
            subtitleText?.visibility = if (it.isNotNullOrBlank()) {
                View.VISIBLE
            } else {
                View.GONE
            }
        }
        // A null or blank date hides the lottery info line.
        viewModel.dateText?.observe(viewLifecycleOwner) { dateText ->
            if (dateText.isNotNullOrBlank()) {
                lotteryInfoText?.visibility = View.VISIBLE
                lotteryInfoText?.text = dateText
            } else {
                lotteryInfoText?.visibility = View.GONE
            }
        }
        viewModel.fullPriceData?.observe(viewLifecycleOwner) {
            // When a value tag is present, the view is styled as a badge with that text. Otherwise
            // it shows the full price struck through. isVisible only controls visibility, so the
            // text is still set while the view is hidden.
            val data = it as EventFullPriceData?
            if (data != null) {
                fullPriceText?.visibility = if (data.isVisible) View.VISIBLE else View.GONE
                if (data.valueTagText.isNotNullOrBlank()) {
                    fullPriceText?.styleAsBadge(data.valueTagText)
                } else {
                    fullPriceText?.text = data.fullPriceText
                    fullPriceText?.setStrikeThrough()
                }
            } else {
                fullPriceText?.visibility = View.GONE
            }
        }
        // The venue name fills the small-print line, which hides when the name is null or blank.
        viewModel.venueName?.observe(viewLifecycleOwner) {
            if (it.isNotNullOrBlank()) {
                smallPrintText?.visibility = View.VISIBLE
                smallPrintText?.text = it
            } else {
                smallPrintText?.visibility = View.GONE
            }
        }
        // The address drives both the about title and the about body, so a blank address hides
        // both together.
        viewModel.addressText?.observe(viewLifecycleOwner) { it ->
            aboutTitleTextView?.visibility = if (it.isNotNullOrBlank()) View.VISIBLE else View.GONE
            aboutBodyText?.visibility = if (it.isNotNullOrBlank()) View.VISIBLE else View.GONE
            aboutBodyText?.text = it
        }
        // Fills the expandable description. A blank value leaves the section as it was. When the
        // section is collapsed, the text is first capped at three lines and collapsedTextRunnable
        // is posted, because the text layout it reads exists only after the next layout pass.
        viewModel.descriptionText?.observe(viewLifecycleOwner) {
            if (it.isNotNullOrBlank()) {
                descriptionExpandable?.visibility = View.VISIBLE
                aboutTitleText?.text = it
                if (descriptionExpandable?.expanded != true) {
                    aboutTitleText?.maxLines = 3
                    // Wait to calculate collapsed text
                    aboutTitleText?.post(collapsedTextRunnable)
                }
            }
        }
        // A blank time hides both the note header and the note body. LinkMovementMethod makes
        // links in the body tappable.
        viewModel.timeText?.observe(viewLifecycleOwner) {
            noteHeaderText?.visibility = if (it.isNotNullOrBlank()) View.VISIBLE else View.GONE
            noteBodyText?.visibility = if (it.isNotNullOrBlank()) View.VISIBLE else View.GONE
            noteBodyText?.text = it
            noteBodyText?.movementMethod = LinkMovementMethod.getInstance()
        }
        // The view model's subtitle fills the restrictions block, with tappable links. A blank
        // value hides both the header and the body.
        viewModel.subtitleText?.observe(viewLifecycleOwner) {
            restrictionsHeaderText?.visibility = if (it.isNotNullOrBlank()) View.VISIBLE else View.GONE
            restrictionsBodyText?.visibility = if (it.isNotNullOrBlank()) View.VISIBLE else View.GONE
            restrictionsBodyText?.text = it
            restrictionsBodyText?.movementMethod = LinkMovementMethod.getInstance()
        }
        // Null means the shows are still loading, so the animation is shown. Once data arrives,
        // the animation hides. The showtimes section then shows either the list or the sold-out
        // view, or neither when isVisible is false.
        viewModel.showData?.observe(viewLifecycleOwner) {
            val showData = it as EventShowData?
            if (showData != null) {
                loadingAnimation?.visibility = View.GONE
                if (showData.isVisible) {
                    if (showData.isSoldOut) {
                        view?.findViewById<ConstraintLayout>(R.id.showtimesSection)?.visibility = View.GONE
                        soldOutView?.visibility = View.VISIBLE
                    } else {
                        view?.findViewById<ConstraintLayout>(R.id.showtimesSection)?.visibility = View.VISIBLE
                        soldOutView?.visibility = View.GONE
                        // A new ShowtimeAdapter is built on every emission, and a tapped row goes
                        // to showtimesListener. The all-showtimes button appears only when hasMore
                        // is set.
                        showtimesRecycler?.setAdapter(
                                ShowtimeAdapter(showData.shows, showtimesListener)
                        )
                        showtimesButton?.visibility = if (showData.hasMore) View.VISIBLE else View.GONE
                    }
                } else {
                    view?.findViewById<ConstraintLayout>(R.id.showtimesSection)?.visibility = View.GONE
                    soldOutView?.visibility = View.GONE
                }
            } else {
                loadingAnimation?.visibility = View.VISIBLE
            }
        }
        // A non-null review fills the section. The more-reviews link shows only when hasMore is
        // set. Null hides both the section and the link.
        viewModel.featuredReviewData?.observe(viewLifecycleOwner) {
            val featuredReview = it as EventFeaturedReviewData?
            if (featuredReview != null) {
                featuredReviewSection?.visibility = View.VISIBLE
                featuredRatingBar?.rating = featuredReview.rating
                featuredReviewBodyText?.text = featuredReview.reviewText
                featuredReviewTitleText?.text = featuredReview.totalRatedByText
                featuredReviewAuthorText?.text = featuredReview.reviewUsername
                featuredReviewDateText?.text = featuredReview.reviewAttendedOnDate
                reviewsLinkText?.visibility = if (featuredReview.hasMore) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
            } else {
                featuredReviewSection?.visibility = View.GONE
                reviewsLinkText?.visibility = View.GONE
            }
        }
        // VenueData gives a tappable venue that opens VenueFragment through venueClickListener.
        // LocationData shows a plain location with no click handler.
        viewModel.locationData?.observe(viewLifecycleOwner) {
            val locationData = it as EventLocationData?
            if (locationData != null) {
                locationView?.visibility = View.VISIBLE
                when (locationData) {
                    is EventLocationData.VenueData -> {
                        locationView?.setVenue(
                                locationData.venue,
                                true,
                                venueClickListener
                        )
                    }
                    is EventLocationData.LocationData -> {
                        locationView?.setLocation(
                                locationData.location,
                                true
                        )
                    }
                }
            } else {
                locationView?.visibility = View.GONE
            }
        }
        // A null list leaves the media area untouched.
        viewModel.slideshowMedia?.observe(viewLifecycleOwner) {
            val slideshowMedia = it

            if (slideshowMedia != null) {
                // Configure media thumbnails if we have multiple media items.
                if (slideshowMedia.size > 1) {
                    mediaRecycler?.visibility = View.VISIBLE
                    if (mediaRecycler?.adapter == null) {
                        mediaRecycler?.layoutManager = LinearLayoutManager(
                                context,
                                LinearLayoutManager.HORIZONTAL,
                                false
                        )
                        mediaRecycler?.adapter = MediaAdapter(
                                slideshowMedia,
                                mediaScrollListener
                        )
                    }
                } else {
                    mediaRecycler?.visibility = View.GONE
                }

                // Set view pager data.
                if (view?.findViewById<ViewPager>(R.id.mediaViewPager)?.adapter == null) {
                    view?.findViewById<ViewPager>(R.id.mediaViewPager)?.adapter =
                            MediaViewPagerAdapter(slideshowMedia)
                } else {
                    (view?.findViewById<ViewPager>(R.id.mediaViewPager)?.adapter as? MediaViewPagerAdapter)
                            ?.updateMedia(slideshowMedia)
                }
            }
        }
        // Only true shows ratingsSection. False or null hides it.
        viewModel.saleBadgeVisible?.observe(viewLifecycleOwner) {
            ratingsSection?.visibility = if (it == true) {
                View.VISIBLE
            } else {
                View.GONE
            }
        }
        // A null or empty list hides both the recycler and emptySection. Otherwise the layout
        // manager and adapter are replaced on each emission.
        viewModel.categories?.observe(viewLifecycleOwner) {
            val categories = it
            if (categories.isNullOrEmpty()) {
                categoryRecycler?.visibility = View.GONE
                emptySection?.visibility = View.GONE
            } else {
                categoryRecycler?.visibility = View.VISIBLE
                emptySection?.visibility = View.VISIBLE
                categoryRecycler?.layoutManager = LinearLayoutManager(
                        context,
                        LinearLayoutManager.HORIZONTAL,
                        false
                )
                categoryRecycler?.adapter = EventCategoryAdapter(categories)
            }
        }
        // A null or empty list hides the similar-events section. Otherwise a new horizontal list
        // is built, and its taps go to recommendationClickListener.
        viewModel.otherEvents?.observe(viewLifecycleOwner) {
            val events = it
            if (events.isNullOrEmpty()) {
                otherSection?.visibility = View.GONE
                recommendationsRecycler?.visibility = View.GONE
            } else {
                otherSection?.visibility = View.VISIBLE
                recommendationsRecycler?.visibility = View.VISIBLE
                recommendationsRecycler?.layoutManager = LinearLayoutManager(
                        activity,
                        LinearLayoutManager.HORIZONTAL,
                        false
                )
                recommendationsRecycler?.adapter = EventRecommendationAdapter(
                        events,
                        recommendationClickListener
                )
            }
        }
        // Acts only on true, and null counts as false. It animates the content in, removes the
        // loading view and starts app indexing for the loaded event. Once per fragment instance,
        // it also sends product, screen-view and modal-view analytics plus the page-view record.
        viewModel.availabilityLiveData?.observe(viewLifecycleOwner) {
            val isAvailable = it as Boolean? == true
            if (isAvailable) {
                resetTransitionHelper()
                hideLoadingView()
                viewModel.eventLiveData.value?.also { event ->
                    // Start indexing event in Firebase App Index
                    FirebaseHelper.AppIndexing.startIndexing(
                            event.headlineAsText,
                            event.selfLink
                    )
                    if (!deepLinkHandled) {
                        deepLinkHandled = true
                        trackEvent(event)
                        analytics.trackScreenView(
                                activity,
                                Analytics.eventDetailsScreen,
                                event.id
                        )
                        // A signed-out user is reported with id 0.
                        analytics.snowplow.trackEventModalViewed(
                                event.id,
                                repository.getUser()?.id ?: 0
                        )
                        recordSiftPageView()
                    }
                }
            }
        }
        // The section stays hidden unless there is at least one event. The non-null check on data
        // lets its fields be read below.
        viewModel.otherVenueEvents?.observe(viewLifecycleOwner) {
            val data = it as OtherVenueEventsData?
            val isVisible = data?.events?.isNotEmpty() == true
            if (isVisible && data != null) {
                otherVenueSection?.visibility = View.VISIBLE
                otherVenueTitleText?.text = data.headerText
                otherVenueRecycler?.layoutManager = LinearLayoutManager(context)
                otherVenueRecycler?.adapter = OtherEventsAtVenueAdapter(
                        data.events,
                        otherVenueEventClickListener
                )
            } else {
                otherVenueSection?.visibility = View.GONE
            }
        }
        // This works the same way as the venue section, but with two header lines and the artist
        // click listener.
        viewModel.otherArtistEvents?.observe(viewLifecycleOwner) {
            val data = it as OtherArtistEventsData?
            val isVisible = data?.events?.isNotEmpty() == true
            if (isVisible && data != null) {
                otherArtistSection?.visibility = View.VISIBLE
                otherArtistTitleText?.text = data.moreHeaderText
                otherArtistSubtitleText?.text = data.otherEventsHeaderText
                otherArtistRecycler?.layoutManager = LinearLayoutManager(context)
                otherArtistRecycler?.adapter = OtherEventsFromArtistAdapter(
                        data.events,
                        otherArtistEventClickListener
                )
            } else {
                otherArtistSection?.visibility = View.GONE
            }
        }
        // The second star view mirrors sharedStarData. Unlike starringView, it gets no toggle
        // listener here.
        viewModel.sharedStarData?.observe(viewLifecycleOwner) {
            val star = it as StarData?
            secondaryStarringView?.visibility = if (star != null) View.VISIBLE else View.GONE
            if (star != null) {
                secondaryStarringView?.bindStar(
                    star.starrable,
                    star.starsCount,
                    star.star
                )
            }
        }
        // The lottery card shows only for a true busy state on a lottery event. Nothing here hides
        // it again; the close icon does that through hideLotteryCard.
        viewModel.busyState?.observe(viewLifecycleOwner) {
            if (it != true) return@observe
            viewModel.eventLiveData.value?.also { event ->
                if (event.isLottery) {
                    view?.findViewById<MaterialCardView>(R.id.lotteryCard)?.visibility = View.VISIBLE
                }
            }
        }
        // Null hides the rush card and returns early, which leaves rushPending set for a later
        // emission.
        viewModel.rushData?.observe(viewLifecycleOwner) {
            val data = it as EventRushData?
            if (data == null) {
                view!!.findViewById<MaterialCardView>(R.id.eventRushLayout).visibility = View.GONE
                return@observe
            }
            val context = context
            if (context != null) {
                view!!.findViewById<Button>(R.id.rushActionButton).setBackgroundColor(ContextCompat.getColor(context, data.rushAction.textColor)) // text color will be the new background color!
                view!!.findViewById<Button>(R.id.rushActionButton).setTextColor(ContextCompat.getColor(context, data.rushAction.backgroundColor)) // background color will be the new text color!
            }
            view?.findViewById<TextView>(R.id.rushTitle)?.text = data.title
            // The subtitle and the learn_more text are joined with a space, and setClickableText
            // makes only the suffix clickable. For subtitle S and suffix M, the view shows "S M".
            // A tap anywhere on the description also opens RushLearnMoreFragment through
            // lotteryLinkClickListener.
            val previewSuffix = getString(R.string.learn_more)
            val lottoDescription = "${data.subtitle} $previewSuffix"
            view?.findViewById<TextView>(R.id.rushDescription)?.setClickableText(
                    lottoDescription,
                    previewSuffix,
                    onClickListener = learnMoreClickAction
            )
            view?.findViewById<TextView>(R.id.rushDescription)?.setOnClickListener(lotteryLinkClickListener)
            val termsText = view?.findViewById<TextView>(R.id.rushNote)
            if (termsText != null) {
                // The availability note hides when its text is null or empty.
                termsText.text = data.availabilityText
                termsText.visibility = if (!data.availabilityText.isNullOrEmpty()) View.VISIBLE else View.GONE
            }
            view?.findViewById<Button>(R.id.rushActionButton)?.text = data.rushAction.label
            // A fresh listener captures this emission's data, so the button acts on the latest
            // action that was bound.
            view?.findViewById<Button>(R.id.rushActionButton)?.setOnClickListener(
                rushButtonClickListener(data)
            )
            // After a rush sign-in, an action that opens rush is carried out at once, without
            // waiting for a tap.
            if (rushPending && data.rushAction in listOf(RushAction.OPEN_RUSH, RushAction.UNLOCK_RUSH)) {
                RushFragment.newInstance(
                    viewModel.eventLiveData.value?.id ?: 0,
                    viewModel.eventLiveData.value?.selfLink
                ).showIfAbsent(parentFragmentManager)
            }
            // Cleared for any non-null data, so a sign-in that does not lead to an open or unlock
            // action is dropped.
            rushPending = false
            // The rush alert icon shows only for highlighted actions.
            view?.findViewById<ImageButton>(R.id.rushAlertButton)?.visibility =
                if (data.rushAction.highlighted) View.VISIBLE else View.GONE
        }
    }

    /**
     * The product-viewed event is always sent. The product-clicked event is sent only when the
     * deep-link argument is present and false, so null arguments skip it.
     */
    private fun trackEvent(event: Event) {
        SegmentHelper().trackProductViewed(event)
        if (arguments?.getBoolean(deepLinkedKey) == false) {
            SegmentHelper().trackProductClicked(event)
        }
    }

    /**
     * Called when availability turns true, this brings in the content that
     * offsetContentBelowScreen pushed away in onViewCreated.
     */
    fun resetTransitionHelper() {
        transitionHelper.animateContentIn()
    }

    /**
     * Ignores the passed customFields and sends only event_id, and only once an event with a
     * positive id is loaded. For example, id 1234 sends event_id "1234", while a missing event or
     * id 0 sends nothing.
     */
    override fun recordSiftPageView(customFields: Map<String, String>?) {
        val eventId = viewModel.eventLiveData.value?.id ?: 0
        if (eventId > 0) {
            super.recordSiftPageView(mapOf("event_id" to eventId.toString()))
        }
    }

    /**
     * The return shared-element transition mirrors the enter transition only while enabled. The
     * toolbar scrim listener enables it when the header is expanded, and the page listener enables
     * it on the first media page.
     */
    private fun setSharedTransitionEnabled(enabled: Boolean) {
        if (enabled) {
            sharedElementReturnTransition = sharedElementEnterTransition
        } else {
            sharedElementReturnTransition = null
        }
    }

    /**
     * Commits this fragment through the given manager and adds it to the back stack only below
     * 600dp smallest width. A null manager does nothing.
     */
    fun show(context: Context?, manager: FragmentManager?) {
        if (manager != null) {
            manager.commitFragment(
                    this,
                    addToBackStack = !isSw600Dp(context),
                    configureTransaction = { }
            )
        }
    }

    /**
     * Every menu item shares the event, and the click is always reported as handled.
     */
    private fun onMenuItemSelected(menuItem: MenuItem): Boolean {
        shareEvent()
        return true
    }

    /**
     * A signed-in user toggles the event alert right away. Otherwise sign-in is requested, and an
     * OK result reruns the toggle in onActivityResult.
     */
    private fun onFavoriteClicked(view: View) {
        if (repository.isLoggedIn) {
            viewModel.toggleLetUserKnowAboutEvent()
        } else {
            showSignInDialog(targetRequestCode = loginRequestCode)
        }
    }

    /**
     * This handles the rush alert icon. A signed-in user toggles the rush alert; otherwise sign-in
     * uses purchaseRequestCode, whose OK result reruns the same toggle.
     */
    private fun onUnfavoriteClicked(view: View) {
        if (repository.isLoggedIn) {
            viewModel.toggleLetUserKnowAboutRushEvent()
        } else {
            showSignInDialog(targetRequestCode = purchaseRequestCode)
        }
    }

    /**
     * The parameter is the close icon, so the card is found through the fragment's own view.
     */
    private fun hideLotteryCard(view: View) {
        this.view?.findViewById<MaterialCardView>(R.id.lotteryCard)?.visibility = View.GONE
    }

    /**
     * Stores the bottom inset and forwards the insets to the app bar only when it fits system
     * windows. The insets are returned as they are, for the coordinator layout to keep
     * dispatching.
     */
    private fun onApplyBottomInsets(v: View, insets: WindowInsets): WindowInsets {
        bottomInset = insets.systemWindowInsetBottom
        view?.findViewById<AppBarLayout>(R.id.appBarLayout)
                ?.takeIf { it.fitsSystemWindows }
                ?.dispatchApplyWindowInsets(insets)
        return insets
    }

    /**
     * Returns the insets unchanged, without modifying or consuming them.
     */
    private fun onInsetsApplied(view: View, insets: WindowInsets): WindowInsets {
        return insets
    }

    /**
     * Both the all-showtimes button and nothing else route here.
     */
    private fun onShowtimesClicked(view: View) {
        openShowtimes()
    }

    /**
     * Opens reviews as a dialog. If the event is not loaded, the reviews fragment gets a null
     * link.
     */
    private fun onReviewsClicked(view: View) {
        val event = viewModel.eventLiveData.value
        val reviewsFragment = ReviewsFragment.newInstance(event?.reviewsLink)
        parentFragmentManager.showDialogFragment(activity, reviewsFragment)
    }

    /**
     * Returns silently unless the host is MainActivity and a show is given.
     */
    private fun openCheckout(showInfo: ShowInfo?) {
        val repository = repository
        val activity = activity as? MainActivity ?: return
        showInfo ?: return
        CheckoutHelper.startCheckout(repository, activity, this, showInfo)
    }

    /**
     * The share link prefers dealLink over selfLink and gets a ref suffix built from the user id.
     * For a link L and user 42, the message carries "L?ref=sub42"; with no user it is "L?ref=sub".
     * The message names the venue only when the venue name is not blank, and the email body uses
     * the bare link.
     */
    fun shareEvent() {
        val activity = activity ?: return
        val event = viewModel.eventLiveData.value ?: return
        val shareableLink = event.dealLink ?: event.selfLink
        val user = repository.getUser()
        val shareMessage = if (event.venue?.name.isNotNullOrBlank()) {
            getString(
                    R.string.eventShareMessage,
                    event.headlineAsText ?: event.headlineAsHtml,
                    event.venue?.name,
                    "$shareableLink?ref=sub${user?.id?.toString() ?: ""}"
            )
        } else {
            getString(
                    R.string.eventShareMessageNoVenue,
                    event.headlineAsText ?: event.headlineAsHtml,
                    "$shareableLink?ref=sub${user?.id?.toString() ?: ""}"
            )
        }
        val emailBody = getString(
                R.string.share_social_text,
                shareableLink
        )

        ShareHelper.Builder(activity)
                .text(shareMessage)
                .extra(emailBody)
                .withTitleResId(user?.id ?: -1)
                .chooserTitle("event")
                .subject(event.title)
                .chooserTitle(getString(R.string.event_share_dialog_title))
                .useChooser()
                .build()
    }

    /**
     * Records a page view and opens the showtimes list. If the event is not loaded yet, it passes
     * id 0 and a null link.
     */
    private fun openShowtimes() {
        analytics.trackPageView(Analytics.eventDetailsShowsScreen)
        val eventId = viewModel.eventLiveData.value?.id ?: 0
        val fragment = ShowtimesFragment.newInstance(
                eventId,
                viewModel.eventLiveData.value?.selfLink
        )
        parentFragmentManager.commitFragment(fragment)
    }

    /**
     * Any non-OK result is ignored, so pending state such as pendingShowInfo stays as it was.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode != Activity.RESULT_OK) return

        if (requestCode == loginRequestCode) {
            viewModel.toggleLetUserKnowAboutEvent()
        } else if (requestCode == purchaseRequestCode) {
            viewModel.toggleLetUserKnowAboutRushEvent()
        } else if (requestCode == rushRequestCode) {
            rushPending = true
            viewModel.reloadRush()
        } else if (requestCode == 321) {
            openCheckout(pendingShowInfo)
            pendingShowInfo = null
        }
    }

    /**
     * Transitions are set up before any view exists, so they are ready when the view is created.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        transitionHelper.setupTransitions()
    }

    /**
     * Removes the pager's page-change listeners and starts any postponed enter transition.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        view?.findViewById<ViewPager>(R.id.mediaViewPager)?.clearOnPageChangeListeners()
        transitionHelper.startPostponedEnterTransition()
    }

    /**
     * Stops app indexing for the loaded event before the base pause. Nothing happens if the event
     * never loaded.
     */
    override fun onPause() {
        viewModel.eventLiveData.value?.also { event ->
            // End indexing event in Firebase App Index
            FirebaseHelper.AppIndexing.stopIndexing(
                    event.title,
                    event.selfLink
            )
        }
        super.onPause()
    }

    /**
     * Sets up the screen in a fixed order: views are bound, the header, insets, toolbar and menu
     * are configured, click and page handlers are attached, and observers start last.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindViews()

        view.findViewById<View>(R.id.headerScrim)?.background = BitmapUtil.getScrimDrawable()
        // The coordinator's insets go through onApplyBottomInsets, which also forwards them to the
        // app bar.
        view.findViewById<CoordinatorLayout>(R.id.coordinatorLayout)
                ?.setOnApplyWindowInsetsListener { v, insets ->
                    return@setOnApplyWindowInsetsListener onApplyBottomInsets(v, insets)
                }
        addBackButtonToToolbar()

        // Set up menu.

        toolbar?.apply {
            // The only menu action is handled by onMenuItemSelected.
            inflateMenu(R.menu.menu_event_details)
            setOnMenuItemClickListener { menuItem -> onMenuItemSelected(menuItem) }
        }

        // On screens narrower than 720dp, the collapsing toolbar's scrim change drives the toolbar
        // tint, the shared transition and video playback. A missing layout color falls back to 0.
        if (isSw720Dp(context).not()) {
            view.findViewById<TintedMenuCollapsingToolbarLayout>(R.id.collapsingToolbar)
                ?.onScrimVisibilityChangedListener =
                    object : TintedMenuCollapsingToolbarLayout.OnScrimVisibilityChangedListener {
                        override fun onScrimVisibilityChanged(hasBgColor: Boolean) {
                            val collapsingLayout = view.findViewById<TintedMenuCollapsingToolbarLayout>(
                                R.id.collapsingToolbar
                            )

                            // Change our toolbar color to match collapsed/expanded states.
                            tintToolbar(
                                if (hasBgColor) {
                                    collapsingLayout?.collapsedToolbarMenuIconColor ?: 0
                                } else {
                                    collapsingLayout?.expandedToolbarMenuIconColor ?: 0
                                }
                            )

                            // The shared return transition is kept only while the header is
                            // expanded, meaning no scrim.
                            setSharedTransitionEnabled(!hasBgColor)

                            // Pause/resume videos if we're all the way up or down
                            val vp = view.findViewById<ViewPager>(R.id.mediaViewPager)
                            // When the toolbar collapses, the video on the current page pauses;
                            // when it expands, the video resumes.
                            val adapter: MediaViewPagerAdapter? = vp?.adapter as? MediaViewPagerAdapter
                            vp?.also { viewPager ->
                                adapter?.also {
                                    if (hasBgColor) {
                                        adapter.pauseVideoAt(viewPager.currentItem)
                                    } else {
                                        adapter.resumeVideoAt(viewPager.currentItem)
                                    }
                                }
                            }
                        }
                }
        }

        // Content starts pushed off screen and is animated in by resetTransitionHelper once
        // availability turns true.
        transitionHelper.offsetContentBelowScreen()

        // The footer is hidden in dark mode and shown otherwise.
        footerView?.visibility = if (isFragmentInDarkMode()) {
            View.GONE
        } else {
            View.VISIBLE
        }

        showtimesButton?.setOnClickListener { view -> onShowtimesClicked(view) }

        val vp = view.findViewById<ViewPager>(R.id.mediaViewPager)
        // On a page change, the shared return transition is kept only for the first page and the
        // thumbnail row highlights the same position. The videos on the neighbouring pages are
        // paused before the selected one resumes.
        vp?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageSelected(selectedPosition: Int) {
                setSharedTransitionEnabled(selectedPosition == 0)
                (mediaRecycler?.adapter as? MediaAdapter)?.setSelectedPosition(selectedPosition)
                val adapter: MediaViewPagerAdapter? = this@EventFragment.view
                    ?.findViewById<ViewPager>(R.id.mediaViewPager)
                    ?.adapter as? MediaViewPagerAdapter
                adapter?.apply {
                    pauseVideoAt(selectedPosition - 1)
                    pauseVideoAt(selectedPosition + 1)
                    resumeVideoAt(selectedPosition)
                }
            }

            override fun onPageScrolled(i: Int, v: Float, i1: Int) {}
            override fun onPageScrollStateChanged(i: Int) {}
        })

        // One page is kept on each side, the same neighbours whose videos the page listener
        // pauses.
        view.findViewById<ViewPager>(R.id.mediaViewPager)?.offscreenPageLimit = 1

        // The rush button and the star button share the event-alert toggle, while the rush alert
        // icon uses the rush toggle.
        listOf(
            rushButton,
            view.findViewById<Button>(R.id.starButton)
        ).forEach {
            it?.setOnClickListener { v -> onFavoriteClicked(v) }
        }

        view.findViewById<ImageButton>(R.id.rushAlertButton)?.setOnClickListener { onUnfavoriteClicked(it) }

        // Expanding shows all lines, and collapsing returns to three. Collapsing here only
        // restores maxLines and does not rerun collapsedTextRunnable.
        descriptionExpandable?.onExpandListener = { expanded ->
            aboutTitleText?.maxLines = if (expanded) Integer.MAX_VALUE else 3
        }

        // Showtimes form a vertical list with dividers, and the observer supplies the adapter
        // later.
        showtimesRecycler?.layoutManager = LinearLayoutManager(activity)
        showtimesRecycler?.addItemDecoration(DividerItemDecoration(context, LinearLayout.VERTICAL))

        reviewsLinkText?.setOnClickListener { onReviewsClicked(it) }

        view.findViewById<ImageView>(R.id.lotteryCardClose)?.setOnClickListener { hideLotteryCard(it) }

        // Adds the bottom inset plus 16dp of padding to the lottery card footer.
        view.findViewById<TextView>(R.id.lotteryCardFooter)
                ?.applyBottomInsets(dpToPx(16), true)

        // Observers start only after every view field and listener is in place.
        observeViewModel()
    }

    private val learnMoreClickAction: () -> Unit = {
    }

    /**
     * Inflates the inner layout into contentFrame and stores each child view in its field. It must
     * run after the view exists, since a null view leaves every field null.
     */
    fun bindViews() {
        // Inflate the content into the frame layout.
        val innerView = LayoutInflater.from(context).inflate(R.layout.fragment_event_material_inner, null)
        view?.findViewById<FrameLayout>(R.id.contentFrame)?.addView(
                innerView
        )

        // Bind views.

        mediaRecycler = view?.findViewById(R.id.recyclerEventMedia)
        titleText = view?.findViewById(R.id.title)
        subtitleText = view?.findViewById(R.id.subtitle)
        smallPrintText = view?.findViewById(R.id.smallprint)
        fullPriceText = view?.findViewById(R.id.full_price)
        starringView = view?.findViewById(R.id.starringView)
        showtimesRecycler = view?.findViewById(R.id.recyclerShowtimes)
        showtimesButton = view?.findViewById(R.id.buttonAllShowtimes)
        soldOutView = view?.findViewById(R.id.soldOut)
        rushButton = view?.findViewById(R.id.rushButton)
        loadingAnimation = view?.findViewById(R.id.viewLoadingMore)
        descriptionExpandable = view?.findViewById(R.id.expEventDescription)
        aboutTitleText = view?.findViewById(R.id.eventAboutTitle)
        aboutTitleTextView = view?.findViewById(R.id.aboutTitle)
        aboutBodyText = view?.findViewById(R.id.aboutDescription)
        noteHeaderText = view?.findViewById(R.id.textNoteHeader)
        noteBodyText = view?.findViewById(R.id.textNoteBody)
        restrictionsHeaderText = view?.findViewById(R.id.eventRestrictionsHeader)
        restrictionsBodyText = view?.findViewById(R.id.eventRestrictionsBody)
        featuredReviewSection = view?.findViewById(R.id.sectionFeaturedReview)
        featuredRatingBar = view?.findViewById(R.id.ratingFeaturedReview)
        featuredReviewDateText = view?.findViewById(R.id.featuredReviewDate)
        featuredReviewBodyText = view?.findViewById(R.id.featuredReviewBody)
        featuredReviewAuthorText = view?.findViewById(R.id.featuredReviewAuthor)
        featuredReviewTitleText = view?.findViewById(R.id.featuredReviewTitle)
        reviewsLinkText = view?.findViewById(R.id.reviewsLink)
        locationView = view?.findViewById(R.id.locationView)
        otherVenueSection = view?.findViewById(R.id.otherVenueSection)
        otherVenueTitleText = view?.findViewById(R.id.otherEventsAtVenueTitle)
        otherVenueRecycler = view?.findViewById(R.id.recyclerOtherEventsAtVenue)
        otherArtistSection = view?.findViewById(R.id.otherArtistSection)
        otherArtistTitleText = view?.findViewById(R.id.otherEventsFromArtistTitle)
        secondaryStarringView = view?.findViewById(R.id.sharedStarView)
        otherArtistSubtitleText = view?.findViewById(R.id.otherEventsFromArtistSubtitle)
        otherArtistRecycler = view?.findViewById(R.id.recyclerOtherEventsFromArtist)
        categoryRecycler = view?.findViewById(R.id.recyclerEventCategories)
        recommendationsRecycler = view?.findViewById(R.id.recyclerEventSimilar)
        footerView = view?.findViewById(R.id.viewFooter)
        descriptionText = view?.findViewById(R.id.sectionDescription)
        ratingsSection = view?.findViewById(R.id.sectionRatings)
        emptySection = view?.findViewById(R.id.viewEmpty)
        otherSection = view?.findViewById(R.id.sectionSimilarEvents)
        view?.findViewById<TextView>(R.id.textShowtimesNote)
        lotteryInfoText = view?.findViewById(R.id.textLotteryInfo)
        headerDivider = view?.findViewById(R.id.dividerHeader)
        lotterySection = view?.findViewById(R.id.sectionLottery)

        // The content layout's insets pass through onInsetsApplied unchanged.
        view?.findViewById<ConstraintLayout>(R.id.contentLayout)
                ?.setOnApplyWindowInsetsListener { v, insets ->
                    return@setOnApplyWindowInsetsListener onInsetsApplied(v, insets)
                }

        // The scroll view receives bottom-inset padding, so its last content is not hidden behind
        // the system bar.
        view?.findViewById<NestedScrollView>(R.id.contentScrollView)?.applyBottomInsets()
    }

    /**
     * Stores the tapped show before checkout, so an OK result with request code 321 can retry
     * checkout for it.
     */
    private val showtimesListener: (ShowInfo) -> Unit = { showInfo ->
        pendingShowInfo = showInfo
        openCheckout(showInfo)
    }

    /**
     * Shortens the collapsed description to end at the third line, then appends the
     * description_expanded string. For five lines where the third line starts at 80 and ends at
     * 120, the text is cut to its first 119 characters before the suffix. Text of three lines or
     * fewer, or a view with no layout yet, is left alone.
     */
    private val collapsedTextRunnable: Runnable = Runnable {
        val maxLines = 3
        val layout = aboutTitleText?.layout ?: return@Runnable
        val lineCount = layout.lineCount
        if (lineCount > maxLines) {
            val ellipsisStart = layout.getLineStart(maxLines - 1)
            val ellipsisCount = layout.getLineEnd(maxLines - 1) - ellipsisStart
            val collapsedText: CharSequence =
                    layout.text.substring(0, ellipsisStart - 1 + ellipsisCount)
                            .plus(getString(R.string.description_expanded))
            aboutTitleText?.text = collapsedText
        }
    }

    /**
     * A tapped venue opens VenueFragment for it, using the parent fragment manager.
     */
    private val venueClickListener: (Venue) -> Unit = { venue ->
        VenueFragment.newInstanceForVenue(venue).showFilterDialog(parentFragmentManager)
    }
    /**
     * A thumbnail tap moves the pager to that position. The pager's page listener then syncs the
     * thumbnail selection and video playback.
     */
    private val mediaScrollListener: (SlideshowMedia, Int) -> Unit = { _, position ->
        view?.findViewById<ViewPager>(R.id.mediaViewPager)?.currentItem = position
    }

    /**
     * Records a page view, then opens the recommended event as a new EventFragment dialog built
     * from its selfLink and id.
     */
    private val recommendationClickListener: (Event) -> Unit = { recommendation ->
        analytics.trackPageView(
            Analytics.userViewedEventRecommendationEvent
        )
        parentFragmentManager.showDialogFragment(context,
            EventFragment.newInstance(recommendation.selfLink, recommendation.id))
    }

    /**
     * This mirrors the recommendation listener, but with its own analytics event, for events at
     * the same venue.
     */
    private val otherVenueEventClickListener: (Event) -> Unit = {
        analytics.trackPageView(
            Analytics.clickedOtherEventSameVenueEvent
        )
        parentFragmentManager.showDialogFragment(context, EventFragment.newInstance(it.selfLink, it.id))
    }

    /**
     * This mirrors the venue listener, for events from the same artist.
     */
    private val otherArtistEventClickListener: (Event) -> Unit = {
        analytics.trackPageView(
            Analytics.clickedOtherEventSameArtistEvent
        )
        parentFragmentManager.showDialogFragment(context, EventFragment.newInstance(it.selfLink, it.id))
    }

    /**
     * Opens the learn-more screen for the loaded event, or for id 0 when none is loaded.
     */
    private val lotteryLinkClickListener: View.OnClickListener = View.OnClickListener {
        RushLearnMoreFragment.newInstance(viewModel.eventLiveData.value?.id ?: 0)
            .show3(parentFragmentManager)
    }

    /**
     * Builds a listener bound to one rush data snapshot. The action comes from data fixed when the
     * listener is built; it is not reread on click.
     */
    private val rushButtonClickListener: (EventRushData) -> View.OnClickListener = { data ->
        View.OnClickListener {
            when (data.rushAction) {
                // The sign-in result comes back with rushRequestCode (onActivityResult).
                RushAction.OPEN_SIGN_IN -> showSignInDialog(targetRequestCode = rushRequestCode)
                // Toggles the rush alert directly, with no sign-in check on this path.
                RushAction.TOGGLE_LET_ME_KNOW -> viewModel.toggleLetUserKnowAboutRushEvent()
                // Both actions open the same screen. A missing event gives id 0 and a null selfLink.
                RushAction.OPEN_RUSH, RushAction.UNLOCK_RUSH -> {
                    val rushFragment = RushFragment.newInstance(
                            viewModel.eventLiveData.value?.id ?: 0,
                            viewModel.eventLiveData.value?.selfLink
                    )
                    rushFragment.showIfAbsent(parentFragmentManager)
                }
            }
        }
    }
}
