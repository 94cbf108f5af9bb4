/*
 * Lets the user pick ticket quantities during checkout. It builds one section view per inventory,
 * with one offer row per offer, and turns plus/minus taps into steps through each offer's allowed
 * quantities. After each change it re-syncs rows, section borders and a bottom-sheet subtotal from
 * checkoutViewModel. When a hold exists, it reduces the rows to the held claims and runs a
 * countdown that starts in onResume and stops in onPause. View-model LiveData results come back
 * through onChanged, which either redraws the screen or moves to the next checkout step.
 */
package com.garlenex.ui.checkout

import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.garlenex.R
import com.garlenex.analytics
import com.garlenex.analytics.Analytics
import com.garlenex.model.rest.bean.Event
import com.garlenex.preferences
import com.garlenex.repository
import com.garlenex.ui.MainActivity
import com.garlenex.ui.custom.InventorySectionView
import com.garlenex.ui.custom.OfferRowView
import com.garlenex.ui.paymentmethods.PaymentMethod
import com.garlenex.util.DateUtil
import com.garlenex.util.addIfNotNull
import com.garlenex.util.applyBottomInsets
import com.garlenex.util.dpToPx
import com.garlenex.util.logError
import com.garlenex.util.popBackStackSafely
import com.google.android.material.bottomsheet.BottomSheetBehavior
import java.text.ParseException
import java.util.Date

/**
 * Registers itself on every offer row it builds, so plus/minus taps come back through
 * onQuantityChanged.
 */
