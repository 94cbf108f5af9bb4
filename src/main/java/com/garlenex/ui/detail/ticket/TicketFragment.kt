/*
 * Shows one purchase and the actions on it, driven by the arguments set in newInstance (purchase
 * id, link and past flag). TicketViewModel loads the purchase, its group and its attendance and
 * posts them to LiveData. The observers set up in onViewCreated bind each section from those
 * values. onCreate starts the first load, or asks a signed-out user to sign in first. Click
 * handlers read the latest purchase from purchaseLiveData and open dialog fragments through
 * parentFragmentManager. Screens opened with this fragment as target report back through
 * onActivityResult, which reloads the purchase or only the attendance.
 */
package com.garlenex.ui.detail.ticket

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.provider.CalendarContract
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RatingBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.view.isVisible
import androidx.fragment.app.createViewModelLazy
import com.garlenex.R
import com.garlenex.analytics
import com.garlenex.analytics.Analytics
import com.garlenex.app
import com.garlenex.helper.ShareHelper
import com.garlenex.model.rest.bean.Attendance
import com.garlenex.model.rest.bean.Purchase
import com.garlenex.model.rest.bean.User
import com.garlenex.model.rest.response.PurchaseGroupsResponse
import com.garlenex.repository
import com.garlenex.ui.checkout.CheckoutParentFragment
import com.garlenex.ui.custom.ClaimLayout
import com.garlenex.ui.custom.LocationView
import com.garlenex.ui.custom.TicketFriendView
import com.garlenex.ui.detail.event.EventFragment
import com.garlenex.ui.detail.venue.TipsFragment
import com.garlenex.ui.detail.venue.VenueFragment
import com.garlenex.ui.easycancel.EasyCancelParentFragment
import com.garlenex.ui.fragment.GoldstarBaseFragment
import com.garlenex.ui.mytickets.TicketsViewModel
import com.garlenex.ui.mytickets.TicketsViewModelFactory
import com.garlenex.util.DateUtil
import com.garlenex.util.HtmlCompat
import com.garlenex.util.applyBottomInsets
import com.garlenex.util.isNotNullOrBlank
import com.garlenex.util.loadImage
import com.garlenex.util.logError
import com.garlenex.util.showDialogFragment
import com.garlenex.util.showFragmentAlert
import com.garlenex.util.showFragmentErrorAlert
import com.garlenex.util.tintButtonsOnShow
import com.google.android.material.snackbar.Snackbar

/**
 * One purchase: the event, the tickets (QR codes, PDF, will-call), the group going with the user,
 * the user's review, and the actions on the purchase (receipt, cancel, add tickets, calendar,
 * support, share).
 */
class TicketFragment : GoldstarBaseFragment(R.layout.fragment_ticket) {

    /**
     * Created on first access, with a factory that reads purchaseId and purchaseLink from the
     * arguments at that moment. The arguments must therefore be set before anything touches this
     * property, as newInstance does.
     */
    val ticketViewModel: TicketViewModel by createViewModelLazy(
        TicketViewModel::class,
        TicketFragmentViewModelStore(TicketFragmentOwnerProvider(this)),
        factoryProducer = {
            TicketViewModelFactory(app, repository, false, true, purchaseId, purchaseLink)
        }
    )

    /**
     * The activity's ticket lists, shared with YourTicketsFragment, so a purchase marked as
     * attended here also moves there.
     */
    val allTicketsViewModel: TicketsViewModel by createViewModelLazy(
        TicketsViewModel::class,
        TicketFragmentDefaultViewModelStore { requireActivity() },
        factoryProducer = { TicketsViewModelFactory(app, repository) }
    )

    /**
     * Is 0 when there are no arguments or no id was stored; newInstance stores 0 by default, so 0
     * means no id was given.
     */
    private val purchaseId: Int
        get() = arguments?.getInt(purchaseIdKey) ?: 0

    /**
     * Holds either the link or the deep link path passed to newInstance, and is null when neither
     * was given.
     */
    private val purchaseLink: String?
        get() = arguments?.getString(purchaseLinkKey)

