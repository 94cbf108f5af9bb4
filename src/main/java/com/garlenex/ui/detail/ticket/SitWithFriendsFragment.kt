/*
 * Shows one seating group's ticket details: the event, the group leader, the friends in the group,
 * prices, show time, location and a featured review. In onCreate the view model is asked to load
 * data from the href argument, and onViewCreated shows a loading view, sets up the share menu and
 * registers LiveData observers. Each purchaseGroups emission runs bindEvent, which fills every
 * view, hides the loading view and records a page view. leaderIndex and the friends container keep
 * their first results across rebinds. The buy button opens checkout and the share menu builds a
 * referral message.
 */
package com.garlenex.ui.detail.ticket

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RatingBar
import android.widget.TextView
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.viewModels
import com.garlenex.R
import com.garlenex.analytics.Analytics
import com.garlenex.analytics
import com.garlenex.helper.ShareHelper
import com.garlenex.model.rest.bean.Purchase
import com.garlenex.model.rest.response.PurchaseGroupsResponse
import com.garlenex.repository
import com.garlenex.ui.checkout.CheckoutParentFragment
import com.garlenex.ui.custom.LocationView
import com.garlenex.ui.custom.StarringView
import com.garlenex.ui.custom.TicketFriendView
import com.garlenex.ui.detail.event.ReviewsFragment
import com.garlenex.ui.detail.venue.VenueFragment
import com.garlenex.ui.fragment.GoldstarBaseFragment
import com.garlenex.util.BitmapUtil
import com.garlenex.util.HtmlCompat
import com.garlenex.util.applyBottomInsets
import com.garlenex.util.getColor
import com.garlenex.util.isFragmentInDarkMode
import com.garlenex.util.isNotNullOrBlank
import com.garlenex.util.loadImage
import com.garlenex.util.setStrikeThrough
import com.garlenex.util.showDialogFragment
import com.garlenex.util.showFragmentErrorAlertWithActivity
import com.garlenex.util.styleAsBadge

class SitWithFriendsFragment : GoldstarBaseFragment(R.layout.fragment_sit_with_friends) {

    companion object {
        /**
         * Argument key written by newInstance and read back in onCreate.
         */
        private const val HREF_ARG = "href"

        /**
         * A null href is stored as it is and later passed unchanged to loadData.
         */
        fun newInstance(href: String?) = SitWithFriendsFragment().apply {
            arguments = Bundle().apply {
                putString(HREF_ARG, href)
            }
        }
    }

    /**
     * viewModels scopes the view model to this fragment, so loaded data outlives view recreation;
     * the factory injects the repository.
     */
    private val viewModel by viewModels<SitWithFriendsViewModel> {
        SitWithFriendsViewModelFactory(repository)
    }

    /**
     * Position of the leader's purchase within purchases; starts at 0 and is recomputed by
     * updateLeaderIndex while it is 0 or below.
     */
    private var leaderIndex = 0

    /**
     * Every getter runs findViewById on each access and yields null once the view is gone, so all
     * callers use safe calls.
     */
    private val scrollView: NestedScrollView? get() = view?.findViewById(R.id.scrollView)
    private val headerImage: ImageView? get() = view?.findViewById(R.id.headerImage)
    private val leaderPhoto: ImageView? get() = view?.findViewById(R.id.leaderPhoto)
    private val leaderName: TextView? get() = view?.findViewById(R.id.leaderName)
    private val maxGroupNote: TextView? get() = view?.findViewById(R.id.maxGroupNote)
    private val friendsContainer: LinearLayout? get() = view?.findViewById(R.id.friendsContainer)
    private val eventImage: ImageView? get() = view?.findViewById(R.id.eventImage)
    private val eventTitle: TextView? get() = view?.findViewById(R.id.eventTitle)
    private val eventAddress: TextView? get() = view?.findViewById(R.id.eventAddress)
    private val starringView: StarringView? get() = view?.findViewById(R.id.starringView)
    private val fullPrice: TextView? get() = view?.findViewById(R.id.fullPrice)
    private val ourPrice: TextView? get() = view?.findViewById(R.id.ourPrice)
    private val showDate: TextView? get() = view?.findViewById(R.id.showDate)
    private val buyButton: Button? get() = view?.findViewById(R.id.buyButton)
    private val locationView: LocationView? get() = view?.findViewById(R.id.locationView)
    private val featuredReviewGroup: LinearLayout? get() = view?.findViewById(R.id.featuredReviewGroup)
    private val featuredReviewRating: RatingBar? get() = view?.findViewById(R.id.featuredReviewRating)
    private val featuredReviewAuthor: TextView? get() = view?.findViewById(R.id.featuredReviewAuthor)
    private val featuredReviewText: TextView? get() = view?.findViewById(R.id.featuredReviewText)
    private val featuredReviewDate: TextView? get() = view?.findViewById(R.id.featuredReviewDate)
    private val reviewCountText: TextView? get() = view?.findViewById(R.id.reviewCountText)
    private val readReviews: Button? get() = view?.findViewById(R.id.readReviews)