class SelectTicketsFragment : CheckoutChildFragment(R.layout.fragment_checkout_select_tickets),
    OfferRowView.OnOfferQuantityChangedListener {

    /**
     * The single running hold countdown. startHoldCountdown cancels it before replacing it, and
     * onPause cancels it.
     */
    private var holdTimer: CountDownTimer? = null
    /**
     * Read from the fragment arguments in onViewCreated. It is passed on to both
     * chooseInventoryOffers and reactAndCreateHold.
     */
    private var leaderSlug: String? = null
    /**
     * Makes the select-tickets-viewed event go out at most once per fragment instance, while the
     * screen view is tracked on every refreshViews call.
     */
    private var snowplowEventSent = false

    /**
     * Each accessor calls findViewById on every read and returns null when there is no view, which
     * is why callers use safe calls throughout.
     */
    private val root: View? get() = view?.findViewById(R.id.root)
    private val scroll_view: View? get() = view?.findViewById(R.id.scroll_view)
    private val text_item_name: TextView? get() = view?.findViewById(R.id.text_item_name)
    private val text_item_day_of_week: TextView? get() = view?.findViewById(R.id.text_item_day_of_week)
    private val text_date_time: TextView? get() = view?.findViewById(R.id.text_date_time)
    private val text_item_venue_name: TextView? get() = view?.findViewById(R.id.text_item_venue_name)
    private val text_item_inventory_name: TextView? get() = view?.findViewById(R.id.text_item_inventory_name)
    private val fulfillment_layout: View? get() = view?.findViewById(R.id.fulfillment_layout)
    private val hold_timer_layout: View? get() = view?.findViewById(R.id.hold_timer_layout)
    private val hold_time_text: TextView? get() = view?.findViewById(R.id.hold_time_text)
    private val progress: View? get() = view?.findViewById(R.id.progress)
    private val delete_hold_button: Button? get() = view?.findViewById(R.id.delete_hold_button)
    private val inventory_sections_layout: LinearLayout? get() = view?.findViewById(R.id.inventory_sections_layout)
    private val continue_button: Button? get() = view?.findViewById(R.id.continue_button)
    private val hold_button: Button? get() = view?.findViewById(R.id.hold_button)
    private val bottom_sheet: View? get() = view?.findViewById(R.id.bottom_sheet)
    private val bottom_sheet_arrow: ImageView? get() = view?.findViewById(R.id.bottom_sheet_arrow)
    private val rc: RecyclerView? get() = view?.findViewById(R.id.rc)

    /**
     * Gathers only the direct children of inventory_sections_layout that are InventorySectionView,
     * skipping any other child. Returns an empty list when the layout is absent.
     */
    private fun getInventorySectionViews(): List<InventorySectionView> {
        val sectionViews = ArrayList<InventorySectionView>()
        for (i in 0 until (inventory_sections_layout?.childCount ?: 0)) {
            sectionViews.addIfNotNull(inventory_sections_layout?.getChildAt(i) as? InventorySectionView)
        }
        return sectionViews
    }

    /**
     * Switches the rows to hold mode. A row whose offer id matches a claim in hold gets its
     * plus/minus buttons hidden and shows the claim's name and price, and any other row is hidden.
     * A section with no matching row is hidden whole. For example, if the claims cover offer 7
     * only, a section holding offers 5 and 7 keeps just row 7 and loses its side border.
     */
    private fun updateHoldOfferRows() {
        for (sectionView in getInventorySectionViews()) {
            var sectionHasOffers = false
            for (rowView in sectionView.offerRowViews) {
                // The let block does the row setup as a side effect and yields true. The elvis
                // yields false when hold, its claims or a matching claim is null.
                val showRow = hold?.claims?.firstOrNull { claim ->
                    rowView.offer?.id == claim.offerId
                }?.let { claim ->
                    rowView.setPlusMinusButtonsVisible(false)
                    rowView.setHoldOfferNamePriceVisible(true)
                    rowView.setHoldOfferNameAndPrice(claim)
                    sectionHasOffers = true
                    true
                } ?: false
                if (!showRow) {
                    rowView.setVisibility(View.GONE)
                }
            }
            // sectionHasOffers is set only inside the matched-claim branch above, so one claimed
            // row is enough to keep the section.
            if (!sectionHasOffers) {
                sectionView.setVisibility(View.GONE)
            } else {
                sectionView.setSideBorderVisible(false)
            }
        }

    }

    /**
     * The continue and hold buttons are always enabled or disabled together.
     */
    private fun setActionButtonsEnabled(enabled: Boolean) {
        continue_button?.isEnabled = enabled
        hold_button?.isEnabled = enabled
    }

    /**
     * Chooses the text and colour from the three values. All zeros shows the expired text in red.
     * Zero hours shows minutes and seconds in red, e.g. (0, 5, 30). Otherwise it shows hours and
     * minutes in yellow and ignores seconds, e.g. (2, 15, 0).
     */
    private fun showHoldTime(hours: Int, minutes: Int, seconds: Int) {
        (hold_time_text)?.let {
            when {
                hours == 0 && minutes == 0 && seconds == 0 -> {
                    it.setText(R.string.res_hold_expired)
                    it.setTextColor(Color.RED)
                }
                hours == 0 -> {
                    it.text = getString(R.string.res_hold_time_minutes_seconds, minutes, seconds)
                    it.setTextColor(Color.RED)
                }
                else -> {
                    it.text = getString(R.string.res_hold_time_hours_minutes, hours, minutes)
                    it.setTextColor(it.context.getColor(R.color.yellow))
                }
            }
        }
    }

    private fun updateHoldTime(holdTime: DateUtil.HoldTime) {
        // Passes hour, seconds and onesSecondsOffset into the hours, minutes and seconds
        // parameters. onTick uses the same mapping, so the first render and the ticks display
        // alike.
        showHoldTime(holdTime.hour, holdTime.seconds, holdTime.onesSecondsOffset)
    }

    /**
     * Stores the quantity in the view model, then re-syncs every row and every section border, not
     * just the tapped one. This way counts, button enablement and borders all reflect the view
     * model's new state.
     */
    private fun setOfferQuantity(offerId: Int, quantity: Int) {
        checkoutViewModel.setOfferQuantity(offerId, quantity)
        getInventorySectionViews().forEach {sectionView ->
            sectionView.offerRowViews.forEach {
                updateOfferRow(it)
            }
            updateSectionBorder(sectionView)
        }
    }

    /**
     * Builds the sections only while the layout is empty, so the repeated refreshViews calls never
     * duplicate them. One section is created per key of offersByInventory, and it is added only if
     * it ended up with rows.
     */
    private fun buildInventorySections() {
        if ((inventory_sections_layout?.childCount ?: 0) == 0) {
            val flattenedOffersMap = checkoutViewModel.offersByInventory
            inventory_sections_layout?.removeAllViews()
            // Starts as true for donation events, which skips the default-quantity preselection.
            // Otherwise it turns true after the first eligible offer, so at most one offer is
            // preselected per build.
            var madeDonationSelection = checkoutViewModel.event?.isDonation == true
            context?.let { context ->
                for (inventory in flattenedOffersMap.keys) {
                    val sectionView = InventorySectionView(context, null, inventory)
                    flattenedOffersMap[inventory]?.let { flattenedOffers ->
                        flattenedOffers.forEachIndexed { i, offer ->
                            activity?.let { activity ->
                                sectionView.setSharedInventoryText(
                                    when (flattenedOffers.size > 1 && i == flattenedOffers.lastIndex && inventory.inventoryLimit > 0) {
                                        true -> getString(R.string.shared_x_seat_section, inventory.inventoryLimit)
                                        false -> null
                                    }
                                )
                                val offerId = offer.id
                                val offerInfo = offerInfoMap[offerId]
                                // Preselects only when no donation selection has been made, the
                                // offer is not sold out, no card is saved and isSessionFlag is
                                // still false. Setting the flag keeps later builds from
                                // preselecting again.
                                if (!madeDonationSelection && !offer.isSoldOut() && !checkoutViewModel.isCardSaved && !checkoutViewModel.isSessionFlag) { //if first one
                                    checkoutViewModel.isSessionFlag = true
                                    val medianHoldQuantity = checkoutViewModel.user?.medianHoldQuantity ?: 0
                                    // If the median is non-zero and appears in allowedQuantities
                                    // it is used, otherwise the first allowed quantity; with no
                                    // allowed quantities the result is 0. For example, median 3
                                    // with allowed [1, 2, 4] gives 1, and median 0 with [1, 2, 4]
                                    // gives 2.
                                    offerInfo?.selectedQuantity = when (medianHoldQuantity != 0) {
                                        true -> offer.allowedQuantities?.firstOrNull { quantity ->
                                            medianHoldQuantity == quantity
                                        } ?: offer.allowedQuantities?.firstOrNull() ?: 0
                                        // no median known: prefer a quantity of 2
                                        false -> offer.allowedQuantities?.firstOrNull { quantity ->
                                            quantity == 2
                                        } ?: offer.allowedQuantities?.firstOrNull() ?: 0
                                    }
                                    madeDonationSelection = true
                                }

                                // The row starts from offerInfo's selected quantity, which may
                                // have just been preselected above, and takes the event's donation
                                // flag.
                                val offerRowView = OfferRowView(
                                    activity,
                                    null,
                                    offer,
                                    offerInfo?.selectedQuantity ?: 0,
                                    offerInfo?.getQuantityMessage(),
                                    checkoutViewModel.event?.isDonation == true
                                )

                                if (checkoutViewModel.hold?.isLottery == true) { //hide +- buttons if hold is lottery
                                    offerRowView.setPlusMinusButtonsVisible(false)
                                }

                                // Routes this row's taps to onQuantityChanged.
                                offerRowView.addListener(this)
                                sectionView.addOfferRowView(offerRowView)
                                // Syncs the new row's count and buttons from the view model. The
                                // subtotal sheet is rebuilt once per offer added.
                                updateOfferRow(offerRowView)
                                updateSubtotalSheet()
                            }
                        }
                    }
                    // Sections without rows are dropped, which includes every section built while
                    // activity is null.
                    if (sectionView.hasOfferRows) {
                        val param = LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT
                        )
                        // Gives a 24dp gap below each section.
                        param.setMargins(0, 0, 0, context.dpToPx(24))
                        inventory_sections_layout?.addView(sectionView, param)
                        // The border is enabled when any offer in this inventory already has a
                        // selected quantity.
                        updateSectionBorder(sectionView)
                    }
                }
            }
        }
    }

    /**
     * Re-binds the whole screen from the view model: analytics, fulfillment visibility, sections,
     * hold or editable mode, header, and button visibility, labels and enablement. It runs on
     * InitCheckoutResult, ReactResult and any result onChanged does not handle on its own.
     */
    private fun refreshViews() {

        show?.let { show ->
            analytics.trackScreenView(activity, Analytics.selectTicketsScreen, show.id)
            if (!snowplowEventSent) {
                snowplowEventSent = true
                analytics.snowplow.trackSelectTicketsViewed(show.eventId, user?.id ?:0)
            }
            // Digital-line shows hide the fulfillment block and relabel the continue button.
            if (show.isDigitalLine) {
                (fulfillment_layout)?.visibility = View.GONE
                (continue_button)?.setText(resources.getString(R.string.button_go_to_my_tickets)
                )
            }
            // The "encore" fulfillment method also hides the fulfillment block.
            if (show.fulfillmentMethod == ("encore"))
                (fulfillment_layout)?.visibility = View.GONE
        }

        buildInventorySections()

        // A deferred react takes precedence over an existing hold, keeping the rows editable. Both
        // branches show hold_timer_layout.
        if (checkoutViewModel.isReactDeferred) {
            showOfferRowsEditable()
        } else if (checkoutViewModel.isHoldCreated) {
            showHoldTimer()
        }

        //Header and hold
        parentCheckoutFragment?.bindEventDetails(
            text_item_name,
            text_item_day_of_week,
            text_date_time,
            text_item_venue_name,
            text_item_inventory_name,
            true
        )

        // The hold button is shown only when canPlaceRedVelvetHold allows it.
        hold_button?.visibility =
            when {checkoutViewModel.canPlaceRedVelvetHold() -> View.VISIBLE
            else -> View.GONE
        }

        // The continue button is hidden while the react is deferred.
        continue_button?.visibility =
            when (!checkoutViewModel.isReactDeferred) {
                true -> View.VISIBLE
                false -> View.GONE
            }

        // This runs after the digital-line relabel, so a lottery show ends up with the enter
        // label.
        checkoutViewModel.show?.let {
            if (it.isLottery) {
                continue_button?.text = resources.getString(R.string.button_enter)
            }
        }

        // With a hold, the label is continue, or continue-and-cancel-membership while the react is
        // deferred. Without a hold, it reads save to list.
        if (checkoutViewModel.isHoldCreated) {
             hold_button?.setText(when(checkoutViewModel.isReactDeferred) {
                 true -> R.string.button_continue_and_cancel_membership
                 false -> R.string.button_continue
             })
        } else {
            hold_button?.setText(R.string.button_save_to_list)
        }

        // A missing parent counts as loading, so the buttons stay disabled. They are enabled only
        // when the parent is not loading and at least one offer is selected.
        setActionButtonsEnabled(!(parentCheckoutFragment?.isLoading ?: true) && checkoutViewModel.hasSelectedOffers())
    }

    /**
     * Replaces any running timer with one lasting parseHoldTime's totalMillis and ticking once per
     * second. On a ParseException the error is logged and no new timer starts; the old one has
     * already been cancelled.
     */
    private fun startHoldCountdown() {
        try {
            holdTimer?.cancel()
            holdTimer = object: CountDownTimer(DateUtil.instance.parseHoldTime(hold?.expiresAt).totalMillis.toLong(), 1000) {
                override fun onFinish() {
                    // Shows the expired state through the all-zero branch of showHoldTime.
                    showHoldTime(0, 0, 0)
                }

                override fun onTick(millisUntilFinished: Long) {
                    // Builds the timer's end instant, now plus the remaining millis, and converts
                    // it through toHoldTime before rendering it.
                    val date = Date()
                    date.time = date.time + millisUntilFinished
                    DateUtil.instance.toHoldTime(date.time, false).let { holdTime ->
                        showHoldTime(holdTime.hour, holdTime.seconds, holdTime.onesSecondsOffset)
                    }
                }
            }
            holdTimer?.start()
        } catch (ex: ParseException) {
            logError(
                "Error parsing date",
                ex)
        }

    }

    /**
     * Enables the side border when the summed selected quantity for the section's inventory is
     * above zero.
     */
    private fun updateSectionBorder(view: InventorySectionView?) {
        val showBorder = checkoutViewModel.sumSelectedQuantity(view?.inventory) > 0
        view?.setSideBorderEnabled(showBorder)
    }

    /**
     * Takes the count from the view model. The minus button works only above zero, and the plus
     * button follows canAddOffer.
     */
    private fun updateOfferRow(row: OfferRowView) {
        val count = checkoutViewModel.getSelectedQuantity(row.offer)
        row.setCount(count)
        row.setMinusButtonEnabled(count > 0)
        row.setPlusButtonEnabled(checkoutViewModel.canAddOffer(row.offer))
    }

    /**
     * Shows the spinner and asks the view model to delete the hold. The outcome returns to
     * onChanged as HoldDeletionResult or HoldDeletionError, and the error branch hides the spinner
     * again.
     */
    private fun showProgressAndSubmit() {
        (progress)?.visibility = View.VISIBLE
        checkoutViewModel.deleteHold()
    }

    /**
     * From 0, jumps to the first allowed quantity. Otherwise it finds the current value in
     * allowedQuantities and moves to the next entry, and at the last entry nothing changes. With
     * allowed [2, 4, 6], 4 becomes 6 and 6 stays 6.
     */
    fun onOfferIncremented(offerId: Int) {
        offerInfoMap[offerId]?.let { offerInfo ->
            val selectedQuantity = offerInfo.selectedQuantity
            if (selectedQuantity == 0) { //nothing selected yet: take the first allowed quantity
                offerInfo.allowedQuantities?.let { quantities ->
                    if (quantities.isNotEmpty()) {
                        setOfferQuantity(offerId, quantities.first())
                    }
                }
            } else { //step to the next allowed quantity
                // Stopping at size minus 2 keeps i + 1 in range. A one-item list gives -1, an
                // empty loop. A null list gives 0, where getOrNull finds nothing.
                val lastSearchIndex = (offerInfo.allowedQuantities?.size ?: 2) - 2
                for (i in 0..lastSearchIndex) {
                    offerInfo.allowedQuantities?.getOrNull(i)?.let { allowedQuantity ->
                        if (selectedQuantity == allowedQuantity) {
                            offerInfo.allowedQuantities?.getOrNull(i + 1)?.let { desired ->
                                setOfferQuantity(offerId, desired)
                            }
                        }
                    }
                }

            }
        }
    }

    /**
     * Applies the step, resets reactResults to null, then re-syncs the tapped row, its section
     * border and the subtotal sheet.
     */
    override fun onQuantityChanged(offerRowView: OfferRowView, offerId: Int, increased: Boolean) {
        when(increased) {
            false -> onOfferDecremented(offerId)
            true -> onOfferIncremented(offerId)
        }

        checkoutViewModel.reactResults.assignValue(null)
        updateOfferRow(offerRowView)
        // Becomes null when the row's direct parent is not a section view.
        updateSectionBorder(offerRowView.parent as? InventorySectionView)
        updateSubtotalSheet()
    }

    fun updateSubtotalSheet() {
        // Lottery shows never show the subtotal sheet.
        if (checkoutViewModel.show?.isLottery == true) {
            (bottom_sheet)?.visibility = View.GONE
            return
        }
        // Computes the subtotal with ignoreHold set, so it reflects the current selection.
        val subtotal = checkoutViewModel.calculateSubtotal(ignoreHold = true)

        val items = ArrayList<BottomSheetLineItem>()
        val checkoutItems = subtotal.getCheckoutItems().toList()
        if (checkoutItems.isNotEmpty()) {
            // Adds one bold line per checkout item, with its price-times-quantity text on the
            // right.
            items.addAll(checkoutItems.map {
                BottomSheetLineItem(
                    it.getName(),
                    getString(R.string.fee_calc_price_x_qty, it.getQuantity(), it.getOurPrice()),
                    boldLeftText = true
                )
            })
            // The fee, tax and surcharge lines are each added only when their total is above zero.
            // For donation events the fee line is labelled as fees and tip.
            if (subtotal.getFeesTotal() > 0F) {
                items.add(
                    BottomSheetLineItem(
                        if (checkoutViewModel.event?.isDonation == true) getString(R.string.fees_and_tip) else getString(R.string.fees),
                        String.format("+ $%.2f", subtotal.getFeesTotal())
                    )
                )
            }
            if (subtotal.getTotalTaxes() > 0F) {
                items.add(
                    BottomSheetLineItem(
                        getString(R.string.taxes),
                        String.format("+ $%.2f", subtotal.getTotalTaxes())
                    )
                )
            }
            if (subtotal.getSurchargeTotal() > 0F) {
                items.add(
                    BottomSheetLineItem(
                        subtotal.getFirstItemLabel() ?: getString(R.string.supplier_fees),
                        String.format("+ $%.2f", subtotal.getSurchargeTotal())
                    )
                )
            }
            // The bold subtotal line always comes last when any item exists.
            items.add(
                BottomSheetLineItem(
                    getString(R.string.subtotal),
                    String.format("$%.2f", subtotal.getItemsTotal()),
                    boldLeftText = true,
                    boldRightText = true
                )
            )
        }

        // The list is empty only when there are no checkout items, because every other line is
        // added inside that branch.
        val shouldShow = items.size > 0

        rc?.adapter = BottomSheetLineItemAdapter(
            items
        )

        // Throws if the view or the sheet is missing.
        val behavior = BottomSheetBehavior.from(bottom_sheet!!)
        when (shouldShow) {
            true -> {
                // A shown sheet peeks at 48dp and opens expanded. A hidden sheet animates its peek
                // to 0 and collapses.
                behavior.peekHeight = context.dpToPx(48)
                behavior.state = BottomSheetBehavior.STATE_EXPANDED
            }
            false -> {
                behavior.setPeekHeight(0, true)
                behavior.state = BottomSheetBehavior.STATE_COLLAPSED
            }
        }
        // Posted so it runs after layout. The scroll view's bottom padding is set to the sheet's
        // visible height (parent bottom minus sheet top), so the sheet does not cover the content.
        // A parent bottom of 2000 with a sheet top of 1600 gives 400px.
        bottom_sheet?.let { sheet ->
            sheet.post {
                (scroll_view)?.let { scroll ->
                    val sheetY = (sheet.parent as View).bottom - sheet.top
                    scroll.setPadding(scroll.paddingLeft, scroll.paddingTop, scroll.paddingRight, sheetY)
                }
                (rc)?.let { recyclerView ->
                    val params = recyclerView.layoutParams as ViewGroup.MarginLayoutParams
                    // Resets the list to wrap content first, so it measures its full height before
                    // the cap below is checked.
                    params.height = ViewGroup.LayoutParams.WRAP_CONTENT
                    recyclerView.layoutParams = params
                }
                //Check if recyclerview height is greater than 1/4 of view height
                rc?.post {
                    // Caps the list at a quarter of the fragment view's height; a 1600px view
                    // gives a 400px cap.
                    val recyclerViewMaxHeight = (view?.height ?: 0) / 4
                    if ((rc?.height ?: 0) > recyclerViewMaxHeight) {
                        rc?.let { recyclerView ->
                            val params = recyclerView.layoutParams as ViewGroup.MarginLayoutParams
                            params.height = recyclerViewMaxHeight
                            recyclerView.layoutParams = params
                        }
                    }
                }

            }
        }
    }

    /**
     * Shows hold_timer_layout, renders the remaining time, reduces the rows to the held claims,
     * then starts the countdown. A parse failure in the first render skips the row reduction and
     * the timer, and hides the layout.
     */
    fun showHoldTimer() {
        try {
            setLoadingOverlayVisible(true)
            updateHoldTime(DateUtil.instance.parseHoldTime(hold?.expiresAt))
            updateHoldOfferRows()
            startHoldCountdown()
        } catch (ex: ParseException) {
            logError(
                "Error parsing date",
                ex
            )
            setLoadingOverlayVisible(false)
        }
    }

    /**
     * Flips the sheet between expanded and collapsed and hides the list while it is collapsed. The
     * arrow rotation follows through the callback registered in onViewCreated.
     */
    fun toggleBottomSheet() {
        bottom_sheet?.let {
            BottomSheetBehavior.from(it).apply {
                if (state == BottomSheetBehavior.STATE_EXPANDED) {
                    state = BottomSheetBehavior.STATE_COLLAPSED
                    rc?.visibility = View.GONE
                } else {
                    state = BottomSheetBehavior.STATE_EXPANDED
                    rc?.visibility = View.VISIBLE

                }
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Stops the ticks while paused. onResume starts a new countdown from the hold's expiry, so
        // the remaining time is computed afresh.
        holdTimer?.cancel()
    }

    override fun onResume() {
        super.onResume()
        startHoldCountdown()
        // Resets the payment method to none on every resume.
        checkoutViewModel.paymentMethod = PaymentMethod(PaymentMethod.Type.NONE)
        parentCheckoutFragment?.updateNavigation()
    }

    /**
     * Wires the click listeners, the bottom-sheet callback and the LiveData observers, all bound
     * to the view lifecycle.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        leaderSlug = arguments?.getString(seatingGroupLeaderSlugKey)

        root?.applyBottomInsets()

        delete_hold_button?.setOnClickListener {
            showProgressAndSubmit()
        }

        continue_button?.setOnClickListener {
            continueToCheckout()
        }

        hold_button?.setOnClickListener {
            // When canCancelMembership allows it, reacts and creates a hold for leaderSlug.
            // Otherwise it opens the long-hold subscription sheet, but only if a premium product
            // is available.
            if (checkoutViewModel.canCancelMembership()) {
                checkoutViewModel.reactAndCreateHold(leaderSlug)
            } else {
                rewardsPresenter.getPremiumProduct()?.let { product ->
                    LongHoldSubscriptionFragment.newInstance(product)
                        .show(parentFragmentManager, null)
                }
            }
        }

        (bottom_sheet_arrow)?.setOnClickListener {
            toggleBottomSheet()
        }

        //prevent scroll view overlap
        BottomSheetBehavior.from(bottom_sheet!!).addBottomSheetCallback(object: BottomSheetBehavior.BottomSheetCallback() {
            override fun onSlide(bottomSheet: View, newState: Float) {
            }

            // The arrow points at 180 degrees when collapsed and 0 otherwise. The scroll padding
            // is recomputed after each state change, and posting it lets the sheet position settle
            // first.
            override fun onStateChanged(bottomSheet: View, newState: Int) {
                bottom_sheet_arrow?.rotation =
                    when (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                        true -> 180F
                        false -> 0F
                    }
                bottomSheet.post {
                    (scroll_view)?.let { scroll ->
                        val sheetY = (bottomSheet.parent as View).bottom - bottomSheet.top
                        scroll.setPadding(scroll.paddingLeft, scroll.paddingTop, scroll.paddingRight, sheetY)
                    }

                }
            }
        })

        // All three result streams go to the same onChanged handler.
        checkoutViewModel.reactResults.observe(viewLifecycleOwner, Observer { onChanged(it) })
        checkoutViewModel.generalResults.observe(viewLifecycleOwner, Observer { onChanged(it) })
        checkoutViewModel.cartResults.observe(viewLifecycleOwner, Observer { onChanged(it) })

        // Shows the success message only when the value is true.
        checkoutViewModel.lotteryEntered.observe(viewLifecycleOwner, Observer<Boolean> { enteredLottery ->
            if (enteredLottery == true) {
                (activity as? MainActivity)?.showMessage(true, checkoutViewModel.successMessage)
            }
        })

        //Toolbar title
        checkoutViewModel.eventLiveData.observe(viewLifecycleOwner, Observer<Event> { event ->
            event?.let {
                // Donation events get the charities title, and all others get the select-tickets
                // title.
                when (it.isDonation) {
                    true -> parentCheckoutFragment?.setToolbarTitle(R.string.Charities)
                    false -> parentCheckoutFragment?.setToolbarTitle(R.string.title_select_tickets)
                }
            }
        })

    }

    /**
     * A logged-in user gets the loading state, then either a lottery entry or an offer selection
     * for leaderSlug, with the result returning through onChanged. Otherwise the show's selfLink
     * is saved as the magic-link redirect before the login screen opens.
     */
    fun continueToCheckout() {
        if (repository.isLoggedIn) {
            parentCheckoutFragment?.setLoading(true)
            // A null isLottery falls into the else branch.
            when (event?.isLottery) {
                true -> checkoutViewModel.enterLottery()
                else -> {
                    checkoutViewModel.chooseInventoryOffers(leaderSlug)
                }
            }
        } else {
            preferences.setMagicLinkRedirect(checkoutViewModel.show?.selfLink)
            parentCheckoutFragment?.showLogin()
        }
    }

    /**
     * Reverses updateHoldOfferRows. Every section and row is made visible again, with side borders
     * and plus/minus buttons, and the hold name and price are hidden. It also shows
     * hold_timer_layout.
     */
    fun showOfferRowsEditable() {
        setLoadingOverlayVisible(true)
        getInventorySectionViews().forEach {sectionView ->
            sectionView.setVisibility(View.VISIBLE)
            sectionView.setSideBorderVisible(true)
            sectionView.offerRowViews.forEach { rowView ->
                rowView.setVisibility(View.VISIBLE)
                rowView.setPlusMinusButtonsVisible(true)
                rowView.setHoldOfferNamePriceVisible(false)
                rowView.updateTopBorderVisibility()
            }
        }
    }

    /**
     * Finds the current quantity in allowedQuantities. The first entry drops to 0, and any later
     * entry steps to the one before it. A value not in the list, such as 0, changes nothing. With
     * [2, 4, 6], 4 becomes 2 and 2 becomes 0.
     */
    fun onOfferDecremented(offerId: Int) {
        offerInfoMap[offerId]?.let { offerInfo ->
            val quantity = offerInfo.selectedQuantity
            offerInfo.allowedQuantities?.let { allowedQuantities ->
                for (i in allowedQuantities.indices) {
                    if (quantity == allowedQuantities[i]) {
                        if (i == 0) {
                            setOfferQuantity(offerId, 0)
                            break
                        } else {
                            setOfferQuantity(offerId, allowedQuantities[i - 1])
                            break
                        }
                    }
                }
            }
        }
    }

    override fun onChanged(result: CheckoutViewModel.Result?) {
        when(result) {
            is CheckoutViewModel.Result.InitCheckoutResult -> {
                // Removes any foreground drawn over the view before redrawing.
                view?.foreground = null
                refreshViews()
            }
            is CheckoutViewModel.Result.SelectTicketsResult -> {
                // Clears the cart result so it is not delivered again when the observer
                // re-registers with a new view lifecycle.
                checkoutViewModel.cartResults.value = null
                parentCheckoutFragment?.showBeginCheckout()
            }
            is CheckoutViewModel.Result.SelectTicketsError -> {
                parentCheckoutFragment?.setLoading(false)
                checkoutViewModel.cartResults.value = null
                analytics.trackException(result.error)
                showErrorAlert(R.string.label_cart_error, result.error)
            }
            is CheckoutViewModel.Result.HoldCreationResult -> {
                parentCheckoutFragment?.setLoading(false)
                // Both the hold success and the hold error post InitCheckoutResult into
                // generalResults. The observer registered in onViewCreated then runs refreshViews.
                checkoutViewModel.generalResults.value = CheckoutViewModel.Result.InitCheckoutResult()
            }
            is CheckoutViewModel.Result.HoldCreationError -> {
                parentCheckoutFragment?.setLoading(false)
                analytics.trackException(result.error)
                showErrorAlert(R.string.label_cart_error, result.error) //hold creation errors
                checkoutViewModel.generalResults.value = CheckoutViewModel.Result.InitCheckoutResult()
            }
            is CheckoutViewModel.Result.HoldDeletionResult -> {
                Toast.makeText(activity, R.string.toast_deleted_holds, Toast.LENGTH_SHORT).show()
                // Reports RESULT_CANCELED to the parent's target fragment, then pops the back
                // stack inclusively up to the parent fragment's class name.
                parentFragment?.targetFragment?.onActivityResult(parentFragment?.targetRequestCode ?: 0, FragmentActivity.RESULT_CANCELED, null)
                parentFragment?.parentFragmentManager?.popBackStackSafely(parentFragment?.javaClass?.name, FragmentManager.POP_BACK_STACK_INCLUSIVE)
            }
            is CheckoutViewModel.Result.HoldDeletionError -> {
                parentCheckoutFragment?.setLoading(false)
                // Hides the spinner that showProgressAndSubmit showed.
                progress?.visibility = View.GONE
                analytics.trackException(result.error)
                showErrorAlert(R.string.label_checkout_error, result.error)
            }
            is CheckoutViewModel.Result.ReactResult -> {
                refreshViews()
            }
            else -> { refreshViews() }

        }
    }

    /**
     * Toggles only hold_timer_layout.
     */
    fun setLoadingOverlayVisible(visible: Boolean) {
        hold_timer_layout?.setVisibility( if (visible) View.VISIBLE else View.GONE)
    }

    companion object {
        /**
         * Shared by newInstance and onViewCreated.
         */
        private val seatingGroupLeaderSlugKey = "seatingGroupLeaderSlug"

        /**
         * A null slug is stored as-is, and leaderSlug is then null.
         */
        fun newInstance(seatingGroupLeaderSlug: String?): SelectTicketsFragment {
            val fragment = SelectTicketsFragment()
            val bundle = Bundle()
            bundle.putString(seatingGroupLeaderSlugKey, seatingGroupLeaderSlug)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