    /**
     * Past purchases show who attended and the review, but no tickets, advisories or cancel button.
     */
    private val isPastPurchase: Boolean
        get() = arguments?.getBoolean(pastPurchaseKey) ?: false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A signed-out user gets the sign-in dialog first; the reload request code loads the
        // purchase once the login reports back.
        if (!repository.isLoggedIn) {
            showSignInDialog(true, reloadRequestCode)
        } else if (purchaseLink?.contains("passbook") != true && ticketViewModel.purchaseLiveData.value == null) {
            ticketViewModel.loadPurchase()
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, not only the first, so each return to this screen is tracked
        // again.
        analytics.trackScreenView(activity, Analytics.ticketDetailsScreen)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<View>(R.id.scrollView)?.applyBottomInsets()
        addBackButtonToToolbar()
        toolbar?.inflateMenu(R.menu.menu_share)
        // Only the share item triggers an action, but returning true marks every click from this
        // menu as handled.
        toolbar?.setOnMenuItemClickListener { item ->
            if (item.itemId == R.id.share) shareEvent()
            true
        }

        // This check comes before any listener or observer is attached, so a passbook link leaves
        // only the alert, which also finishes the activity.
        if (purchaseLink?.contains("passbook") == true) {
            showFragmentAlert(getString(R.string.error_passbook), finishActivity = true)
            return
        }

        // The loading view is shown only while no purchase is held; bindPurchase and the error
        // observer hide it again.
        if (ticketViewModel.purchaseLiveData.value == null) showLoadingView()

        view.findViewById<View>(R.id.ticketInfo)?.setOnClickListener(TicketInfoClickListener(this))
        view.findViewById<View>(R.id.markAttended)?.setOnClickListener(TicketFragmentAttendanceClickListener(this))
        view.findViewById<View>(R.id.eventTitleLayout)?.setOnClickListener { openEvent() }
        // The three ticket actions share showTickets and differ only in their flags: normal
        // viewing, a forced PDF, or the will-call path.
        view.findViewById<View>(R.id.qrCodeLayout)?.setOnClickListener { showTickets(fromWillCall = false, forceShowPdf = false) }
        view.findViewById<View>(R.id.downloadTickets)?.setOnClickListener { showTickets(fromWillCall = false, forceShowPdf = true) }
        view.findViewById<View>(R.id.changeWillCall)?.setOnClickListener { showTickets(fromWillCall = true, forceShowPdf = false) }
        view.findViewById<View>(R.id.resendGift)?.setOnClickListener { ticketViewModel.resendGiftEmail() }
        view.findViewById<View>(R.id.addToCalendar)?.setOnClickListener { addToCalendar() }
        view.findViewById<View>(R.id.whoIsGoing)?.setOnClickListener { openPurchaseGroup() }
        view.findViewById<View>(R.id.inviteFriends)?.setOnClickListener { showInviteFriendsDialog() }
        view.findViewById<View>(R.id.addTickets)?.setOnClickListener { startCheckout() }
        view.findViewById<View>(R.id.writeAReview)?.setOnClickListener { editReview() }
        view.findViewById<View>(R.id.editReview)?.setOnClickListener { editReview() }
        view.findViewById<View>(R.id.deleteReview)?.setOnClickListener { deleteReview() }
        view.findViewById<View>(R.id.seeTips)?.setOnClickListener { openTips() }
        view.findViewById<View>(R.id.viewReceipt)?.setOnClickListener { viewReceipt() }
        view.findViewById<View>(R.id.cancelTicket)?.setOnClickListener { cancelTicket() }
        view.findViewById<View>(R.id.emailSupport)?.setOnClickListener { openNewTicket() }

        // These observers are tied to viewLifecycleOwner, so they stop with the view and deliver
        // the latest value again to a rebuilt view. Null purchases are ignored.
        ticketViewModel.purchaseLiveData.observe(viewLifecycleOwner) { purchase ->
            purchase?.let { bindPurchase(it) }
        }
        // A load error swaps the loading view for an error alert.
        ticketViewModel.errorLiveData.observe(viewLifecycleOwner) { error ->
            error?.let {
                hideLoadingView()
                showFragmentErrorAlert(it, getString(R.string.error_ticket_detail), true)
            }
        }
        ticketViewModel.purchaseGroupLiveData.observe(viewLifecycleOwner) { group ->
            group?.let { bindPurchaseGroup(it) }
        }
        // Null is passed on as well, so bindReview can fall back to showing only the
        // write-a-review button.
        ticketViewModel.attendanceLiveData.observe(viewLifecycleOwner) { attendance ->
            bindReview(attendance)
        }
        // Success only logs an analytics event; the review views change solely through
        // attendanceLiveData. A null result does nothing.
        ticketViewModel.deleteReviewLiveData.observe(viewLifecycleOwner) { result ->
            if (result?.success == true) {
                analytics.trackTicketEvent(Analytics.userDeletedReviewEvent)
            } else if (result != null) {
                showFragmentErrorAlert(result.error, getString(R.string.error_deleting_review))
            }
        }
        // Once the view model has saved the QR codes, the image is rebound from the first saved
        // file. The snackbar appears only when the result asks for it.
        ticketViewModel.qrCodeDownloadLiveData.observe(viewLifecycleOwner) { result ->
            if (result?.success == true) {
                bindQrCodeImage()
                if (result.shouldShowSnackbar) {
                    Snackbar.make(view, R.string.tickets_saved_offline, Snackbar.LENGTH_LONG).show()
                }
            }
        }
        // The resend button is disabled while loading is true and enabled for false or null.
        ticketViewModel.loadingLiveData.observe(viewLifecycleOwner) { loading ->
            view.findViewById<Button>(R.id.resendGift)?.isEnabled = loading != true
        }
        // The result is a Kotlin Result: success shows a snackbar, and failure shows an error
        // alert built from its exception.
        ticketViewModel.resendResultLiveData.observe(viewLifecycleOwner) { result ->
            result?.onSuccess {
                Snackbar.make(view, R.string.gift_email_sent, Snackbar.LENGTH_LONG).show()
            }?.onFailure {
                showFragmentErrorAlert(it, getString(R.string.error_resending_gift))
            }
        }
        // The label shows after a successful resend, or when the purchase already carries a sent
        // date.
        ticketViewModel.giftSentLiveData.observe(viewLifecycleOwner) { sent ->
            view.findViewById<TextView>(R.id.giftSent)?.isVisible = sent == true || ticketViewModel.hasGiftSentDate()
        }
    }

