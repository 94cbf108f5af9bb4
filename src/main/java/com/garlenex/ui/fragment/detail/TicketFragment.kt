/*
 * Shows one ticket purchase: the fragment loads a purchase from the repository into a LiveData,
 * observes it, and rebuilds the whole screen on every change. When only an href or id argument is
 * given, the first load has two steps: fetch the purchase, then fetch its details and a session
 * id, after which the mobile-ticket QR images are saved to disk and their file names drive the QR
 * preview. setupView starts the secondary loads for the purchase group, tips and attendance,
 * guarded by flags that onStop clears, so they run again after the fragment stops. Buttons launch
 * other activities, some for a result handled in onActivityResult, and the fields that must
 * survive recreation go through saveState and restoreState.
 */
package com.garlenex.ui.fragment.detail

import android.annotation.SuppressLint
import android.app.Activity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.CalendarContract
import com.google.android.material.snackbar.Snackbar
import androidx.core.app.ActivityOptionsCompat
import androidx.core.view.ViewCompat
import androidx.core.view.ViewGroupCompat
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import androidx.appcompat.app.AlertDialog
import android.transition.ChangeBounds
import android.transition.ChangeClipBounds
import android.transition.ChangeImageTransform
import android.transition.TransitionSet
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import com.garlenex.R
import com.garlenex.analytics.Analytics
import com.garlenex.helper.SavedTicketManager
import com.garlenex.helper.ShareHelper
import com.garlenex.helper.SiftHelper
import com.garlenex.helper.initMap
import com.garlenex.model.rest.bean.Attendance
import com.garlenex.model.rest.bean.Claim
import com.garlenex.model.rest.bean.Purchase
import com.garlenex.model.rest.bean.Tip
import com.garlenex.model.rest.bean.User
import com.garlenex.model.rest.response.PurchaseGroupsResponse
import com.garlenex.ui.DetailActivity
import com.garlenex.ui.QrCodeActivity
import com.garlenex.ui.ReceiptActivity
import com.garlenex.ui.ReviewActivity
import com.garlenex.ui.TipsActivity
import com.garlenex.ui.WebViewActivity
import com.garlenex.ui.checkout.CheckoutActivity
import com.garlenex.ui.checkout.easycancel.EasyCancelActivity
import com.garlenex.ui.custom.ClaimLayout
import com.garlenex.ui.custom.ReviewView
import com.garlenex.ui.custom.TicketFriendView
import com.garlenex.ui.custom.TipView
import com.garlenex.ui.custom.VenueView
import com.garlenex.ui.GoldstarBaseActivity
import com.garlenex.util.DateUtil
import com.garlenex.util.GeneralUtil
import com.garlenex.util.HtmlCompat
import com.garlenex.util.LogUtil
import com.garlenex.util.OnImageLoadedListener
import com.garlenex.util.Task
import com.garlenex.util.applyTheme
import com.garlenex.util.dpToPx
import com.garlenex.util.hasText
import com.garlenex.util.loadBitmapInto
import com.garlenex.util.showAlert
import java.util.ArrayList

/**
 * The fragment is its own Observer of purchaseLiveData, so onChanged is the single place that
 * reacts to a newly published purchase.
 */
class TicketFragment : DetailFragment(), Observer<Purchase> {
    /**
     * Keys for the map that saveState fills and restoreState reads; each key must be the same in
     * both methods or that field comes back as its default.
     */
    private val pastTicketKey = "pastTicket"
    private val purchaseHrefKey = "purchaseHref"
    private val isOthersProfileKey = "isOthersProfile"
    private val purchaseGroupsResponseKey = "purchaseGroupsResponse"
    private val attendanceKey = "attendance"
    private val qrCodeFileNamesKey = "qrCodeFileNames"
    private val sessionIdKey = "sessionId"
    private val purchaseIdKey = "purchaseId"
    private val showedSuccessSnackbarKey = "showedSuccessSnackbar"

    /**
     * Set from the writeReview argument. When true, the screen hides downloads, QR codes,
     * advisories, will-call and cancel, and loads attendance so the user's review can be shown.
     */
    private var isPastTicket = false
    private var purchaseHref: String? = null
    /**
     * Holds the purchase on screen. setupView and every button handler read the current value from
     * here, so whatever is published last is what they act on.
     */
    private val purchaseLiveData = MutableLiveData<Purchase>()
    /**
     * Zero means nothing has been loaded yet; loadPurchaseDetail uses it to choose between the
     * first two-step load and a plain refetch by id.
     */
    private var purchaseId = 0
    private var isOthersProfile = false

    /**
     * Each flag keeps its load from repeating while setupView runs several times; onStop clears
     * them so the next setupView call repeats the requests and re-adds the claim rows.
     */
    private var purchaseGroupLoaded = false;
    private var tipsLoaded = false
    private var claimsLoaded = false

    /**
     * Pixel spacings converted from dp in onViewCreated and again after sign-in; of these, only
     * spacingSmall and spacingMedium are read in this class.
     */
    private var spacingSmall = 0
    private var spacingXLarge = 0
    private var spacingMedium = 0
    private var spacingLarge = 0

    /**
     * Last purchase-group response, kept in saved state; its maxPurchaseGroupNote is inserted into
     * the invite dialog message.
     */
    private var purchaseGroupsResponse: PurchaseGroupsResponse? = null
    private var attendance: Attendance? = null
    /**
     * Names of the QR image files stored by SavedTicketManager, parsed as URIs when loaded. The
     * first one fills the preview, and all of them go to QrCodeActivity.
     */
    private var qrCodeFileNames: ArrayList<String>? = null
    /**
     * Session value returned with the purchase details; downloadTickets sends it as the Cookie
     * header when it opens a non-PDF link in the web view.
     */
    private var sessionId: String = ""

    /**
     * Part of saved state, so the post-checkout snackbar appears once per purchase view rather
     * than after every recreation.
     */
    private var hasShownSuccessSnackbar: Boolean = false

    companion object {
        /**
         * Argument keys: writeReview marks a past ticket, othersTicket marks a ticket viewed from
         * another profile, and fromCheckout enables the success snackbar.
         */
        val writeReviewKey = "writeReview"
        val othersTicketKey = "othersTicket"
        val fromCheckoutKey = "fromCheckout"
        /**
         * Request codes matched in onActivityResult; they must stay distinct from one another.
         */
        private val reviewRequestCode = 1
        private val easyCancelRequestCode = 2
        private val reloadRequestCode = 3

        /**
         * Every factory ends here. The href and id variants put a single value under
         * DetailActivity's keys, and loadPurchaseDetail reads both when no purchaseId exists yet.
         */
        fun newInstance(args: Bundle) = TicketFragment().apply {
            arguments = args
        }

        fun newInstance(href: String?) = newInstance(Bundle().apply {
            putString(DetailActivity.hrefKey, href)
        })

        fun newInstance(id: Int) = newInstance(Bundle().apply {
            putInt(DetailActivity.idKey, id)
        })
    }

    override fun getLayoutRes(): Int = R.layout.fragment_ticket