    /**
     * Runs the search only while the index is 0 or -1. For example, a leader at position 2 sets
     * the index to 2, which later rebinds keep. When no purchase matches, indexOfFirst gives -1
     * and getOrNull in bindEvent then returns null for the leader.
     */
    private fun updateLeaderIndex(purchaseGroup: PurchaseGroupsResponse) {
        if (leaderIndex <= 0) {
            leaderIndex = purchaseGroup.purchases.indexOfFirst {
                it.id == purchaseGroup.leaderPurchaseId
            }
        }
    }

    /**
     * Returns null when the fragment has no activity, so the caller's updateIndex call is skipped
     * through its safe call.
     */
    private fun createFriendView(purchase: Purchase, isPhotoVisible: Boolean): TicketFriendView? {
        activity ?: return null
        val ticketFriendView = TicketFriendView(requireActivity())
        // Displays first and last name joined by one space; the final flag is passed as true for
        // every friend.
        ticketFriendView.bind(
            purchase.firstName + " " + purchase.lastName,
            purchase.user,
            isPhotoVisible,
            true
        )
        ticketFriendView.layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )

        return ticketFriendView
    }

    private fun populateFriends(purchaseGroup: PurchaseGroupsResponse) {
        // Friends are added only while the container is empty, so repeated emissions do not
        // duplicate rows.
        if ((friendsContainer?.childCount ?: 0) == 0) {
            for (showpurchase in purchaseGroup.purchases) {
                val ticketFriendView = createFriendView(
                    showpurchase,
                    showpurchase.user?.profilePicUrl.isNotNullOrBlank()
                )
                friendsContainer?.addView(ticketFriendView)
                ticketFriendView?.updateIndex(true)
            }
        }
    }

    private fun bindEvent(purchaseGroup: PurchaseGroupsResponse) {
        updateLeaderIndex(purchaseGroup)
        val event = purchaseGroup.event
        // The leader photo comes from profilePhotoUrl on the purchase at leaderIndex.
        BitmapUtil.loadImage(
            leaderPhoto,
            purchaseGroup.purchases.getOrNull(leaderIndex)?.user?.profilePhotoUrl
        )
        // The last name falls back to an empty string when it is missing.
        leaderName?.text = purchaseGroup.purchases.getOrNull(leaderIndex)?.firstName +
                " " +
                purchaseGroup.purchases.getOrNull(
                    leaderIndex
                )?.lastName.orEmpty()

        // The note is shown when non-blank; otherwise its view is hidden.
        if (purchaseGroup.maxPurchaseGroupNote.isNotNullOrBlank()) {
            maxGroupNote?.text = purchaseGroup.maxPurchaseGroupNote
        } else {
            maxGroupNote?.isGone = true
        }
        if (event?.imageUrl.isNotNullOrBlank()) {
            eventImage?.loadImage(event?.imageUrl)
        }
        eventTitle?.text = HtmlCompat.fromHtml2(event?.title)
        // The venue form "Name - Locality, Region" is used only when the name, locality and region
        // are all non-blank, for example "Hall - Austin, TX".
        var addressText =
            if (event?.venue != null && event.venue?.name.isNotNullOrBlank() && event.venue?.address?.locality.isNotNullOrBlank() && event.venue?.address?.region.isNotNullOrBlank()) {
                event.venue?.name + " - " + event.venue?.address?.locality + ", " + event.venue?.address?.region
            } else {
                null
            }
        // Falls back to the event location as "Locality, Region" when both parts are non-blank;
        // with neither form available the address view is hidden.
        if (addressText == null && event?.location?.locality.isNotNullOrBlank() && event?.location?.region.isNotNullOrBlank()) {
            addressText = event?.location?.locality + ", " + event?.location?.region
        }
        if (addressText != null) {
            eventAddress?.text = addressText
        } else {
            eventAddress?.isGone = true
        }

        val featuredReviews = event?.featuredReviews
        // Only the first featured review is shown; an absent or empty list hides the group.
        if (!featuredReviews.isNullOrEmpty()) {
            featuredReviewGroup?.isVisible = true
            val featuredReview = featuredReviews.first()
            featuredReviewRating?.rating = featuredReview.rating
            featuredReviewAuthor?.text = getString(
                R.string.review_by_fmt,
                featuredReview.user?.name
            )
            featuredReviewText?.text = featuredReview.review
            featuredReviewDate?.text = featuredReview.attendedOn
        } else {
            featuredReviewGroup?.isGone = true
        }

        val discountLabel = event?.valueTag
        // A discount is shown only when the full price does not contain "n/a" and differs from our
        // price. For example, full "$40" against ours "$20" gives true, and "$20" against "$20"
        // gives false.
        val showDiscount = !(event?.getActualFullPrice()?.contains("n/a") ?: false) &&
                event?.getActualFullPrice() != event?.getActualOurPrice()
        // A value tag badge takes priority over the struck-through full price; with neither, the
        // full price is hidden.
        when {
            discountLabel.isNotNullOrBlank() -> fullPrice?.styleAsBadge(discountLabel)
            showDiscount && event?.getActualFullPrice().isNotNullOrBlank() -> {
                fullPrice?.text = event?.getActualFullPrice()
                fullPrice?.apply {
                    isVisible = true
                    setStrikeThrough()
                    val color = getColor(R.color.event_detail_highlight)
                    setTextColor(color)
                    // Clears background, tint and padding so the price appears as plain
                    // struck-through text rather than in a badge style.
                    background = null
                    backgroundTintList = null
                    setPadding(0, 0, 0, 0)
                }
            }
            else -> {
                fullPrice?.isGone = true
            }
        }

        ourPrice?.text = event?.getActualOurPrice()
        populateFriends(purchaseGroup)
        val show = purchaseGroup.show
        // The sold-out suffix is appended to the date text only when the show is sold out.
        showDate?.text = show?.dateAndTime + if (show?.soldOut == true) getString(R.string.sold_out_suffix) else ""
        // A sold-out show disables the button and relabels it. Otherwise each bind sets a click
        // listener, replacing any earlier one.
        if (show?.soldOut == true) {
            buyButton?.isEnabled = false
            buyButton?.setText(R.string.sold_out)
        } else {
            buyButton?.setOnClickListener {

                CheckoutParentFragment.newInstance(
                    showHref = show?.selfLink,
                    showId = show?.id ?: 0,
                    seatingGroupLeaderSlug = purchaseGroup.slug,
                    inventories = purchaseGroup.addATicketLink,
                ).attachToManager(parentFragmentManager)
            }
        }
        // A venue takes priority over a plain location, and tapping it opens the venue detail
        // dialog. With neither, the view is hidden.
        if (event?.venue != null) {
            locationView?.isVisible = true
            locationView?.setVenue(event.venue) {
                VenueFragment.newInstanceForLink(it.selfLink).showFilterDialog(
                    parentFragmentManager
                )
            }
        } else if (event?.location != null) {
            locationView?.isVisible = true
            locationView?.setLocation(event.location)
        } else {
            locationView?.isGone = true
        }
        // Ends the loading state begun in onViewCreated; the page view is recorded only after data
        // is bound.
        hideLoadingView()
        recordSiftPageView()
    }

    /**
     * Reads the latest loaded group, so the reviews link is null if nothing has loaded yet.
     */
    private fun openReviews() {
        val reviewsLink = viewModel.purchaseGroups.value?.event?.reviewsLink
        parentFragmentManager.showDialogFragment(
            activity, ReviewsFragment.newInstance(reviewsLink)
        )
    }

    /**
     * Records nothing unless both event and show are present, and ignores the details passed in,
     * sending the leader purchase, event and show ids instead.
     */
    override fun recordSiftPageView(details: Map<String, String>?) {
        val purchaseGroup = viewModel.purchaseGroups.value
        val event = purchaseGroup?.event ?: return
        val show = purchaseGroup.show ?: return
        super.recordSiftPageView(
            mapOf(
                "purchase_id" to purchaseGroup.leaderPurchaseId.toString(),
                "event_id" to event.id.toString(),
                "show_id" to show.id.toString()
            )
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Loading starts in onCreate, so it runs once per fragment instance; LiveData redelivers
        // the latest value to observers of a recreated view.
        viewModel.loadData(arguments?.getString(HREF_ARG))
    }

    override fun onResume() {
        super.onResume()
        // The screen view is tracked on every resume, including returns from checkout or dialogs.
        analytics.trackScreenView(activity, Analytics.purchaseGroupScreen)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Adds the sixty-padding dimension to the bottom inset so content can scroll clear of the
        // bottom edge.
        scrollView?.let {
            it.applyBottomInsets(
                resources.getDimensionPixelOffset(R.dimen.padding_sixty)
            )
        }
        // Stays visible until the first bindEvent call hides it.
        showLoadingView()

        toolbar?.inflateMenu(R.menu.fragment_sit_with_friends)

        toolbar?.setOnMenuItemClickListener { menuItem ->
            if (menuItem.itemId == R.id.action_share) {
                activity?.let { activity ->
                    val purchaseGroup = viewModel.purchaseGroups.value
                    val event = purchaseGroup?.event

                    event?.let {
                        // Uses the deal link when present; otherwise the event's self link.
                        val dealLink = event.dealLink ?: event.selfLink
                        val user = repository.getCurrentUser()
                        // Picks the message variant by whether the venue name is non-blank. Both
                        // variants append "?ref=sub" plus the user id, for example user 42 gives
                        // "...?ref=sub42", and nothing after "sub" without a user.
                        val message = if (event.venue?.name.isNotNullOrBlank()) {
                            getString(
                                R.string.share_sit_w_firends_msg_venue,
                                event.headlineAsText ?: event.headlineAsHtml,
                                event.venue?.name,
                                dealLink + "?ref=sub" + (user?.id?.toString() ?: "")
                            )
                        } else {
                            getString(
                                R.string.share_sit_w_firends_msg_no_venue,
                                event.headlineAsText ?: event.headlineAsHtml,
                                dealLink + "?ref=sub" + (user?.id?.toString() ?: "")
                            )
                        }
                        // The extra prompt carries the bare deal link without the referral suffix.
                        val sharePrompt = getString(
                            R.string.share_social_text,
                            dealLink
                        )
                        // Sends the message, prompt, title and subject to a chooser-based share.
                        ShareHelper.Builder(activity).text(message).extra(sharePrompt)
                            .withTitleResId(user?.id ?: -1)
                            .chooserTitle("event").link(event.title)
                            .subject(getString(R.string.goldstar))
                            .useChooser().build()
                    }
                }
            }
            // Reports every menu item click as handled, not only share.
            true
        }

        // The header image is hidden in dark mode.
        headerImage?.isVisible = !isFragmentInDarkMode()
        readReviews?.setOnClickListener { openReviews() }

        // Every emission rebinds the whole screen; the guards in updateLeaderIndex and
        // populateFriends keep their first results.
        viewModel.purchaseGroups?.observe(viewLifecycleOwner) {
            it?.let { bindEvent(it) }
        }
        // A null value counts as false, so the reviews button stays hidden.
        viewModel.hasReviews?.observe(viewLifecycleOwner) { hasReviews ->
            readReviews?.isVisible = hasReviews == true
        }
        viewModel.reviewCount?.observe(viewLifecycleOwner) { count ->
            reviewCountText?.text = getString(R.string.number_reviews, count)
        }
        // Star binding reads the event from the current purchaseGroups value and uses a count of 0
        // when it is missing.
        viewModel.star?.observe(viewLifecycleOwner) { star ->
            starringView?.bindStar(viewModel.purchaseGroups.value?.event, viewModel.purchaseGroups.value?.event?.starsCount ?: 0, star)
        }
        // Errors are shown through the parent fragment's alert; null values are ignored.
        viewModel.error?.observe(viewLifecycleOwner) { error ->
            error?.let {
                parentFragment?.showFragmentErrorAlertWithActivity(
                    it,
                    getString(R.string.error_getting_details),
                    true
                )
            }
        }
    }

    /**
     * After this call getView returns null, so the view getters yield null and late callbacks
     * touch no views.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