    /**
     * Results of the screens this one opens with itself as target: the sign-in dialog, the review
     * form and the will-call screen.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result other than RESULT_OK is ignored, so a cancelled sign-in, review or will-call
        // edit changes nothing.
        if (resultCode != Activity.RESULT_OK) return
        when (requestCode) {
            // After sign-in, the purchase loads only if the repository now reports a logged-in
            // user.
            reloadRequestCode -> if (repository.isLoggedIn) ticketViewModel.loadPurchase()
            // A saved review needs only the attendance reloaded, not the whole purchase.
            reviewRequestCode -> ticketViewModel.loadAttendance()
            // A will-call change reloads the whole purchase, which carries the new will-call name.
            willCallRequestCode -> ticketViewModel.loadPurchase()
        }
    }

    /**
     * Runs for every non-null purchase that is posted. Most views get their visibility set to a
     * true or false value rather than only being shown, so a reload with different data binds
     * correctly. It returns early when the view is gone.
     */
    private fun bindPurchase(purchase: Purchase) {
        val view = view ?: return
        val event = purchase.event
        val show = purchase.show

        view.findViewById<ProgressBar>(R.id.t5)?.isVisible = event?.imageUrl.isNotNullOrBlank()
        // The image request is skipped for a missing or blank URL.
        if (event?.imageUrl.isNotNullOrBlank()) {
            view.findViewById<ImageView>(R.id.eventImage)
                ?.loadImage(event?.imageUrl, onImageLoadedListener = TicketImageLoadListener(this))
        }
        view.findViewById<TextView>(R.id.eventTitle)?.text = HtmlCompat.fromHtml2(event?.title)

        // The total is price plus fees with two decimals; a missing amount counts as 0, so 40.00
        // and 5.50 show "$45.50".
        val total = (purchase.totalOurPrice?.toFloatOrNull() ?: 0f) + (purchase.totalFees?.toFloatOrNull() ?: 0f)
        // The show date and time comes first, then the total, joined by " / ". A null date leaves
        // only the price, for example "$45.50".
        view.findViewById<TextView>(R.id.dateTimeAndPrice)?.text =
            listOfNotNull(show?.dateAndTime, String.format("$%.2f", total)).joinToString(" / ")

        // The row is hidden when both parts are 0 or missing. For example, 2 h 0 min uses the
        // hours-only string, 0 h 45 min the minutes-only string, and 1 h 30 min the combined
        // string.
        view.findViewById<TextView>(R.id.runtime)?.apply {
            val hours = event?.runTimeHours ?: 0
            val minutes = event?.runTimeMinutes ?: 0
            isVisible = hours > 0 || minutes > 0
            text = when {
                hours > 0 && minutes > 0 -> getString(R.string.event_running_time_hours_minutes, hours, minutes)
                hours > 0 -> getString(R.string.event_running_time_hours, hours)
                else -> getString(R.string.event_running_time_minutes, minutes)
            }
        }

        view.findViewById<TextView>(R.id.purchaseConfirmation)?.text = getString(R.string.purchase_confirmation, purchase.id)

        // The claims are rebuilt on every bind, so a reloaded purchase does not add them twice.
        view.findViewById<LinearLayout>(R.id.claimsLayout)?.apply {
            removeAllViews()
            purchase.claims.forEach { claim ->
                addView(ClaimLayout(context).apply { setClaimText(claim, "") })
            }
        }

        // Past purchases show no tickets.
        view.findViewById<View>(R.id.downloadTicketsLayout)?.isVisible = !isPastPurchase
        // For past purchases none of these views are touched, so they keep their layout defaults.
        if (!isPastPurchase) {
            val isMobileTicket = purchase.isMobileTicket()
            view.findViewById<View>(R.id.qrCodeLayout)?.isVisible = isMobileTicket
            // The analytics event is logged on every bind of a mobile ticket, so a reload logs it
            // again.
            if (isMobileTicket) {
                bindQrCodeImage()
                analytics.trackTicketEvent(Analytics.userHasMobileTicketEvent)
            }
            // Download and will-call visibility come from view-model checks, while the will-call
            // button is enabled only when the purchase allows editing.
            view.findViewById<View>(R.id.downloadTickets)?.isVisible = ticketViewModel.canDownloadTickets()
            view.findViewById<View>(R.id.willCallNameChangeLayout)?.isVisible = ticketViewModel.isWillCallAvailable()
            view.findViewById<TextView>(R.id.willCallName)?.text = "${purchase.firstName} ${purchase.lastName}"
            view.findViewById<View>(R.id.changeWillCall)?.isEnabled = purchase.canEditWillCall()
            view.findViewById<TextView>(R.id.fulfillmentInstructions)?.apply {
                isVisible = purchase.fulfillmentInstructionsAsText.isNotNullOrBlank()
                text = purchase.fulfillmentInstructionsAsText
            }
            // The mark-attended button shows only for voucher purchases.
            view.findViewById<View>(R.id.markAttended)?.isVisible = PurchaseAttendanceHelper.isVoucherPurchase(purchase)
        }

        // A gift shows who it went to and can be sent again.
        view.findViewById<View>(R.id.giftLayout)?.isVisible = purchase.gift != null
        // The gift text is filled even when there is no gift, in which case the layout above is
        // hidden.
        view.findViewById<TextView>(R.id.giftEmail)?.text = getString(R.string.gift_sent_to, purchase.gift?.email)
        view.findViewById<TextView>(R.id.giftSent)?.isVisible = ticketViewModel.hasGiftSentDate()

        // The advisory section is hidden for past purchases and for blank HTML, but its text is
        // set in every case.
        view.findViewById<View>(R.id.advisoriesLayout)?.isVisible = !isPastPurchase && show?.advisoryAsHtml.isNotNullOrBlank()
        view.findViewById<TextView>(R.id.advisory)?.text = HtmlCompat.fromHtml2(show?.advisoryAsHtml)

        view.findViewById<LocationView>(R.id.locationView)?.apply {
            isVisible = event?.venue != null
            // Tapping the venue opens VenueFragment as a dialog on the parent fragment manager.
            setVenue(event?.venue) { venue ->
                VenueFragment.newInstanceForVenue(venue).showFilterDialog(parentFragmentManager)
            }
        }

        // The label reads differently for past purchases, while the group section's visibility
        // depends only on purchaseGroupLink.
        view.findViewById<TextView>(R.id.whoIsGoing)?.setText(if (isPastPurchase) R.string.who_attended else R.string.who_is_going)
        view.findViewById<View>(R.id.friendsLayout)?.isVisible = purchase.purchaseGroupLink != null
        view.findViewById<View>(R.id.addTicketsLayout)?.isVisible = !isPastPurchase && purchase.addATicketLink != null

        // The personal review section appears only for past purchases that have an attendance
        // link. Tips, receipt and cancel each depend on their own link or check.
        view.findViewById<View>(R.id.personalReviewLayout)?.isVisible = isPastPurchase && purchase.attendanceLink != null
        view.findViewById<View>(R.id.tipsLayout)?.isVisible = event?.venue?.tipsLink != null
        view.findViewById<View>(R.id.viewReceipt)?.isVisible = purchase.receiptsLink != null
        view.findViewById<View>(R.id.cancelTicket)?.isVisible = !isPastPurchase && purchase.canEasyCancel()

        // The loading view is hidden only after every section is set, and a page view is recorded
        // on each bind.
        hideLoadingView()
        recordSiftPageView()
    }