    /**
     * Each value is read with a safe cast. A missing or wrongly typed entry leaves the boolean,
     * sessionId and purchaseId fields at their current values, while the nullable fields become
     * null. An exception part-way through is logged, and the fields after it keep their old
     * values.
     */
    override fun restoreState(map: Map<String, Any?>) {
        super.restoreState(map)
        try {
            isPastTicket = map[pastTicketKey] as? Boolean ?: isPastTicket
            purchaseHref = map[purchaseHrefKey] as? String
            purchaseGroupsResponse = map[purchaseGroupsResponseKey] as? PurchaseGroupsResponse
            isOthersProfile = map[isOthersProfileKey] as? Boolean ?: isOthersProfile
            attendance = map[attendanceKey] as? Attendance
            // The cast cannot check the element type, so any ArrayList stored under this key is
            // accepted.
            @Suppress("UNCHECKED_CAST")
            qrCodeFileNames = map[qrCodeFileNamesKey] as? ArrayList<String>
            sessionId = map[sessionIdKey] as? String ?: sessionId
            purchaseId = map[purchaseIdKey] as? Int ?: purchaseId
            hasShownSuccessSnackbar = map[showedSuccessSnackbarKey] as? Boolean ?: hasShownSuccessSnackbar
        } catch (e: Exception) {
            LogUtil.log(logTag, "Error restoring instance state", e)
        }
    }

    /**
     * Adds this fragment's fields to the parent's map under the same keys restoreState reads. The
     * purchase itself is not stored, only purchaseId, which loadPurchaseDetail can use to fetch it
     * again.
     */
    override fun saveState(): MutableMap<String, Any?> =
        super.saveState().apply {
            this[pastTicketKey] = isPastTicket
            this[purchaseHrefKey] = purchaseHref
            this[purchaseGroupsResponseKey] = purchaseGroupsResponse
            this[isOthersProfileKey] = isOthersProfile
            this[attendanceKey] = attendance
            this[qrCodeFileNamesKey] = qrCodeFileNames
            this[sessionIdKey] = sessionId
            this[purchaseIdKey] = purchaseId
            this[showedSuccessSnackbarKey] = hasShownSuccessSnackbar
        }