    /**
     * Shows the first saved QR image, once the view model has saved the tickets to disk.
     */
    private fun bindQrCodeImage() {
        // Does nothing until savedFilePaths holds at least one entry; the QR download observer
        // calls it again once the files exist.
        val path = ticketViewModel.savedFilePaths?.firstOrNull() ?: return
        view?.findViewById<ImageView>(R.id.qrCode)?.loadImage(path, centerCrop = false)
    }

    /**
     * The user's own purchase gives one row per ticket: "Me", then the attendees, then "Unknown"
     * for the seats left. Every other purchase of the group gives one row.
     */
    private fun bindPurchaseGroup(group: PurchaseGroupsResponse) {
        // Each call clears the container first, so a new group result replaces the old rows
        // instead of adding to them.
        val container = view?.findViewById<LinearLayout>(R.id.friendsContainer) ?: return
        view?.findViewById<ProgressBar>(R.id.friendsLoadingView)?.isVisible = false
        container.removeAllViews()

        val currentUser = repository.getCurrentUser()
        var currentUserAdded = false
        group.purchases.forEach { p ->
            if (!currentUserAdded && p.user?.id == (currentUser?.id ?: 0)) {
                currentUserAdded = true
                container.addView(createFriendView(getString(R.string.me), currentUser))
                // Seat 1 is the user, so seats 2..quantity map to attendees[0..quantity-2]. For
                // example, quantity 3 with one attendee gives Me, that attendee, then Unknown;
                // quantity 1 adds no further rows.
                for (i in 1 until p.quantity) {
                    val attendee = p.attendees.getOrNull(i - 1)
                    container.addView(createFriendView(attendee?.name ?: getString(R.string.unknown), attendee))
                }
            } else {
                container.addView(createFriendView("${p.firstName} ${p.lastName}", p.user))
            }
        }
    }