    /**
     * Prepares the view, then takes one of two paths: it asks for sign-in, with the answer coming
     * back through onActivityResult as reloadRequestCode, or it wires the buttons and starts the
     * load.
     */
    override fun onViewCreated(v: View, savedInstanceState: Bundle?) {
        super.onViewCreated(v, savedInstanceState)

        // The "qrCode" transition name lets openQrCodeActivity use this image as the shared
        // element for its full-screen animation.
        ViewCompat.setTransitionName(v.findViewById<ImageView>(R.id.qrCode), "qrCode")

        ViewGroupCompat.a(v as ViewGroup, true)

        // Passes the saved bundle to the venue map, the same bundle onSaveInstanceState writes the
        // map's state into.
        view?.findViewById<VenueView>(R.id.venueView)?.map?.initMap(savedInstanceState)

        fragmentHelper.tintMenu(this, R.color.white)
        val args = arguments
        // Bundle.getBoolean returns false for a missing key, so the current value is kept only
        // when there are no arguments at all.
        isPastTicket = args?.getBoolean(writeReviewKey) ?: isPastTicket

        // When the user is not signed in, this method stops after showing the dialog; the loading
        // part of this branch is repeated in onActivityResult under reloadRequestCode.
        if (!fragmentHelper.repository.isSignedIn) {
            fragmentHelper.showSignInDialog(this, true, reloadRequestCode)
        } else {
            purchaseHref = args?.getString(DetailActivity.hrefKey)
            isOthersProfile = args?.getBoolean(othersTicketKey) ?: isOthersProfile

            // An href that contains "passbook" produces an error alert, and the purchase is not
            // loaded.
            if (purchaseHref?.contains("passbook") == true) {
                activity.showAlert(getString(R.string.error_passbook), null, true)
            } else {
                if (fragmentHelper.repository.isSignedIn) {
                    updateCancelButton()
                }

                // Medium is twice small and large is twice medium, so 8dp gives the pixel
                // equivalents of 8, 16 and 32dp; xlarge is converted separately from 40dp.
                spacingSmall = dpToPx(activity, 8)
                spacingMedium = spacingSmall * 2
                spacingLarge = spacingMedium * 2
                spacingXLarge = dpToPx(activity, 40)

                view?.findViewById<Button>(R.id.seeTips)?.setOnClickListener {
                    startTipsActivity()
                }

                view?.findViewById<Button>(R.id.emailSupport)?.setOnClickListener {
                    emailSupport()
                }

                view?.findViewById<Button>(R.id.viewReceipt)?.setOnClickListener {
                    viewReceipt()
                }

                view?.findViewById<Button>(R.id.inviteFriends)?.setOnClickListener {
                    showInviteFriendsDialog()
                }

                view?.findViewById<Button>(R.id.cancelTicket)?.setOnClickListener {
                    cancelTicket()
                }

                view?.findViewById<Button>(R.id.editReview)?.setOnClickListener {
                    editReview()
                }

                view?.findViewById<Button>(R.id.writeAReview)?.setOnClickListener {
                    editReview()
                }

                view?.findViewById<Button>(R.id.deleteReview)?.setOnClickListener {
                    deleteReview()
                }

                view?.findViewById<Button>(R.id.addTickets)?.setOnClickListener {
                    startCheckout()
                }

                view?.findViewById<RelativeLayout>(R.id.eventTitleLayout)?.setOnClickListener { openEvent() }

                view?.findViewById<Button>(R.id.downloadTickets)?.setOnClickListener { downloadTickets() }

                view?.findViewById<LinearLayout>(R.id.addToCalendar)?.setOnClickListener { addToCalendar() }

                view?.findViewById<Button>(R.id.changeWillCall)?.setOnClickListener {
                    showWillCallChangeDialog()
                }

                view?.findViewById<RelativeLayout>(R.id.qrCodeLayout)?.setOnClickListener {
                    showQrCodeWithBrightnessWarning()
                }

                // Observing with the fragment as owner routes later values to onChanged. The
                // direct call renders any value already held, and the fetch below runs only when
                // nothing is held.
                purchaseLiveData.observe(this, this)
                onChanged(purchaseLiveData.value)

                if (purchaseLiveData.value == null) {
                    loadPurchaseDetail()
                }
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        view?.findViewById<VenueView>(R.id.venueView)?.map?.b(outState)
        super.onSaveInstanceState(outState)
    }

    override fun onStop() {
        super.onStop()
        purchaseGroupLoaded = false
        tipsLoaded = false
        claimsLoaded = false
    }

    /**
     * A null value is ignored. Otherwise the id is recorded and the whole screen is rebuilt, once
     * per LiveData update, which means twice during the two-step first load.
     */
    override fun onChanged(purchase: Purchase?) {
        purchase?.let {
            purchaseId = it.id
            setupView()
        }
    }

    /**
     * Builds the email and social texts from the held purchase's event and passes them to
     * ShareHelper; nothing happens without an activity or a purchase.
     */
    private fun shareEvent() {
        activity?.let { activity ->
            purchaseLiveData.value?.let { purchase ->
                val event = purchase.event
                // The email link is the event's selfLink followed by "?ref=sub" and the user id,
                // or by nothing when there is no user; for user 42 it ends in "?ref=sub42". A null
                // selfLink is written as the text "null" by the string concatenation.
                val emailText = getString(
                    R.string.share_email_text,
                    event?.headlineAsText,
                    event?.venue?.name,
                    "" + event?.selfLink + "?ref=sub" + (fragmentHelper.repository.currentUser()?.id?.toString() ?: "")
                )

                val socialText = getString(R.string.share_social_text, event?.selfLink)

                ShareHelper.Builder(activity)
                    .setEmailText(emailText)
                    .setSocialText(socialText)
                    .setUserId(fragmentHelper.repository.currentUser()?.id ?: -1)
                    .setType("event")
                    .setTitle(event?.title)
                    .setMessage("An Event I Thought You'd Want to Check Out")
                    .build()
                    .share()
            }
        }

    }

    /**
     * The shared error handler logs every failure but shows an alert only when no purchase is on
     * screen, so a failed refetch of a purchase already shown stays silent.
     */
    private fun loadPurchaseDetail() {
        val errorHandler: (Throwable?) -> Unit = {
            LogUtil.log(logTag, "Error getting purchase", it)
            if (purchaseLiveData.value == null) {
                activity.showAlert(it, getString(R.string.error_ticket_detail))
            }
        }

        // First load: fetch by the id argument and the href, publish the result, then fetch the
        // details by href, which return the full purchase and a session id. Each publish calls
        // onChanged, so setupView runs once for each step.
        if (purchaseId == 0) {
            val id = arguments?.getInt(DetailActivity.idKey) ?: 0
            fragmentHelper.repository.fetchPurchase(id, purchaseHref)
                .onSuccess {
                    purchaseLiveData.value = it
                    // An href from the arguments is kept; otherwise the fetched purchase's own
                    // selfLink is used for the detail request.
                    purchaseHref = purchaseHref ?: it?.selfLink
                    fragmentHelper.repository.fetchPurchaseDetails(purchaseHref)
                        .onSuccess {
                            purchaseLiveData.value = it?.first
                            sessionId = it?.second ?: ""
                            // Saving waits until the details are published, because
                            // hasMobileTickets and getQrCodeImageUrls read the vouchers of
                            // whatever purchase is held at that moment.
                            savePurchaseToDisk()
                        }
                        .onError(errorHandler)
                        .runWithOwner(this)
                }
                .onError(errorHandler)
                .runWithOwner(this)
        } else {
            // A purchase was loaded before, so only a refetch by id runs; sessionId and the saved
            // QR files stay as they are.
            fragmentHelper.repository.fetchPurchase(purchaseId)
                .onSuccess {
                    purchaseLiveData.value = it
                }
                .onError(errorHandler)
                .runWithOwner(this)
        }
    }

    /**
     * Runs on every purchase change and once more after a first QR save. Most sections set their
     * visibility in both directions, so a later call overwrites an earlier one, while claim rows
     * and the secondary requests depend on flags or on state that is still null.
     */
    @SuppressLint("StringFormatMatches")
    private fun setupView() {
        purchaseLiveData.value?.let { purchase ->
            loadPurchaseGroup()
            loadTips()
            loadAttendance()

            purchase.event?.let { event ->
                view?.findViewById<TextView>(R.id.eventTitle)?.text = HtmlCompat.fromHtml(event.title)
                (activity as? DetailActivity)?.setToolbarTitle(HtmlCompat.fromHtml(event.title))
                if (hasText(event.imageUrl)) {
                    (activity as? DetailActivity)?.loadHeroImage(event.imageUrl)
                }

                // DateTime And Price
                try {
                    view?.findViewById<TextView>(R.id.dateTimeAndPrice)?.visibility = View.VISIBLE
                    // A missing or unparseable show date throws, and the catch below hides the
                    // whole line rather than show partial text.
                    val date = DateUtil.serverDateFormat().parse(purchase.show?.date)

                    // The text is the formatted date, then " / " and the time note when there is
                    // one, then " / " and the total price plus fees. For example, 20.00 plus 3.50
                    // in fees shows "$23.50"; a null amount counts as 0.
                    val sb = StringBuilder(DateUtil.showDateFormat().format(date))
                    if (purchase.show?.timeNote != null) sb.append(" / ").append(purchase.show?.timeNote)
                    sb.append(" / ").append(
                        String.format(
                            "$%.2f",
                            (purchase.totalOurPrice?.toFloat() ?: 0.0f) +
                            (purchase.totalFees?.toFloat() ?: 0.0f))
                    )

                    view?.findViewById<TextView>(R.id.dateTimeAndPrice)?.text = sb.toString()
                }
                catch (e: Exception) {
                    LogUtil.log(logTag, "Error parsing date for ticket", e)
                    view?.findViewById<TextView>(R.id.dateTimeAndPrice)?.visibility = View.GONE
                }


                // Runtime
                if (event.runTimeHours <= 0 && event.runTimeMinutes <= 0) {
                    // Hidden when neither hours nor minutes is positive.
                    view?.findViewById<TextView>(R.id.runtime)?.visibility = View.GONE
                } else {
                    view?.findViewById<TextView>(R.id.runtime)?.visibility = View.VISIBLE
                    // The string is chosen by which parts are positive: 2h 30m uses the
                    // hours-and-minutes string, 2h 0m the hours-only string, and 0h 45m the
                    // minutes-only string.
                    if (event.runTimeHours > 0 && event.runTimeMinutes > 0) {
                        view?.findViewById<TextView>(R.id.runtime)?.text =
                            getString(
                                R.string.event_running_time_hours_minutes,
                                event.runTimeHours,
                                event.runTimeMinutes
                            )
                    } else if (event.runTimeHours > 0) {
                        view?.findViewById<TextView>(R.id.runtime)?.text =
                            getString(R.string.event_running_time_hours, event.runTimeHours)
                    } else {
                        view?.findViewById<TextView>(R.id.runtime)?.text =
                            getString(R.string.event_running_time_minutes, event.runTimeMinutes)
                    }
                }

                // Claims
                if (!claimsLoaded && purchase.claims.isNotEmpty()) {
                    // The flag is set before adding, so claim rows are added once per start even
                    // if setupView runs again.
                    claimsLoaded = true
                    purchase.claims.forEach {
                        // Each claim row goes in before the last three children of
                        // ticketInfoLayout, so those three stay at the bottom; with five children,
                        // the first claim lands at index 2 and the next at index 3.
                        view?.findViewById<LinearLayout>(R.id.ticketInfoLayout)?.addView(
                            createClaimLayout(it),
                            view!!.findViewById<LinearLayout>(R.id.ticketInfoLayout).childCount - 3
                        )
                    }
                }

                // Download tickets
                if (purchase.downloadTicketsLink != null && !hasMobileTickets()) {
                    // The download button shows only when a download link exists and there are no
                    // mobile tickets; the branches below may hide it again or bring it back.
                    view?.findViewById<Button>(R.id.downloadTickets)?.visibility = View.VISIBLE
                } else {
                    view?.findViewById<Button>(R.id.downloadTickets)?.visibility = View.GONE
                }

                // Past tickets hide the whole download and QR block and give ticketInfoLayout a
                // bottom padding of spacingMedium.
                if (isPastTicket) {
                    // Hide download buttons and QR codes
                    view?.findViewById<LinearLayout>(R.id.downloadTicketsLayout)?.visibility = View.GONE
                    view?.findViewById<LinearLayout>(R.id.ticketInfoLayout)?.setPadding(0, 0, 0, spacingMedium)
                } else {
                    // With mobile tickets, the QR preview replaces the download button. The
                    // preview image exists only after savePurchaseToDisk has stored the files, and
                    // for a ticket that was not already on disk it then calls setupView again.
                    if (hasMobileTickets()) {
                        // Hide the download tickets button
                        view?.findViewById<Button>(R.id.downloadTickets)?.visibility = View.GONE

                        // Show QR code
                        view?.findViewById<RelativeLayout>(R.id.qrCodeLayout)?.visibility = View.VISIBLE
                        // Only the first saved file is previewed; openQrCodeActivity shows all of
                        // them.
                        if (qrCodeFileNames?.isNotEmpty() == true) {
                            view?.findViewById<ImageView>(R.id.qrCode)
                                ?.loadBitmapInto(
                                    Uri.parse(qrCodeFileNames?.get(0)),
                                    object : OnImageLoadedListener {
                                        override fun onImageLoaded(success: Boolean) {
                                            // fall back to the download button when the saved image can't be shown
                                            if (!success && purchase.downloadTicketsLink != null) {
                                                // This runs only when loading the saved file fails
                                                // and a download link exists.
                                                view?.findViewById<Button>(R.id.downloadTickets)?.visibility = View.VISIBLE
                                            }
                                        }
                                    }
                                )
                        }

                        // Tracked each time setupView takes this branch, which can happen more
                        // than once for one purchase.
                        fragmentHelper.goldstarApplication.tracker().track(Analytics.eventViewMobileTicket)
                    } else {
                        view?.findViewById<LinearLayout>(R.id.downloadTicketsLayout)?.visibility = View.VISIBLE
                    }

                    // Fulfillment instructions are shown only for current tickets and only when
                    // they contain text.
                    if (hasText(purchase.show?.fulfillmentInstructions)) {
                        view?.findViewById<TextView>(R.id.fulfillmentInstructions)?.visibility = View.VISIBLE
                        view?.findViewById<TextView>(R.id.fulfillmentInstructions)?.text = purchase.show?.fulfillmentInstructions
                    } else {
                        view?.findViewById<TextView>(R.id.fulfillmentInstructions)?.visibility = View.GONE
                    }
                }


                // Advisory
                if (hasText(purchase.show?.advisoryAsHtml) && !isPastTicket) {
                    // setupView calls loadAttendance earlier, which also sets advisoriesLayout
                    // visibility; this later assignment is the one that remains.
                    view?.findViewById<LinearLayout>(R.id.advisoriesLayout)?.visibility = View.VISIBLE
                    view?.findViewById<TextView>(R.id.advisory)?.text =
                        HtmlCompat.fromHtml(purchase.show?.advisoryAsHtml)
                    // Line height set to 1.5 times the font's spacing, with no extra space added.
                    view?.findViewById<TextView>(R.id.advisory)?.setLineSpacing(0f, 1.5f)
                } else {
                    view?.findViewById<LinearLayout>(R.id.advisoriesLayout)?.visibility = View.GONE
                }

                // Venue
                event.venue?.let { venue ->
                    view?.findViewById<VenueView>(R.id.venueView)?.setVenue(venue, purchase.website)
                }

                // The confirmation text is filled with the purchase id.
                view?.findViewById<TextView>(R.id.purchaseConfirmation)?.text = getString(R.string.purchase_confirmation, purchase.id)

                // Evaluated again here because the show's cancellation flag comes with the
                // purchase; the call in onViewCreated runs before any purchase is held and so
                // always hides the button.
                updateCancelButton()

                // The will-call row appears only for current tickets whose fulfillmentMethod
                // equals "willcall" in any letter case, and it shows the first and last name
                // joined by a space.
                if (!isPastTicket && purchase.fulfillmentMethod.equals("willcall", ignoreCase = true)) {
                    view?.findViewById<LinearLayout>(R.id.willCallNameChangeLayout)?.visibility = View.VISIBLE
                    view?.findViewById<TextView>(R.id.willCallName)?.text = "${purchase.firstName} ${purchase.lastName}"
                } else {
                    view?.findViewById<LinearLayout>(R.id.willCallNameChangeLayout)?.visibility = View.GONE
                }
            }

            setupChromeView()
            setupSwipeHint()

            // The snackbar is shown only when the fragment was opened with fromCheckout, and at
            // most once, because of hasShownSuccessSnackbar; it stays until OK is tapped.
            if (arguments?.getBoolean(fromCheckoutKey) == true && !hasShownSuccessSnackbar) {
                // show a success snackbar
                view?.let { view ->
                    hasShownSuccessSnackbar = true
                    val snackbar = Snackbar.make(
                        view,
                        HtmlCompat.fromHtml(getString(R.string.purchase_success, purchaseLiveData.value?.id ?: 0)),
                        Snackbar.LENGTH_INDEFINITE
                    )
                    snackbar.setAction(R.string.ok) { snackbar.dismiss() }.show()
                }
            }

            // The screen view is tracked on every setupView call, with the purchase id attached.
            fragmentHelper.analytics.trackScreen(activity, Analytics.screenTicket, purchase.id)

            showContent()
        }
    }

    /**
     * The cancel button shows only when all three conditions hold: the ticket is not past, the
     * show allows cancellations, and the current user has the membership flag. Any of these that
     * is null counts as false.
     */
    private fun updateCancelButton() {
        val purchase = purchaseLiveData.value
        val show = purchase?.show
        val allowPurchaseCancellations = show?.allowPurchaseCancellations ?: false
        val member = fragmentHelper.repository.currentUser()?.hasRedVelvetMembership ?: false

        if (!isPastTicket
            && allowPurchaseCancellations
            && member
        ) {
            view?.findViewById<Button>(R.id.cancelTicket)?.visibility = View.VISIBLE
        } else {
            view?.findViewById<Button>(R.id.cancelTicket)?.visibility = View.GONE
        }
    }

    /**
     * A past ticket switches the heading to the "who attended" text. Then a single group request
     * runs per start when the purchase has a group link. Friend rows are inserted before the last
     * three children of friendsLayout so those rows stay at the bottom.
     */
    private fun loadPurchaseGroup() {
        if (isPastTicket) {
            view?.findViewById<TextView>(R.id.whoIsGoing)?.setText(R.string.who_attended)
        }

        if (purchaseLiveData.value?.purchaseGroupLink != null
            && !purchaseGroupLoaded
        ) {
            // The flag is set before the request, so further setupView calls while it is running
            // don't start another one.
            purchaseGroupLoaded = true
            fragmentHelper.repository
                .fetchPurchaseGroups(purchaseLiveData.value?.purchaseGroupLink)
                .onSuccess {
                    purchaseGroupsResponse = it

                    // Only the first purchase owned by the current user gets a "Me" row plus rows
                    // for its other tickets. Any later purchase with the same owner takes the else
                    // branch and is shown by name. With no signed-in user, the id compared against
                    // is 0.
                    var currentUserWasAdded = false
                    purchaseGroupsResponse?.purchases?.forEach { p ->
                        if (!currentUserWasAdded
                            && p.user?.id == (fragmentHelper.repository.currentUser()?.id ?: 0)
                        ) {
                            // if the purchase is from the current user, add a friend layout
                            // for each ticket in the purchase
                            currentUserWasAdded = true

                            view?.findViewById<LinearLayout>(R.id.friendsLayout)?.addView(
                                createFriendLayout("Me", "", fragmentHelper.repository.currentUser()),
                                view!!.findViewById<LinearLayout>(R.id.friendsLayout).childCount - 3
                            )

                            // For quantity q this adds q-1 rows after "Me", counting i from q-1
                            // down to 1. A row takes the first attendee's name and removes it only
                            // while the list is non-empty and shorter than i; otherwise it shows
                            // the unknown label. For example, quantity 3 with attendees [A] gives
                            // A, then unknown.
                            for (i in p.quantity - 1 downTo 1) {
                                if (p.attendees.isNotEmpty() && p.attendees.size < i) {
                                    view?.findViewById<LinearLayout>(R.id.friendsLayout)?.addView(
                                        createFriendLayout(p.attendees[0].name, "", null),
                                        view!!.findViewById<LinearLayout>(R.id.friendsLayout).childCount - 3
                                    )

                                    // Removing changes the attendee list held inside
                                    // purchaseGroupsResponse, so each name is used once, in order.
                                    p.attendees.removeAt(0)
                                } else {
                                    view?.findViewById<LinearLayout>(R.id.friendsLayout)?.addView(
                                        createFriendLayout(getString(R.string.unknown), "", null),
                                        view!!.findViewById<LinearLayout>(R.id.friendsLayout).childCount - 3
                                    )
                                }
                            }
                        } else {
                            // otherwise add individual layouts
                            view?.findViewById<LinearLayout>(R.id.friendsLayout)?.addView(
                                createFriendLayout(p.firstName, p.lastName, p.user),
                                view!!.findViewById<LinearLayout>(R.id.friendsLayout).childCount - 3
                            )
                        }
                    }


                    // The buy-more section is decided only after the group loads; it shows when
                    // there is an add-a-ticket link and the ticket is not past.
                    if (purchaseLiveData.value?.addATicketLink != null
                        && !isPastTicket
                    ) {
                        view?.findViewById<TextView>(R.id.buyMoreTicketsText)?.visibility = View.VISIBLE
                        view?.findViewById<LinearLayout>(R.id.addTicketsLayout)?.visibility = View.VISIBLE
                    } else {
                        view?.findViewById<TextView>(R.id.buyMoreTicketsText)?.visibility = View.GONE
                        view?.findViewById<LinearLayout>(R.id.addTicketsLayout)?.visibility = View.GONE
                    }

                    // The spinner is hidden after both success and error.
                    view?.findViewById<ProgressBar>(R.id.friendsLoadingView)?.visibility = View.GONE
                }
                .onError {
                    LogUtil.log(logTag, "Error getting purchase group", it)
                    view?.findViewById<ProgressBar>(R.id.friendsLoadingView)?.visibility = View.GONE
                }
                .runWithOwner(this)
        }
    }

    /**
     * If any link in the chain purchase, event, venue, tipsLink is missing, the tips section is
     * hidden. Otherwise it is shown, and the tips are fetched once per start.
     */
    private fun loadTips() {
        val purchase = purchaseLiveData.value
        val event = purchase?.event
        val venue = event?.venue
        val tipsLink = venue?.tipsLink
        if (purchase == null || event == null || venue == null || tipsLink == null) {
            view?.findViewById<LinearLayout>(R.id.tipsLayout)?.visibility = View.GONE
            return
        }

        if (!tipsLoaded) {
            tipsLoaded = true
            view?.findViewById<LinearLayout>(R.id.tipsLayout)?.visibility = View.VISIBLE

            fragmentHelper.repository.fetchTips(tipsLink)
                .onSuccess {
                    // Only an explicitly empty list hides the section. A null response or null
                    // list takes the else branch, where totalEntries counts as 0 and no rows are
                    // added.
                    if (it?.tips?.isEmpty() == true) {
                        view?.findViewById<LinearLayout>(R.id.tipsLayout)?.visibility = View.GONE
                    } else {
                        view?.findViewById<LinearLayout>(R.id.tipsLayout)?.visibility = View.VISIBLE
                        // Tip rows go into the second child of tipsLayout, each placed before that
                        // layout's last child.
                        val tipsYesNoLayout =
                            view?.findViewById<LinearLayout>(R.id.tipsLayout)?.getChildAt(1) as? LinearLayout

                        // At most two tips are previewed, limited by totalEntries: five entries
                        // show two, one entry shows one. Indexing into tips requires the list to
                        // hold at least that many items.
                        val end = Math.min(2, it?.totalEntries ?: 0)
                        for (i in 0 until end) {
                            tipsYesNoLayout?.addView(
                                createTipLayout(it?.tips?.get(i)),
                                tipsYesNoLayout.childCount - 1
                            )
                        }

                        // The see-all button appears only with three or more entries, that is,
                        // when there are more tips than the preview shows.
                        if ((it?.totalEntries ?: 0) < 3) {
                            view?.findViewById<Button>(R.id.seeTips)?.visibility = View.GONE
                        } else {
                            view?.findViewById<Button>(R.id.seeTips)?.visibility = View.VISIBLE
                        }

                        view?.findViewById<ProgressBar>(R.id.tipsLoadingView)?.visibility = View.GONE
                    }
                }
                .onError {
                    LogUtil.log(logTag, "Error getting tips", it)
                    view?.findViewById<ProgressBar>(R.id.tipsLoadingView)?.visibility = View.GONE
                }
                .runWithOwner(this)
        }
    }

    /**
     * For past tickets, advisories are hidden and attendance is fetched while it is still null, so
     * an attendance restored from saved state skips the request. For current tickets, advisories
     * are made visible here, although setupView sets that visibility again afterwards.
     */
    private fun loadAttendance() {
        if (isPastTicket) {
            view?.findViewById<LinearLayout>(R.id.advisoriesLayout)?.visibility = View.GONE
            if (attendance == null) {
                fragmentHelper.repository.fetchAttendance(purchaseLiveData.value?.attendanceLink)
                    .onSuccess {
                        attendance = it
                        // The review section is filled only when this fetch succeeds.
                        updateReviewView()
                    }
                    .onError {
                        LogUtil.log(logTag, "Error getting attendance info", it)
                    }
                    .runWithOwner(this)
            }
        } else {
            view?.findViewById<LinearLayout>(R.id.advisoriesLayout)?.visibility = View.VISIBLE
        }
    }

    /**
     * The personal review section is always made visible. With review text, the ReviewView is
     * bound and the write button hidden; without it, the ReviewView is hidden and the write button
     * keeps its current visibility.
     */
    private fun updateReviewView() {
        view?.findViewById<LinearLayout>(R.id.personalReviewLayout)?.visibility = View.VISIBLE
        if (hasText(attendance?.review)) {
            view?.findViewById<ReviewView>(R.id.reviewView)
                ?.bind(attendance, fragmentHelper.repository.currentUser(), true)
            view?.findViewById<Button>(R.id.writeAReview)?.visibility = View.GONE
        } else {
            view?.findViewById<ReviewView>(R.id.reviewView)?.visibility = View.GONE
        }
    }

    /**
     * Fills the invite string with the event title, show date, venue name and place, group link
     * and user id. The same text is used for both email and social sharing.
     */
    private fun shareInviteWithFriends() {
        activity?.let { activity ->
            purchaseLiveData.value?.let { p ->
                val event = p.event
                val emailText = getString(
                    R.string.sit_with_friends_invite,
                    event?.title,
                    p.show?.dateAndTime,
                    event?.venue?.name,
                    event?.venue?.address?.locality,
                    event?.venue?.address?.region,
                    p.purchaseGroupLink,
                    p.userId
                ).run {
                    // "&mar=andemail" is appended to the end of the whole formatted text.
                    StringBuilder(this).apply {
                        append("&mar=andemail")
                    }.toString()
                }

                ShareHelper.Builder(activity)
                    .setEmailText(emailText)
                    .setSocialText(emailText)
                    .setType("sit_with_friends")
                    .setTitle(event?.title)
                    .setMessage(getString(R.string.join_us_at, event?.title))
                    .buildInvite()
                    .share()
            }
        }

    }

    /**
     * Adds the share item from menu_share to whatever the parent created.
     */
    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater?.inflate(R.menu.menu_share, menu)
    }

    /**
     * Only the share item is handled here; any other item goes to the parent.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return when (item?.itemId) {
            R.id.share -> {
                shareEvent()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Only RESULT_OK results are acted on, and super receives every result either way.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == reviewRequestCode) {
                // show the updated review
                view?.findViewById<ReviewView>(R.id.reviewView)?.setUser(fragmentHelper.repository.currentUser())
                attendance?.let {
                    view?.findViewById<ReviewView>(R.id.reviewView)
                        ?.setRating(data?.getIntExtra(ReviewActivity.ratingExtra, it.rating)?.toFloat() ?: 0f)
                }
                view?.findViewById<ReviewView>(R.id.reviewView)?.setReview(data?.getStringExtra(ReviewActivity.reviewExtra))
                view?.findViewById<ReviewView>(R.id.reviewView)?.visibility = View.VISIBLE
                view?.findViewById<Button>(R.id.writeAReview)?.visibility = View.GONE
            } else if (requestCode == easyCancelRequestCode) {
                // cancellation has succeeded, pop back from details
                activity?.setResult(Activity.RESULT_OK)
                // The host is marked OK and finished, so its caller receives the successful
                // cancellation result.
                activity?.finish()
            } else if (requestCode == reloadRequestCode) {
                // the user signed in, load the ticket
                val args = arguments
                purchaseHref = args?.getString(DetailActivity.hrefKey)
                isOthersProfile = args?.getBoolean(othersTicketKey) ?: isOthersProfile

                if (fragmentHelper.repository.isSignedIn) {
                    updateCancelButton()
                }

                loadPurchaseDetail()

                spacingSmall = dpToPx(activity, 8)
                spacingMedium = spacingSmall * 2
                spacingLarge = spacingMedium * 2
                spacingXLarge = dpToPx(activity, 40)
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Returns null when there is no activity. Otherwise the claim row is full width with a top
     * margin of spacingSmall.
     */
    private fun createClaimLayout(claim: Claim): LinearLayout? {
        activity?.let { activity ->
            return ClaimLayout(activity).apply {
                layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                ).apply {
                    setMargins(
                        0,
                        spacingSmall,
                        0,
                        0
                    )
                }
                setClaim(claim)
            }
        }
        return null
    }

    /**
     * The label is "first last". For "Me", the empty last name leaves a trailing space, and a null
     * name is written as "null" by the string template. Only rows with a user are clickable, and a
     * click opens that user's profile in the host DetailActivity.
     */
    private fun createFriendLayout(firstName: String?, lastName: String?, user: User?): LinearLayout? {
        activity?.let { activity ->
            return TicketFriendView(activity).apply {
                bind("$firstName $lastName", user)

                user?.let { friend ->
                    // only make the view clickable if there is a user
                    setOnClickListener {
                        (activity as? DetailActivity)?.showDetail(ProfileFragment.newInstance(friend), false)
                    }
                }
            }
        }
        return null
    }

    /**
     * The tip view gets wrap-content size on both axes and is bound with false as its second
     * argument.
     */
    private fun createTipLayout(tip: Tip?): LinearLayout? {
        activity?.let { activity ->
            return TipView(activity).apply {
                layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
                bind(tip, false)
            }
        }
        return null
    }

    /**
     * Opens the full tips list from the venue's tipsLink, the same link loadTips used for the
     * preview.
     */
    private fun startTipsActivity() {
        activity?.let { activity ->
            startActivity(
                TipsActivity.Builder(activity)
                    .withUrl(purchaseLiveData.value?.event?.venue?.tipsLink)
                    .build()
            )
        }
    }