    /**
     * Every row opens the group screen on tap; the third bind argument is true only for a
     * non-blank profile picture URL.
     */
    private fun createFriendView(name: String?, user: User?) = TicketFriendView(requireContext()).apply {
        bind(name, user, user?.profilePicUrl.isNotNullOrBlank(), false)
        setOnClickListener { openPurchaseGroup() }
    }

    /**
     * A written review is shown with its rating; without one only the write button shows.
     */
    private fun bindReview(attendance: Attendance?) {
        // The review layout and the write button are mutually exclusive. A null attendance or a
        // blank review shows only the write button, and the rating is set to 0.
        val view = view ?: return
        val hasReview = attendance?.review.isNotNullOrBlank()
        view.findViewById<View>(R.id.reviewLayout)?.isVisible = hasReview
        view.findViewById<RatingBar>(R.id.reviewRating)?.rating = (attendance?.rating ?: 0).toFloat()
        view.findViewById<TextView>(R.id.reviewText)?.text = attendance?.review
        view.findViewById<View>(R.id.writeAReview)?.isVisible = !hasReview
    }

    /**
     * The current purchase may still be null here. The fragment is passed twice together with
     * willCallRequestCode, and onActivityResult reloads the purchase for that code.
     */
    private fun showTickets(fromWillCall: Boolean, forceShowPdf: Boolean) {
        MobileTicketHelper.handleViewingTicket(
            this,
            ticketViewModel.purchaseLiveData.value,
            ticketViewModel.ticketText,
            fromWillCall,
            false,
            forceShowPdf,
            parentFragmentManager,
            this,
            willCallRequestCode
        )
    }

    /**
     * Like the other openers, this does nothing until a purchase holding the needed event or link
     * has loaded.
     */
    private fun openEvent() {
        val event = ticketViewModel.purchaseLiveData.value?.event ?: return
        parentFragmentManager.showDialogFragment(activity, EventFragment.newInstance(event.selfLink, event.id))
    }