    /**
     * Titles of four or more words are cut to the first three plus "...", so "A Night At The
     * Opera" becomes "A Night At...", while "Hamlet Live" stays whole. The subject holds the id,
     * title, short date and time. Any exception, such as an unparseable fuzzyTime, falls back to a
     * support email with only the user.
     */
    private fun emailSupport() {
        val purchase = purchaseLiveData.value

        purchase?.let { purchase ->
            val event = purchase.event

            val titleText = event?.title?.split(" ")
            val title = if ((titleText?.size ?: 0) < 4) event?.title
                else "${titleText?.get(0)} ${titleText?.get(1)} ${titleText?.get(2)}..."

            try {
                val date = DateUtil.fuzzyTimeFormat().parse(purchase.show?.fuzzyTime)

                val subject = getString(
                    R.string.help_with_purchase_subject,
                    purchase.id,
                    title,
                    DateUtil.shortDateFormat().format(date),
                    DateUtil.timeFormat().format(date)
                )

                (activity as GoldstarBaseActivity).emailSupport(fragmentHelper.repository.currentUser(), subject, getString(R.string.purchase_confirmation, purchase.id))
            }
            catch (e: Exception) {
                LogUtil.log(logTag, "Error parsing date", e)
                (activity as GoldstarBaseActivity).emailSupport(fragmentHelper.repository.currentUser())
            }
        }
    }

    /**
     * Opens the receipt only when an event is present; the purchase number falls back to 0 when
     * the id can't be read.
     */
    private fun viewReceipt() {
        activity?.let { activity ->
            val event = purchaseLiveData.value?.event
            if (event != null) {
                startActivity(
                    ReceiptActivity.Builder(activity)
                        .setHref(purchaseLiveData.value?.receiptsLink)
                        .setEventName(event.title)
                        .setVenueName(event.venue?.name)
                        .setDateAndTime(purchaseLiveData.value?.show?.dateAndTime)
                        .setPurchaseNumber(purchaseLiveData.value?.id ?: 0)
                        .build()
                )
            }
        }
    }

    /**
     * The message includes the group note, or empty text when no group response has loaded.
     * Proceeding tracks the action and opens the invite share.
     */
    private fun showInviteFriendsDialog() {
        activity?.let { activity ->
            val compsNote = purchaseGroupsResponse?.maxPurchaseGroupNote ?: ""
            val dialog = AlertDialog.Builder(activity)
                .a(R.string.invite_friends_title)
                .b(
                    getString(
                        R.string.invite_friends_message,
                        compsNote
                    )
                )
                .a(R.string.proceed) { _, _ ->
                    fragmentHelper.analytics.trackAction(Analytics.eventInviteFriends)
                    shareInviteWithFriends()
                }
                .b(R.string.cancel, null)
                .b()

            dialog.applyTheme().show()
        }
    }

    /**
     * Opens the cancel flow for the held purchase, expecting a result. A purchase with
     * goTokensUsed above 0 also gets withUnlimitedComps. A successful result finishes the host in
     * onActivityResult.
     */
    private fun cancelTicket() {
        activity?.let { activity ->
            val builder = EasyCancelActivity
                .Builder(activity)
                .withPurchase(purchaseLiveData.value)

            purchaseLiveData.value?.let { purchase ->
                val goTokenCompUsed = purchase.goTokensUsed > 0
                if (goTokenCompUsed) {
                    builder.withUnlimitedComps()
                }
            }

            startActivityForResult(builder.build(), easyCancelRequestCode)
        }
    }

    /**
     * The form is prefilled from the ReviewView's current rating, cut to an int, and its text,
     * rather than from attendance, so changes shown since the last fetch carry over. The result
     * returns under reviewRequestCode.
     */
    private fun editReview() {
        activity?.let {
            startActivityForResult(
                ReviewActivity.Builder(it)
                    .setHref(purchaseLiveData.value?.attendanceLink)
                    .setRating(view?.findViewById<ReviewView>(R.id.reviewView)?.rating?.toInt() ?: 0)
                    .setReview(view?.findViewById<ReviewView>(R.id.reviewView)?.review)
                    .build(),
                reviewRequestCode
            )
        }
    }