    private fun openPurchaseGroup() {
        val link = ticketViewModel.purchaseLiveData.value?.purchaseGroupLink ?: return
        parentFragmentManager.showDialogFragment(activity, SitWithFriendsFragment.newInstance(link))
    }

    private fun openTips() {
        val tipsLink = ticketViewModel.purchaseLiveData.value?.event?.venue?.tipsLink ?: return
        parentFragmentManager.showDialogFragment(activity, TipsFragment.newInstance(tipsLink))
    }

    /**
     * More seats next to the user's own, in the group's seating.
     */
    private fun startCheckout() {
        // The show id falls back to 0 without a show. The inventories are the add-a-ticket link,
        // which is the only case in which the button is visible.
        val purchase = ticketViewModel.purchaseLiveData.value ?: return
        CheckoutParentFragment.newInstance(
            showHref = purchase.show?.selfLink,
            showId = purchase.show?.id ?: 0,
            seatingGroupLeaderSlug = purchase.seatingGroupLeaderSlug,
            inventories = purchase.addATicketLink
        ).attachToManager(parentFragmentManager)
    }

    /**
     * Returns without opening anything when the purchase has no event, because the receipt needs
     * the event's names.
     */
    private fun viewReceipt() {
        val purchase = ticketViewModel.purchaseLiveData.value ?: return
        val event = purchase.event ?: return
        parentFragmentManager.showDialogFragment(
            activity,
            ReceiptFragment.newInstance(
                href = purchase.receiptsLink,
                eventName = event.title,
                venueName = event.venue?.name,
                dateAndTime = purchase.show?.dateAndTime,
                purchaseNumber = purchase.id
            )
        )
    }

    /**
     * After a refund EasyCancelParentFragment pops this screen and shows the receipt.
     */
    private fun cancelTicket() {
        // The cancel flow receives the purchase id and the purchase's self link as its arguments.
        val purchase = ticketViewModel.purchaseLiveData.value ?: return
        val fragment = EasyCancelParentFragment().apply {
            arguments = Bundle().apply {
                putInt(EasyCancelParentFragment.purchaseIdKeyValue, purchase.id)
                putString(EasyCancelParentFragment.purchaseLinkKeyValue, purchase.selfLink)
            }
        }
        parentFragmentManager.showDialogFragment(activity, fragment)
    }

    /**
     * Serves both writing and editing: the current rating and text, when present, prefill the
     * form. The result comes back with reviewRequestCode, so only the attendance is reloaded.
     */
    private fun editReview() {
        val attendance = ticketViewModel.attendanceLiveData.value
        parentFragmentManager.showDialogFragment(
            activity,
            ReviewFragment.newInstance(
                ticketViewModel.purchaseLiveData.value?.attendanceLink,
                (attendance?.rating ?: 0).toFloat(),
                attendance?.review
            ),
            targetFragment = this,
            requestCode = reviewRequestCode
        )
    }

    /**
     * Deletes only after the user confirms; the outcome arrives through deleteReviewLiveData.
     */
    private fun deleteReview() {
        val activity = activity ?: return
        AlertDialog.Builder(activity)
            .setMessage(R.string.confirm_delete_review)
            .setPositiveButton(R.string.delete) { _, _ -> ticketViewModel.deleteReview() }
            .setNegativeButton(R.string.cancel, null)
            .create()
            .tintButtonsOnShow()
            .show()
    }

    private fun showInviteFriendsDialog() {
        val activity = activity ?: return
        // With no group loaded, an empty note is inserted into the message.
        val note = ticketViewModel.purchaseGroupLiveData.value?.maxPurchaseGroupNote ?: ""
        AlertDialog.Builder(activity)
            .setTitle(R.string.invite_friends_title)
            .setMessage(getString(R.string.invite_friends_message, note))
            .setPositiveButton(R.string.proceed) { _, _ -> shareInviteWithFriends() }
            .setNegativeButton(R.string.cancel, null)
            .create()
            .tintButtonsOnShow()
            .show()
    }

    /**
     * Shares the title, date, venue and group link through a chooser; nothing happens before a
     * purchase has loaded.
     */
    private fun shareInviteWithFriends() {
        val activity = activity ?: return
        val purchase = ticketViewModel.purchaseLiveData.value ?: return
        val event = purchase.event
        val message = getString(
            R.string.sit_with_friends_invite,
            event?.title,
            purchase.show?.dateAndTime,
            event?.venue?.name,
            purchase.purchaseGroupLink
        )
        ShareHelper.Builder(activity).text(message)
            .subject(getString(R.string.join_us_at, event?.title))
            .useChooser().build()
    }

    private fun shareEvent() {
        val activity = activity ?: return
        val event = ticketViewModel.purchaseLiveData.value?.event ?: return
        val user = repository.getCurrentUser()
        // The deal link takes priority over the event's self link. For example, user 42 gives the
        // link plus "?ref=sub42", and with no user only "?ref=sub" is appended.
        val link = (event.dealLink ?: event.selfLink) + "?ref=sub" + (user?.id?.toString() ?: "")
        ShareHelper.Builder(activity)
            .text(getString(R.string.share_email_text, event.headlineAsText, event.venue?.name, link))
            .extra(getString(R.string.share_social_text, link))
            .link(event.title)
            .useChooser().build()
    }

    /**
     * A time note with "all day" makes an all-day entry; otherwise the show's time is the start.
     */
    private fun addToCalendar() {
        val purchase = ticketViewModel.purchaseLiveData.value ?: return
        val event = purchase.event
        val show = purchase.show
        // The event is logged before the intent is built, so it also counts taps that end in the
        // error snackbar.
        analytics.trackTicketEvent(Analytics.addedEventToCalendarEvent)

        val address = event?.venue?.address
        // This is an insert intent on the calendar provider's events URI, carrying the title,
        // description, venue address and a busy status.
        val intent = Intent(Intent.ACTION_INSERT)
            .setData(CalendarContract.Events.CONTENT_URI)
            .putExtra(CalendarContract.Events.TITLE, HtmlCompat.fromHtml2(event?.title).toString())
            .putExtra(CalendarContract.Events.DESCRIPTION, event?.headlineAsText)
            .putExtra(
                CalendarContract.Events.EVENT_LOCATION,
                "${address?.streetAddress}\n${address?.locality} ${address?.region}, ${address?.postalCode}"
            )
            .putExtra(CalendarContract.Events.AVAILABILITY, CalendarContract.Events.AVAILABILITY_BUSY)
        // An exception from parsing the time or from startActivity, such as when no app handles
        // the intent, is logged and shown as a short snackbar.
        try {
            // A case-insensitive "all day" in the time note sets the all-day flag and no begin
            // time. Otherwise fuzzyTime is parsed as an ISO date-time, and its milliseconds become
            // the begin time.
            if (show?.timeNote?.contains("all day", ignoreCase = true) == true) {
                intent.putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, true)
            } else {
                val beginAt = DateUtil.instance.isoDateTimeFormat().parse(show?.fuzzyTime.orEmpty())
                intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, beginAt?.time)
            }
            startActivity(intent)
        } catch (e: Exception) {
            logError("Error adding to calendar", e)
            view?.let { Snackbar.make(it, R.string.no_valid_app, Snackbar.LENGTH_SHORT).show() }
        }
    }

    companion object {
        private const val purchaseIdKey = "purchaseId"
        private const val purchaseLinkKey = "purchaseLink"
        // Public for the older tickets list (TicketAdapter), whose extras DetailActivity hands on
        const val pastPurchaseKey = "pastPurchase"
        /**
         * The older tickets list marks another member's purchases with it; this screen shows a
         * purchase the same way whoever holds it, so it reads no such argument.
         */
        const val isOthersProfileKey = "isOthersProfile"

        /**
         * Distinct codes let onActivityResult tell sign-in, review and will-call results apart.
         */
        private const val reloadRequestCode = 3
        private const val reviewRequestCode = 1
        private const val willCallRequestCode = 4

        /**
         * The purchase is fetched by id when one is given, then always by its link; a deep link
         * path stands for the link.
         */
        fun newInstance(
            purchaseId: Int = 0,
            purchaseLink: String? = null,
            isPastPurchase: Boolean = false,
            deepLinkPath: String? = null
        ) = TicketFragment().apply {
            arguments = Bundle().apply {
                putInt(purchaseIdKey, purchaseId)
                // When both are given, the link wins over the deep link path; when both are null,
                // purchaseLink stays null.
                putString(purchaseLinkKey, purchaseLink ?: deepLinkPath)
                putBoolean(pastPurchaseKey, isPastPurchase)
            }
        }
    }
}