    /**
     * After confirmation, the review is deleted by saving a rating of 0 and empty text to the
     * attendance link. On success the review view is cleared and hidden and the write button
     * shown; on failure an alert is shown.
     */
    private fun deleteReview() {
        activity?.let { activity ->
            val dialog = AlertDialog.Builder(activity)
                .b(R.string.confirm_delete_review)
                .a(R.string.delete) { _, _ ->
                    fragmentHelper.repository
                        .saveReview(0F, "", purchaseLiveData.value?.attendanceLink)
                        .onSuccess {
                            fragmentHelper.analytics.trackAction(Analytics.eventDeleteReview)
                            view?.findViewById<ReviewView>(R.id.reviewView)?.setRating(0f)
                            view?.findViewById<ReviewView>(R.id.reviewView)?.setReview("")
                            view?.findViewById<ReviewView>(R.id.reviewView)?.visibility = View.GONE
                            view?.findViewById<Button>(R.id.writeAReview)?.visibility = View.VISIBLE
                        }
                        .onError {
                            this@TicketFragment.showAlert(it, "Error deleting review, try again later")
                        }
                        .runWithOwner(this@TicketFragment)
                }
                .b(R.string.cancel, null)
                .b()

            dialog.applyTheme().show()
        }

    }

    /**
     * Checkout gets the show, the event, the add-a-ticket link as its inventories and the seating
     * group leader slug, so the new tickets join this purchase's group.
     */
    private fun startCheckout() {
        activity?.let { activity ->
            purchaseLiveData.value?.let { purchase ->
                fragmentHelper.analytics.trackAction(Analytics.eventAddTickets)
                startActivity(
                    CheckoutActivity.Builder(activity)
                        .setShow(purchase.show)
                        .setEvent(purchase.event)
                        .setInventories(purchase.addATicketLink)
                        .setSeatingGroupLeaderSlug(purchase.seatingGroupLeaderSlug)
                        .build()
                )
            }
        }
    }

    /**
     * Opens the event detail inside the host; nothing happens when the host is not a
     * DetailActivity or the purchase has no event.
     */
    private fun openEvent() {
        purchaseLiveData.value?.event?.let {
            (activity as? DetailActivity)?.showDetail(EventFragment.newInstance(it), false)
        }
    }

    /**
     * Links ending in ".pdf" open in an external viewer when some app can handle ACTION_VIEW;
     * otherwise a snackbar says no PDF app exists. Any other link opens in the web view with
     * sessionId as the Cookie header.
     */
    private fun downloadTickets() {
        activity?.let { activity ->
            purchaseLiveData.value?.let { p ->
                p.downloadTicketsLink?.let { downloadTicketsLink ->
                    fragmentHelper.analytics.trackAction(Analytics.eventDownloadTickets)

                    if (downloadTicketsLink.endsWith(".pdf")) {
                        val uri = Uri.parse(downloadTicketsLink)
                        val intent = Intent(Intent.ACTION_VIEW, uri)

                        if (GeneralUtil.canResolve(intent, activity)) {
                            startActivity(intent)
                        } else {
                            (activity as? GoldstarBaseActivity)?.getRootGroup()?.let {
                                Snackbar.make(it, R.string.no_valid_pdf_app, Snackbar.LENGTH_SHORT).show()
                            }
                        }
                    } else {
                        startActivity(
                            WebViewActivity.Builder(activity)
                                .setUrl(downloadTicketsLink)
                                .setHeaders(hashMapOf("Cookie" to sessionId))
                                .build()
                        )
                    }
                }
            }
        }
    }

    /**
     * Builds an insert intent for the calendar provider. Any exception, such as an unparseable
     * time, is logged, and no calendar screen opens.
     */
    private fun addToCalendar() {
        purchaseLiveData.value?.let { p ->
            fragmentHelper.analytics.trackAction(Analytics.eventAddToCalendar)

            val show = p.show
            val event = p.event

            try {
                val address = event?.venue?.address
                // The address has the form "street\nlocality region,country postal", for example
                // "1 Main St\nSpringfield IL,US 62701"; a null part is written as "null".
                val addressString = "" +
                        address?.streetAddress +
                        '\n' +
                        address?.locality +
                        ' ' +
                        address?.region +
                        ',' +
                        "" +
                        address?.countryName +
                        ' ' +
                        address?.postalCode

                val calIntent = Intent(Intent.ACTION_INSERT)
                calIntent.data = CalendarContract.Events.CONTENT_URI
                calIntent.putExtra(CalendarContract.Events.TITLE, HtmlCompat.fromHtml(event?.title).toString())
                calIntent.putExtra(CalendarContract.Events.DESCRIPTION, event?.headlineAsText)
                calIntent.putExtra(CalendarContract.Events.EVENT_LOCATION, addressString)
                calIntent.putExtra(CalendarContract.Events.AVAILABILITY, CalendarContract.Events.AVAILABILITY_BUSY)

                val timeNote = show?.timeNote
                // A time note with a dash is treated as a range, so split has at least two parts.
                // "noon" in either part is replaced with "12:00pm" in the list, and both begin and
                // end times are parsed from the show's fuzzyTime.
                if (timeNote != null && timeNote.contains("-")) {
                    val split = timeNote.split("-").toMutableList()

                    if (split.first().toLowerCase().contains("noon")) {
                        split[0] = "12:00pm"
                    }

                    val beginAt = DateUtil.fuzzyTimeFormat().parse(show.fuzzyTime)
                    calIntent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, beginAt.time)

                    if (split[1].trim().toLowerCase().contains("noon")) {
                        split[1] = "12:00pm"
                    }

                    val endAt = DateUtil.fuzzyTimeFormat().parse(show.fuzzyTime)

                    calIntent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endAt.time)
                }
                else if (timeNote != null && timeNote.toLowerCase().contains("all day")) {
                    // Exact start time unknown
                    calIntent.putExtra(CalendarContract.Events.ALL_DAY, true)
                }
                else {
                    // Otherwise only a begin time is set; a null fuzzyTime throws and ends in the
                    // catch below.
                    val beginAt = DateUtil.fuzzyTimeFormat().parse(show?.fuzzyTime)
                    calIntent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, beginAt.time)
                }

                // The intent is started only if some app resolves it; otherwise a snackbar reports
                // that none can.
                if (GeneralUtil.canResolve(calIntent, activity)) {
                    startActivity(calIntent)
                } else {
                    (activity as? GoldstarBaseActivity)?.getRootGroup()?.let {
                        Snackbar.make(it, R.string.no_valid_app, Snackbar.LENGTH_SHORT).show()
                    }
                }
            } catch (e: Exception) {
                LogUtil.log(logTag, e.message, e)
            }
        }
    }

    /**
     * The dialog is prefilled with the current names. The save handler set after showing passes
     * both fields to changeWillCallName and then dismisses the dialog.
     */
    private fun showWillCallChangeDialog() {
        context?.let { context ->
            val dialogView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_change_will_call, null)
            dialogView.findViewById<EditText>(R.id.firstName)?.setText(purchaseLiveData.value?.firstName)
            dialogView.findViewById<EditText>(R.id.lastName)?.setText(purchaseLiveData.value?.lastName)

            val dialog = AlertDialog.Builder(context)
                .b(dialogView)
                .a(R.string.change_will_call_name)
                .a(R.string.save, null)
                .b(R.string.cancel, null)
                .b()

            dialog.applyTheme().show()
            dialog.a(DialogInterface.BUTTON_POSITIVE).setOnClickListener {
                changeWillCallName(
                    dialogView.findViewById<EditText>(R.id.firstName)?.text?.toString(),
                    dialogView.findViewById<EditText>(R.id.lastName)?.text?.toString()
                )
                dialog.dismiss()
            }
        }
    }

    /**
     * Null names do nothing, while empty strings are sent. While the request runs, the spinner is
     * shown and the button disabled, and both are restored on either outcome. On success the names
     * are written into the held purchase directly, which does not notify observers, so only the
     * label is refreshed here.
     */
    private fun changeWillCallName(firstName: String?, lastName: String?) {
        if (firstName != null && lastName != null) {
            view?.findViewById<ProgressBar>(R.id.willCallProgressBar)?.visibility = View.VISIBLE
            view?.findViewById<Button>(R.id.changeWillCall)?.isEnabled = false

            fragmentHelper.repository
                .changeName(firstName, lastName, purchaseLiveData.value?.id ?: 0)
                .onSuccess {
                    fragmentHelper.analytics.trackAction(Analytics.eventChangeWillCallName)
                    // Records the name change together with both names through the tracking
                    // helper.
                    SiftHelper.trackEvent(activity, "ChangeWillCallDialog", mapOf("first_name" to firstName, "last_name" to lastName))

                    purchaseLiveData.value?.firstName = firstName
                    purchaseLiveData.value?.lastName = lastName

                    view?.findViewById<ProgressBar>(R.id.willCallProgressBar)?.visibility = View.INVISIBLE
                    view?.findViewById<Button>(R.id.changeWillCall)?.isEnabled = true
                    view?.findViewById<TextView>(R.id.willCallName)?.text = "$firstName $lastName"

                }
                .onError {
                    view?.findViewById<ProgressBar>(R.id.willCallProgressBar)?.visibility = View.INVISIBLE
                    view?.findViewById<Button>(R.id.changeWillCall)?.isEnabled = true

                    fragmentHelper.showErrorAlertSafely(this, it, R.string.error_changing_will_call)
                }
                .runWithOwner(this)
        }
    }

    /**
     * True only when there is at least one voucher, the show has a mobile ticket type with text,
     * and some voucher's deliverable has an image URL. The labelled return only leaves the current
     * lambda call, so the loop still visits every voucher.
     */
    private fun hasMobileTickets(): Boolean {
        var hasMobileTickets = false
        if (purchaseLiveData.value?.order?.vouchers?.isNotEmpty() == true
            && hasText(purchaseLiveData.value?.show?.mobileTicketType)
        ) {
            // Loop through the vouchers to see if there are images
            purchaseLiveData.value?.order?.vouchers?.forEach { v ->
                if (hasText(v.deliverable?.imageUrl)) {
                    hasMobileTickets = true
                    return@forEach
                }
            }
        }
        return hasMobileTickets
    }

    /**
     * Returns the image URLs of the vouchers that have one, in voucher order. The result is null
     * when there are no vouchers and can be an empty list when none of them has an image.
     */
    private fun getQrCodeImageUrls(): List<String>? {
        return if (purchaseLiveData.value?.order?.vouchers?.isNotEmpty() == true) {
            val images = purchaseLiveData.value?.order?.vouchers?.mapNotNull { v ->
                if (hasText(v.deliverable?.imageUrl)) v.deliverable?.imageUrl else null
            }

            return images
        } else {
            return null
        }
    }

    /**
     * Below API 23 (Marshmallow), a caution dialog about raising screen brightness comes first,
     * and OK opens the QR screen; on newer versions it opens directly.
     */
    private fun showQrCodeWithBrightnessWarning() {
        // Show a warning to turn brightness up
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            activity?.let { activity ->
                AlertDialog.Builder(activity)
                    .a(R.string.caution)
                    .b(R.string.caution_screen_brightness_up)
                    .a(R.string.ok) { _, _ ->
                        openQrCodeActivity()
                    }
                    .a(false)
                    .b()
                    .applyTheme()
                    .show()
            }
        } else openQrCodeActivity()
    }

    /**
     * Nothing happens without saved QR files. From Lollipop on, the exit transition animates image
     * transform, bounds and clip with a fast-out-slow-in curve. With exactly one file, the qrCode
     * view is the shared element; with more than one, basic options are used and no element is
     * shared.
     */
    private fun openQrCodeActivity() {
        activity?.let { activity ->
            if (qrCodeFileNames?.isNotEmpty() == true) {
                // Animate the qr code image up to full screen
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    activity.window.sharedElementExitTransition =
                            TransitionSet()
                                .addTransition(ChangeImageTransform())
                                .addTransition(ChangeBounds())
                                .addTransition(ChangeClipBounds())
                                .apply {
                                    interpolator = FastOutSlowInInterpolator()
                                }
                }

                val intent = QrCodeActivity.Builder(activity)
                    .withImages(qrCodeFileNames)
                    .withVouchers(purchaseLiveData.value?.order?.vouchers)
                    .build()

                val options = if (qrCodeFileNames?.size == 1) {
                    // Only one QR code, transition to full screen
                    ActivityOptionsCompat.makeSceneTransitionAnimation(
                        activity,
                        view!!.findViewById(R.id.qrCode),
                        ViewCompat.o(view!!.findViewById(R.id.qrCode))
                    ).b()
                } else {
                    // Multiple QR codes, no shared element transition
                    ActivityOptionsCompat.makeBasic().b()
                }

                startActivity(intent, options)
            }
        }
    }

    /**
     * The key is "p-" plus the purchase id, for example "p-1234"; without a purchase it is null.
     */
    private fun getSavedTicketKey(): String? {
        if (purchaseLiveData.value != null) {
            return "p-${purchaseLiveData.value?.id}"
        }
        return null
    }

    /**
     * Runs only for the user's own current tickets with mobile tickets. A copy already on disk
     * supplies file names at once and is deleted; then the images are saved again under the same
     * key, and the returned names replace qrCodeFileNames. Only a ticket not found on disk causes
     * another setupView.
     */
    private fun savePurchaseToDisk() {
        activity?.let { activity ->
            if (purchaseLiveData.value != null
                && !isOthersProfile
                && !isPastTicket
                && hasMobileTickets()
            ) {
                val key = getSavedTicketKey()
                val ticket = SavedTicketManager.get(activity, key)
                val isNewTicket = ticket == null

                if (ticket != null) {
                    // Use the images of the saved ticket
                    qrCodeFileNames = ticket.getFileNames()

                    // Delete the saved ticket, it is saved again below
                    SavedTicketManager.delete(this.activity, key)
                }

                Task {
                    // store the QR code images of the vouchers under the ticket key
                    SavedTicketManager.save(context, key, getQrCodeImageUrls())
                }
                    .onSuccess {
                        qrCodeFileNames = it
                        if (isNewTicket) setupView()
                    }
                    .onError { LogUtil.log(logTag, "Failed to save purchase", it) }
                    .runWithOwner(this)
            }
        }
    }

    /**
     * The parent receives purchase_id and event_id from the held purchase instead of the map
     * passed in; nothing is sent when the purchase or its event is missing.
     */
    override fun addTrackingParams(map: Map<String, String>?) {
        purchaseLiveData.value?.let { p ->
            p.event?.let { event ->
                super.addTrackingParams(
                    mapOf(
                        "purchase_id" to p.id.toString(),
                        "event_id" to event.id.toString()
                    )
                )
            }
        }
    }
}
