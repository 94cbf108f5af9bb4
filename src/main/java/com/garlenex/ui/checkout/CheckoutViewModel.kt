/*
 * Drives ticket checkout. It loads the account, any hold, the show, the event and its inventories,
 * and keeps the buyer's per-offer quantities in offerMap. It turns those quantities into a hold
 * through the repository, works out the amount due after credits, gift certificates and rewards,
 * and submits the purchase. initCheckout must run first, because every quantity, subtotal and hold
 * call reads the state it fills in. Results reach the UI as Result objects on separate LiveData
 * channels: general setup, cart, checkout and promo. Totals are recomputed on every read, so
 * changing the hold or a selection changes getTotalDue and every rewards figure built on it.
 */
package com.garlenex.ui.checkout

import android.app.Application
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import android.text.style.TypefaceSpanCompat
import androidx.core.content.res.ResourcesCompat
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.garlenex.R
import com.garlenex.ui.redvelvet.RedVelvetSelection
import com.garlenex.analytics.Analytics
import com.garlenex.helper.FirebaseHelper
import com.garlenex.model.checkout.CheckoutItem
import com.garlenex.model.checkout.FulfillmentType
import com.garlenex.model.checkout.Subtotal
import com.garlenex.model.data.OfferInfo
import com.garlenex.model.rest.bean.Address
import com.garlenex.model.rest.bean.Event
import com.garlenex.model.rest.bean.Fulfillment
import com.garlenex.model.rest.bean.Hold
import com.garlenex.model.rest.bean.Inventory
import com.garlenex.model.rest.bean.Offer
import com.garlenex.model.rest.bean.Show
import com.garlenex.model.rest.bean.User
import com.garlenex.model.rest.request.CheckoutGiftAttributesRequest
import com.garlenex.model.rest.response.CheckoutResponse
import com.garlenex.notification.OneSignalHelper
import com.garlenex.presenter.RewardsPresenter
import com.garlenex.repository.Repository
import com.garlenex.ui.GoldstarAppViewModel
import com.garlenex.ui.NonNullMutableLiveData
import com.garlenex.ui.ReactiveLiveData
import com.garlenex.ui.paymentmethods.PaymentMethod
import com.garlenex.util.addAllIfNotNull
import com.garlenex.util.addIfNotNull
import com.garlenex.util.addToSetIfNotNull
import com.garlenex.util.isNotNullOrBlank
import com.garlenex.util.logError
import com.garlenex.util.runWithContext
import java.util.concurrent.CancellationException
import kotlin.math.max
import kotlinx.coroutines.launch

/**
 * premiumCheckout only switches the membership rules in canPlaceRedVelvetHold and
 * canCancelMembership. Everything else reads the repository, the analytics tracker and the shared
 * mutable state below.
 */
open class CheckoutViewModel(
    app: Application,
    private val repository: Repository,
    private val analytics: Analytics,
    private val premiumCheckout: Boolean
) : GoldstarAppViewModel(app) {

    var show: Show? = null
    var event: Event? = null
        set(value) {
            field = value
            eventLiveData.postValue(value)
        }
    var hold: Hold? = null
    var fulfillment: Fulfillment? = null
    /**
     * Only resetCheckout writes this snapshot. Other callers compute a fresh Subtotal through
     * calculateSubtotal instead.
     */
    var subtotal: Subtotal? = null
        private set
    /**
     * Sent to the checkout request only while isGifting is true. updateFulfillmentDetails replaces
     * it only with a non-null value.
     */
    var giftAttributes = CheckoutGiftAttributesRequest()
        private set
    var isGifting = false
    var successMessage = ""

    open val user: User? get() = repository.getUser()

    /**
     * Read from the hold's fulfillment method string, so with no hold FulfillmentType.fromString
     * receives null.
     */
    val fulfillmentType: FulfillmentType
        get() = FulfillmentType.fromString(hold?.fulfillmentMethod)

    /**
     * When the agency opts into marketing, a consent sentence is placed before the organizer
     * terms. It names the agency and supplier with the three-argument string when both are
     * present, or whichever one exists with the two-argument string. Without marketing opt-in, or
     * when neither name is present, only the organizer terms are returned, which may be null.
     */
    val termsText: String?
        get() {
            val agency = show?.agency
            return if (agency?.marketingOptIn == true) {
                val privacyPolicyLink = repository.getHalLinks()?.privacyPolicyLink
                val cmMessage = when {
                    agency.name.isNotNullOrBlank() && event?.supplier?.name.isNotNullOrBlank() ->
                        getApplication<Application>().getString(R.string.terms_marketing_checkbox, agency.name, event?.supplier?.name, privacyPolicyLink)
                    agency.name.isNotNullOrBlank() ->
                        getApplication<Application>().getString(R.string.terms_marketing_checkbox_2, agency.name, privacyPolicyLink)
                    event?.supplier?.name.isNotNullOrBlank() ->
                        getApplication<Application>().getString(R.string.terms_marketing_checkbox_2, event?.supplier?.name, privacyPolicyLink)
                    else -> null
                }

                // With no organizer terms the message becomes "<consent> " and trim drops the
                // trailing space.
                cmMessage?.let { (it + " ${event?.organizerTerms.orEmpty()}").trim() } ?: event?.organizerTerms
            } else {
                event?.organizerTerms
            }
        }

    /**
     * Keeps only non-zero quantities keyed by offer id; for example {12: 2, 13: 0} becomes {12:
     * 2}. This map is the payload for createHold, chooseInventoryOffers and enterLottery.
     */
    val selectedQuantities: Map<Int, Int>
        get() {
            val selectedQuantities = mutableMapOf<Int, Int>()
            for ((id, info) in offerMap) {
                val quantity = info.selectedQuantity
                if (quantity != 0) {
                    selectedQuantities[id] = quantity
                }
            }
            return selectedQuantities
        }

    /**
     * The presenter holds the redeemed points and the chosen premium product, both of which
     * getTotalDue reads back.
     */
    val rewardsPresenter: RewardsPresenter = RewardsPresenter(repository)

    /**
     * Both the presenter's check against the current total and the remote-config switch must pass.
     */
    val isRewardsEligible: Boolean
        get() = rewardsPresenter.canRedeem(getTotalDue()) && FirebaseHelper.RemoteConfig.isEnableRewards

    val isGiftable: Boolean
        get() = show?.giftable == true && event?.isDonation != true

    val reactResults = ReactiveLiveData<Result>()
    val generalResults = MutableLiveData<Result>()
    val cartResults = MutableLiveData<Result>()
    val checkoutResults = MutableLiveData<Result>()
    val promoResults = MutableLiveData<Result>()
    val eventLiveData = MutableLiveData<Event>()
    val inventories = ArrayList<Inventory>()

    /**
     * A set of applied codes. submitGiftCertificate rejects a code already present before making
     * any request.
     */
    private val promoCodes = mutableSetOf<PromoCode>()

    val loadingData = NonNullMutableLiveData(false)
    val rewardsPromoData = MutableLiveData<PromoCode.RewardsPromoCode>()
    val lotteryEntered = MutableLiveData<Boolean>()

    val giftCertificateCodes: List<PromoCode.GiftCertificatePromoCode>
        get() = promoCodes.filterIsInstance<PromoCode.GiftCertificatePromoCode>()

    val giftCertificateTotal: Float
        get() = giftCertificateCodes.sumOf { it.valueInDollars.toDouble() }.toFloat()

    val maxRewardsUsable: Int
        get() = rewardsPresenter.getRewardsValue(getTotalDue())

    val isEncoreFulfillment: Boolean
        get() = show?.fulfillmentMethod == "encore"

    val isDigitalLine: Boolean
        get() = show?.isDigitalLine == true

    val eventTitle: String?
        get() = event?.title

    val showDateAndTime: String?
        get() = show?.dateAndTime

    /**
     * Subtracts gift certificates and the rewards value from the subtotal's amount due, then
     * floors the result at zero before adding any premium price. For example, due 40 with
     * certificates 50 and rewards 5 gives -15, floored to 0; with the premium bonus and a price of
     * 9.99 the result is 9.99.
     */
    fun getTotalDue(withPremiumBonus: Boolean = false): Float {
        val base = calculateSubtotal().getAmountDue() - giftCertificateTotal - rewardsPresenter.getRedeemedValue()
        val total = max(0.0f, base)
        return if (withPremiumBonus && rewardsPresenter.isPremium()) {
            val premiumValue = rewardsPresenter.getPremiumProduct()?.price ?: 0.0f
            total + premiumValue
        } else {
            total
        }
    }

    /**
     * A method of type NONE counts the same as no method at all.
     */
    private fun hasPaymentMethod(): Boolean {
        return paymentMethod != null && paymentMethod?.type != PaymentMethod.Type.NONE
    }

    /**
     * Set by the view's caller. Nothing in this class reads or writes it.
     */
    var isInitialized = false
    /**
     * Set true when createHold succeeds, or by initCheckout when the loaded hold's kind is
     * "red_velvet"; cleared by deleteHold.
     */
    var isHoldCreated = false
        private set
    /**
     * Toggled by reactAndCreateHold so that one call is held back before a hold is replaced.
     */
    var isReactDeferred = false
        private set
    var isCardSaved = false
    var isCheckoutInProgress = false
        /**
         * Mirrors the flag into checkoutInProgressData with setValue, so assignments must happen
         * on the main thread.
         */
        set (value) {
            field = value
            checkoutInProgressData.value = value
        }
    val checkoutInProgressData = NonNullMutableLiveData(false)
    var isSessionFlag = false
    var paymentMethod: PaymentMethod? = PaymentMethod(PaymentMethod.Type.NONE)

    /**
     * Adds up the selected quantities of every offer that belongs to the given inventory. A null
     * inventory counts as 0.
     */
    fun sumSelectedQuantity(inventory: Inventory?): Int {
        if (inventory == null) {
            return 0
        }
        return offerMap.values.filter { it.inventory == inventory }.map { it.selectedQuantity }.reduce { sum, quantity -> sum + quantity }
    }

    /**
     * Returns the first entry in list order that is larger than current, or -1 when there is none
     * or no list. With [2, 4, 6], current 2 gives 4 and current 6 gives -1.
     */
    fun nextAllowedQuantity(current: Int, allowedQuantities: List<Int>?): Int {
        if (allowedQuantities == null) {
            return -1
        }
        return allowedQuantities.firstOrNull { it > current } ?: -1
    }

    /**
     * Groups the offers in offerMap by their inventory and skips entries without one. offerMap is
     * a HashMap, so the order of offers in each list follows its iteration order.
     */
    val offersByInventory: Map<Inventory, List<Offer>>
        get() {
            val map : MutableMap<Inventory, MutableList<Offer>> = mutableMapOf()
            offerMap.values.forEach { offerInfo ->
                offerInfo.inventory?.let { inventory ->
                    if (map[inventory] == null) {
                        map[inventory] = mutableListOf()
                    }

                    map[inventory]?.let { offers ->
                        offers.addIfNotNull(offerInfo.offer)
                    }
                }
            }
            return map
        }

    /**
     * Called after the hold changes. It drops the chosen payment method and redeemed rewards,
     * snapshots the subtotal and posts SelectTicketsResult on cartResults.
     */
    private fun resetCheckout() {
        paymentMethod = PaymentMethod(PaymentMethod.Type.NONE)
        rewardsPresenter.resetRedeemed()
        subtotal = calculateSubtotal()
        cartResults.value = Result.SelectTicketsResult()
        OneSignalHelper.sendAddToCartOutcome()
    }

    /**
     * The hold is left unchanged for guests or when the show id is not positive.
     */
    private suspend fun loadHold(showId: Int) {
        runWithContext {
            if (repository.isLoggedIn && showId > 0) {
                hold = repository.getHoldForShowId(showId)
            }
        }
    }

    /**
     * Loads the default fulfillment from the cached account. It then matches the first premium
     * upgrade handle against the available products; when nothing matches, the presenter's premium
     * product is set to null.
     */
    private suspend fun loadAccountInfo() {
        runWithContext {
            val account = repository.getAccount(useCache = true)
            fulfillment = account?.defaultFulfillmentData
            val premiumProducts = repository.getAvailablePremiumProducts()
            account?.premiumCheckoutUpgradeProducts
                ?.firstOrNull()
                ?.also { handle ->
                    rewardsPresenter.setPremiumProduct(premiumProducts?.find { it.chargifyProductHandle == handle })
                }
        }
    }

    /**
     * Copies show and event from the hold. Inventories are taken from the hold only when forced
     * and none are loaded yet, and loadInventories later skips its fetch because the list is no
     * longer empty.
     */
    private fun applyHold(force: Boolean) {
        hold?.also {
            show = it.show
            event = it.event
            if (force && inventories.isEmpty()) {
                inventories.addAllIfNotNull(it.inventories)
            }
        }
    }

    private fun createHold(showId: String?) {
        // Captured before launching so analytics can tell an update apart from a first hold.
        val hasExistingHold = hold != null
        // Snapshotted on the caller so that later quantity edits do not change this request.
        val selectedQuantities = selectedQuantities

        viewModelScope.launch {
            try {
                hold = repository.createHold(selectedQuantities, showId, true)
                isHoldCreated = true
                // Both success and failure clear the deferral and reactResults, so the next
                // reactAndCreateHold starts fresh.
                isReactDeferred = false
                reactResults.assignValue(null)

                // send appropriate analytics
                if (hasExistingHold) {
                    analytics.trackBrowseEvent(Analytics.userUpdatedFourHourHoldEvent)
                } else {
                    analytics.trackBrowseEvent(Analytics.userCreatedFourHourHoldEvent)
                }

                generalResults.value = Result.HoldCreationResult()
            } catch (throwable: Throwable) {
                logError("Error creating a hold", throwable)
                isReactDeferred = false
                reactResults.assignValue(null)
                generalResults.value = Result.HoldCreationError(throwable)
            }
        }
    }

    /**
     * Uses id 0 when no hold exists. Local state and analytics change only after the repository
     * call returns without throwing.
     */
    fun deleteHold() {
        viewModelScope.launch {
            try {
                val id = hold?.id ?: 0
                repository.deleteHold(id)

                hold = null
                isHoldCreated = false
                analytics.trackBrowseEvent(Analytics.userCancelledFourHourHoldEvent)
                cartResults.value = Result.HoldDeletionResult()
            } catch (throwable: Throwable) {
                logError("Error deleting hold", throwable)
                cartResults.value = Result.HoldDeletionError(throwable)
            }
        }
    }

    /**
     * Removes the hold locally after a purchase. Failures are caught and no Result is posted.
     */
    fun deleteHoldAfterPurchase() {
        viewModelScope.launch {
            try {
                repository.deleteHoldLocally(hold?.id ?: 0)
            } catch (throwable: Throwable) {
            }
        }
    }

    /**
     * Uses only the show's first lottery and does nothing when the show has none. The current
     * non-zero quantities are sent as the entry.
     */
    fun enterLottery() {
        show?.lotteries?.firstOrNull()?.also {
            val id = it.id
            val selectedQuantities = selectedQuantities

            viewModelScope.launch {
                try {
                    val result = repository.enterLottery(id, selectedQuantities)
                    // Falls back to an empty message when the repository returns no result.
                    successMessage = result?.successMessage ?: ""
                    lotteryEntered.value = true
                } catch (throwable: Throwable) {
                    // A cancelled coroutine returns quietly instead of reporting a selection
                    // error.
                    if (throwable is CancellationException) {
                        return@launch
                    }

                    logError("Error entering the lottery", throwable)

                    cartResults.value = Result.SelectTicketsError(throwable)
                }
            }
        }
    }

    fun hasGiftCertificates(): Boolean {
        return giftCertificateCodes.isNotEmpty()
    }

    /**
     * Fetches the show only if applyHold did not already supply one. It throws only when the fetch
     * returns nothing and no show id was given; initCheckout turns that into InitCheckoutError.
     */
    private suspend fun loadShow(showId: String?, id: Int) {
        runWithContext {
            if (show == null) {
                show = repository.getShow(id, showId)

                if (show == null && showId == null) {
                    throw Exception(getApplication<Application>().getString(R.string.error_no_show_found_in_array))
                }
            }
        }
    }

    /**
     * Uses the show's event id, or 0 without a show, together with its event link.
     */
    private suspend fun loadEvent() {
        runWithContext {
            if (event == null) {
                event = repository.getEventById(show?.eventId ?: 0, show?.eventLink)
            }
        }
    }

    /**
     * An explicit link wins over the show's inventories link. The fetch is skipped once
     * inventories exist.
     */
    private suspend fun loadInventories(inventoriesLink: String?) {
        runWithContext {
            if (inventories.isEmpty()) {
                val link = inventoriesLink ?: show?.inventoriesLink
                val inventoriesResult = repository.getInventories(link)
                inventories.addAllIfNotNull(inventoriesResult?.inventories)
            }
        }
    }

    /**
     * The selection state keyed by offer id. populateOffers fills it once, and setOfferQuantity,
     * calculateSubtotal and the quantity checks all read or change it.
     */
    val offerMap: HashMap<Int, OfferInfo> = hashMapOf()

    // Older checkout screens (CheckoutActivity, CheckoutBaseFragment): the membership chosen along
    // with the tickets (RedVelvetActivity's selection); nothing of the current checkout reads it
    var redVelvetSelection: RedVelvetSelection = RedVelvetSelection.NONE

    /**
     * Donations and lotteries never qualify. Premium checkout needs only the show's permission;
     * otherwise the user must also hold a membership.
     */
    fun canPlaceRedVelvetHold(): Boolean {
        if (event?.isDonation == true || show?.isLottery == true) {
            return false
        }

        if (premiumCheckout) {
            return show?.allowsRedVelvetHold ?: false
        } else {
            return show?.allowsRedVelvetHold == true && user?.hasRedVelvetMembership == true
        }
    }

    fun hasMarketingOptIn(): Boolean {
        return show?.agency?.marketingOptIn == true
    }

    /**
     * Points are always computed against the current total due, so they shift whenever selections
     * or codes change.
     */
    fun getRewardsAvailable(isPremium: Boolean, withPremiumBonus: Boolean): Int {
        return rewardsPresenter.calculatePoints(getTotalDue(), isPremium, withPremiumBonus)
    }

    /**
     * Subtracts the points figured for the premium case with the bonus from the presenter's
     * available points.
     */
    fun getRemainingPoints(): Int {
        return rewardsPresenter.getAvailablePoints() - getRewardsAvailable(true, true)
    }

    fun getMaxRewardsApplicable(): Int {
        return rewardsPresenter.getMaxRewardsValue(getTotalDue())
    }

    /**
     * Payment is still required with nothing due if a premium product is selected, since
     * getTotalDue here leaves the premium price out.
     */
    fun isPaymentRequired(): Boolean {
        return getTotalDue() > 0.0f || rewardsPresenter.isPremium()
    }

    fun hasSelectedOffers(): Boolean {
        return anyOfferSelected()
    }

    fun canCheckout(): Boolean {
        // A Braintree nonce alone counts as a payment method, even while the type is NONE. The
        // fulfillment must also pass validation.
        return (paymentMethod?.braintreeNonce != null || hasPaymentMethod()) && isFulfillmentValid()
    }

    /**
     * Donations skip the check. The hold's fulfillment type chooses full validation when it
     * requires an address and minimal validation otherwise. A missing fulfillment fails both.
     */
    fun isFulfillmentValid(): Boolean {
        if (event?.isDonation == true) {
            return true
        }
        return if (FulfillmentType.fromString(hold?.fulfillmentMethod).requiresAddress) {
            fulfillment?.isValidFull ?: false
        } else {
            fulfillment?.isValidMinimal ?: false
        }
    }

    /**
     * Applies only when gift certificates exist. It lowers redeemed rewards one step at a time,
     * recomputing the total each time, until some amount is due again or nothing is redeemed.
     */
    fun trimRewardsToTotal() {
        if (giftCertificateTotal > 0.0f) {
            while (getTotalDue() <= 0.0f && rewardsPresenter.getRedeemed() > 0) {
                rewardsPresenter.setRedeemed(rewardsPresenter.getRedeemed() - 1)
            }
        }
    }

    val releaseTimeText: String?
        get() {
            // Returns null when the show has no release time.
            if (show?.releaseTime.isNotNullOrBlank()) {
                return getApplication<Application>().getString(2131887145, show?.releaseTime)
            }
            return null
        }

    /**
     * Adds the certificates and both kinds of user credit, subtracts the items total and floors at
     * zero. Certificates 10, credit 5, fee credit 0 and items 12 give 3.
     */
    val availableCredit: Float
        get() {
            val currentUser = user
            val credit = (currentUser?.credit?.toFloat() ?: 0.0f) + (currentUser?.serviceFeeCredit?.toFloat() ?: 0.0f)
            return max(0.0f, giftCertificateTotal + credit - calculateSubtotal().getItemsTotal())
        }

    /**
     * The HTML advisory is preferred over plain text and is followed by a blank line. An
     * expiry-based string is appended when an expiry date exists, and a fixed string is appended
     * otherwise.
     */
    fun buildAdvisoryText(): String {
        val advisory = if (show?.advisoryAsHtml.isNotNullOrBlank()) {
            show?.advisoryAsHtml + "\n\n"
        } else if (show?.advisoryAsText.isNotNullOrBlank()) {
            show?.advisoryAsText + "\n\n"
        } else {
            ""
        }

        return if (show?.expiresAtFormatted.isNotNullOrBlank()) {
            advisory + getApplication<Application>().getString(2131886460, show?.expiresAtFormatted)
        } else {
            advisory + getApplication<Application>().getString(2131886461)
        }
    }

    fun submitGiftCertificate(promoCode: String) {
        // A duplicate code is rejected synchronously on promoResults without touching the
        // repository.
        if (promoCodes.any { it.code == promoCode }) {
            val error = Exception("This code has already been applied")
            promoResults.value = Result.PromoCodeError(error)
            return
        }

        viewModelScope.launch {
            try {
                val code1 = promoCode.trim()
                val id = event?.id ?: 0
                val holdId = hold?.id ?: 0

                // A null payload gives a null result, which is not added to promoCodes but is
                // still posted in PromoCodeResult.
                val result: PromoCode? = repository.validateGiftCertificate(code1, id, holdId)?.let { payload ->
                    val isRewards = payload.type == "RewardsPromoCodeRedemption"
                    if (isRewards) {
                        analytics.trackPageView(Analytics.redeemedRewardsPromoCodeEvent)

                        PromoCode.RewardsPromoCode(payload.code.orEmpty(), payload.value.orEmpty())
                    } else {
                        analytics.trackPageView(Analytics.redeemedGiftCertEvent)

                        PromoCode.GiftCertificatePromoCode(payload.code.orEmpty(), payload.valueInCents)
                    }
                }

                analytics.trackBrowseEvent(Analytics.addGiftCertificateScreen)
                promoCodes.addToSetIfNotNull(result)
                // A new certificate can push the total to zero, so redeemed rewards are trimmed
                // before the result is posted.
                trimRewardsToTotal()
                promoResults.value = Result.PromoCodeResult(result)

                if (result is PromoCode.RewardsPromoCode) {
                    rewardsPromoData.value = result
                }
            } catch (throwable: Throwable) {
                logError("Error submitting gift certificate", throwable)

                promoResults.value = Result.PromoCodeError(throwable)
            }
        }
    }

    /**
     * The in-progress flag blocks repeat submissions. It is cleared here only when the repository
     * returns no response; a success leaves it set.
     */
    fun performCheckout(rewardsOptInChecked: Boolean) {
        if (isCheckoutInProgress) {
            return
        }
        isCheckoutInProgress = true

        // Read before launching, so the request uses the card chosen at the moment of the tap.
        val creditCard = paymentMethod?.creditCard

        viewModelScope.launch {
            try {
                val attributes = if (isGifting) giftAttributes else null
                val selectedPremiumPlan = if (rewardsPresenter.isPremium()) {
                    rewardsPresenter.getPremiumProduct()?.chargifyProductHandle
                } else {
                    null
                }

                var holdId: Int? = null
                var showId: Int? = null

                if (hold != null) {
                    holdId = hold?.id
                }
                if (show != null) {
                    showId = show?.id
                }
                // Builds a one-line summary of the checkout inputs. It is logged through logError
                // wrapped in a Throwable, so it travels the same path as errors.
                val userDoingCheckoutInfo = "User doing checkout: { hold_id: " + holdId +
                    ", show_id: " + showId +
                    ", using_saved_card: " + (creditCard != null) +
                    ", nonce_exists: " + (paymentMethod?.braintreeNonce?.nonce != null) +
                    ", payment_type: " + paymentMethod?.type +
                    ", marketing_opt_in: " + rewardsOptInChecked +
                    ", redeemed_gift_codes: " + promoCodes.map { it.code } +
                    ", is_gifting: " + (attributes != null) +
                    ", reward_amount_applied: " + rewardsPresenter.getRedeemedPoints() +
                    ", selected_premium_plan: " + selectedPremiumPlan

                val checkoutInfo = Throwable(userDoingCheckoutInfo)
                logError(checkoutInfo.message, checkoutInfo)

                val location = FirebaseHelper.InstanceId.getInstanceId()
                val gaAppInstanceId = FirebaseHelper.InstanceId.getAppInstanceId()

                // The Braintree nonce takes precedence; the Stripe nonce is used only when no
                // Braintree nonce exists.
                val checkoutResponse = repository.performCheckout(
                    hold,
                    show,
                    fulfillment,
                    creditCard,
                    paymentMethod?.braintreeNonce?.nonce ?: paymentMethod?.stripeNonce,
                    rewardsOptInChecked,
                    promoCodes.map { it.code },
                    attributes,
                    rewardsPresenter.getRedeemedPoints(),
                    selectedPremiumPlan,
                    location,
                    gaAppInstanceId
                )

                if (checkoutResponse != null) {
                    checkoutResults.value = Result.CheckoutSuccessResult(checkoutResponse)
                } else {
                    checkoutResults.value = Result.CheckoutFailureError(null)
                    isCheckoutInProgress = false
                }
            } catch (throwable: Throwable) {
                logError("Error with checkout", throwable)
                checkoutResults.value = Result.CheckoutFailureError(throwable)
            }
        }
    }

    /**
     * AccountRefreshResult is posted from finally, so observers hear back even when loading fails.
     */
    fun refreshAccountInfo() {
        viewModelScope.launch {
            try {
                loadAccountInfo()
            } catch (throwable: Throwable) {
                logError("Error refreshing account info", throwable)
            } finally {
                generalResults.value = Result.AccountRefreshResult()
            }
        }
    }

    /**
     * Edits the existing fulfillment in place and does nothing to it when none is loaded. The
     * phone is also stored as the formatted phone, an Address is created if missing, and null gift
     * attributes keep the current ones.
     */
    fun updateFulfillmentDetails(
        firstName: String?, lastName: String?,
        phone: String?, phoneCountry: String?,
        streetAddress: String?, extendedAddress: String?,
        locality: String?, region: String?,
        postalCode: String?, giftAttributes: CheckoutGiftAttributesRequest?
    ) {
        fulfillment?.also {
            it.firstName = firstName
            it.lastName = lastName
            it.phone = phone
            it.phoneFormatted = phone
            it.phoneCountry = phoneCountry

            val address = it.address ?: Address()
            address.streetAddress = streetAddress
            address.extendedAddress = extendedAddress
            address.locality = locality
            address.region = region
            address.postalCode = postalCode
            it.address = address
        }

        this.giftAttributes = giftAttributes ?: this.giftAttributes
    }

    /**
     * Builds "humanized: short description" and colors the humanized prefix black in the bold
     * font. For example, a humanized value "Mail" gives spans over characters 0 to 4.
     */
    fun buildFulfillmentLabel(): CharSequence {
        val allText = show?.fulfillmentHumanized +
            ": " + show?.fulfillmentShortDescription
        val boldTextSize = show?.fulfillmentHumanized?.count() ?: 0
        val builder = SpannableStringBuilder(allText)

        if (boldTextSize > 0) {
            val textColor = ForegroundColorSpan(getApplication<Application>().getColor(R.color.colorBlack))
            val typeFace = TypefaceSpanCompat(
                ResourcesCompat.getFont(
                    getApplication(),
                    R.font.gs_bold
                )
            )
            builder.setSpan(textColor, 0, boldTextSize, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            builder.setSpan(typeFace, 0, boldTextSize, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        }

        return builder
    }

    /**
     * Unknown offer ids are ignored. In a restricted inventory a positive quantity clears every
     * other offer in that inventory, so at most one offer there stays selected; setting 0 leaves
     * the others alone.
     */
    fun setOfferQuantity(offerId: Int, quantity: Int) {
        // Update the current offer info with the selected quantity
        offerMap[offerId]?.let { info ->
            info.selectedQuantity = quantity

            // For restricted inventories, reset all quantities for other offers in the same inventory
            if (quantity > 0 && info.inventory?.isRestricted == true) {
                offerMap.asSequence()
                    .map { entry -> entry.value }
                    .filter { otherInfo -> otherInfo.inventory == info.inventory && otherInfo != info }
                    .forEach { otherInfo -> otherInfo.selectedQuantity = 0 }
            }
        }
    }

    /**
     * Once a hold exists, the first call only defers and posts ReactResult(false) so the UI can
     * react. The next call posts true and replaces the hold, and createHold then clears the
     * deferral.
     */
    fun reactAndCreateHold(showId: String?) {
        if (isHoldCreated && !isReactDeferred) {
            isReactDeferred = true
            reactResults.assignValue(Result.ReactResult(false))
        } else {
            reactResults.assignValue(Result.ReactResult(true))
            createHold(showId)
        }
    }

    /**
     * Runs only while offerMap is empty, so repeat calls keep the user's choices. Offers already
     * claimed in the hold start at the claimed quantity.
     */
    fun populateOffers() {
        if (offerMap.isEmpty()) {
            inventories.forEach { inventory ->
                inventory.offersDisplayed?.forEach { offer ->
                    offerMap[offer.id] = OfferInfo().apply {
                        this.offer = offer
                        this.inventory = inventory
                        this.allowedQuantities = offer.allowedQuantities

                        val existingClaim = hold?.claims?.find { it.offerId == offer.id }
                        if (existingClaim != null) {
                            claim = existingClaim
                            selectedQuantity = existingClaim.quantity
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs only while no show is loaded, so after a failure it can run again. The order matters:
     * the account comes first, then an explicit hold or the user's hold for the show, then show,
     * event and inventories, and only then offers.
     */
    fun initCheckout(
        showId: String?, id: Int, holdId: Int,
        holdToken: String?, inventoriesLink: String?
    ) {
        if (show == null) {
            viewModelScope.launch {
                try {
                    if (repository.isLoggedIn) {
                        loadAccountInfo()
                    }

                    if (holdId > 0 || holdToken.isNotNullOrBlank()) {
                        hold = repository.getHold(holdId, holdToken)
                    }

                    if (hold == null) {
                        loadHold(id)
                    }

                    // Inventories are forced from the hold only when the caller gave neither a
                    // show id nor an inventories link.
                    applyHold(showId.isNullOrBlank() && inventoriesLink.isNullOrBlank())
                    loadShow(showId, id)
                    loadEvent()
                    loadInventories(inventoriesLink)

                    // Only a hold of kind "red_velvet" marks a hold as created here. isCardSaved
                    // is set for any hold.
                    isHoldCreated = hold?.kind == "red_velvet"
                    isCardSaved = hold != null

                    populateOffers()

                    generalResults.value = Result.InitCheckoutResult()

                    // Posted after InitCheckoutResult, so observers receive SelectTicketsResult on
                    // cartResults once a hold exists.
                    if (hold != null) {
                        resetCheckout()
                    }
                } catch (throwable: Throwable) {
                    logError("Error initializing checkout", throwable)
                    generalResults.value = Result.InitCheckoutError(throwable)
                }
            }
        }
    }

    /**
     * A linear search that compares offers with equals. It returns null for a null or unknown
     * offer.
     */
    fun findOfferInfo(offer: Offer?): OfferInfo? {
        if (offer == null) {
            return null
        }

        offerMap.values.forEach {
            if (it.offer == offer) {
                return it
            }
        }

        return null
    }

    fun canApplyRewards(): Boolean {
        return rewardsPresenter.canAffordReward(getTotalDue())
    }

    fun getSelectedQuantity(offer: Offer?): Int {
        return offer?.let { offerMap[it.id] }?.selectedQuantity ?: 0
    }

    /**
     * Refuses when one more ticket would exceed the inventory limit, with a missing limit treated
     * as 0. It then needs a larger allowed quantity: with limit 4 and 4 selected it returns false,
     * and with allowed [1, 2, 4] and 2 selected it returns true.
     */
    fun canAddOffer(offer: Offer?): Boolean {
        findOfferInfo(offer)?.apply {
            if ((sumSelectedQuantity(this.inventory) + 1) > (this.inventory?.inventoryLimit ?: 0)) {
                return false
            }
        }

        return nextAllowedQuantity(getSelectedQuantity(offer), offer?.allowedQuantities) != -1
    }

    /**
     * Premium checkout asks whether the subscription permits easy cancel; otherwise any membership
     * counts.
     */
    fun canCancelMembership(): Boolean {
        return if (premiumCheckout) {
            user?.premiumSubscriptionDetails?.productDetails?.permitsEasyCancel == true
        } else {
            user?.hasRedVelvetMembership == true
        }
    }

    fun hasFulfillmentDetails(): Boolean {
        return show?.fulfillmentHumanized.isNotNullOrBlank() && show?.fulfillmentShortDescription.isNotNullOrBlank()
    }

    /**
     * Sends the quantities with the hold token and false, unlike createHold. It leaves
     * isHoldCreated and reactResults untouched and resets checkout on success.
     */
    fun chooseInventoryOffers(holdToken: String?) {
        val quantities = selectedQuantities
        viewModelScope.launch {
            try {
                hold = repository.createHold(quantities, holdToken, false)
                resetCheckout()
            } catch (throwable: Throwable) {
                logError("Error selecting ticket offers", throwable)
                cartResults.value = Result.SelectTicketsError(throwable)
            }
        }
    }

    /**
     * Calculate subtotal for cart.
     * Preserve ServiceFeeCredit itemization and factor CashCredit
     */
    fun calculateSubtotal(resetting: Boolean = false, ignoreHold: Boolean = false): Subtotal {
        // Prices come from the hold's claims unless ignoreHold is set or there are none; otherwise
        // they come from offerMap selections across the loaded inventories. agencyFee fills taxes
        // and supplierFee fills surcharge.
        val subtotal = Subtotal()
        subtotal.setTotal(0.0f)
        val checkoutItems = arrayListOf<CheckoutItem>()
        subtotal.setCheckoutItems(checkoutItems)

        var totalPrice = 0.0f
        var totalFees = 0.0f
        var totalTaxes = 0.0f
        var totalSurcharge = 0.0f

        // Update the total values from the new hold
        val claims = hold?.claims
            if (!ignoreHold && claims?.isNotEmpty() == true) {
                if (hold?.claims != null) {
                    for (claim in hold?.claims!!) {
                        val count = claim.quantity
                        if (count > 0) {
                            for (i in 0 until count) {
                                val item = CheckoutItem()
                                item.setOurPrice(claim.ourPrice?.toFloat() ?: 0f)
                                item.setFees(claim.serviceFee?.toFloat() ?: 0f)
                                item.setTaxes(claim.agencyFee?.toFloat() ?: 0f)
                                item.setSurcharge(claim.supplierFee?.toFloat() ?: 0f)
                                item.setName(claim.name)
                                item.setQuantity(count)
                                checkoutItems.add(item)
                            }
                        }

                        // Each claim adds its quantity times each of its four amounts to the
                        // running totals.
                        totalPrice += count * (claim.ourPrice?.toFloat() ?: 0f)
                        totalFees += count * (claim.serviceFee?.toFloat() ?: 0f)
                        totalTaxes += count * (claim.agencyFee?.toFloat() ?: 0f)
                        totalSurcharge += count * (claim.supplierFee?.toFloat() ?: 0f)
                    }
                }

                hold?.inventories?.firstOrNull()?.offersDisplayed?.firstOrNull()?.supplierFeeLabel
            } else {
                for (inventory in inventories) {
                    val offers = inventory.offersDisplayed
                    for (offer in offers) {
                        // Only offers present in offerMap with a positive selection contribute.
                        if (offerMap.containsKey(offer.id)) {
                            offerMap[offer.id]?.selectedQuantity?.also {
                                val total = it
                                if (total > 0) {
                                    for (i in 0 until total) {
                                        val item = CheckoutItem()
                                        item.setOurPrice(offer.ourPrice?.toFloat() ?: 0f)
                                        item.setFees(offer.serviceFee?.toFloat() ?: 0f)
                                        item.setTaxes(offer.agencyFee?.toFloat() ?: 0f)
                                        item.setSurcharge(offer.supplierFee?.toFloat() ?: 0f)
                                        item.setLabel(offer.supplierFeeLabel)
                                        item.setName(offer.timeAndName)
                                        item.setQuantity(total)
                                        checkoutItems.add(item)
                                    }
                                    totalPrice += total * (offer.ourPrice?.toFloat() ?: 0f)
                                    totalFees += total * (offer.serviceFee?.toFloat() ?: 0f)
                                    totalTaxes += total * (offer.agencyFee?.toFloat() ?: 0f)
                                    totalSurcharge += total * (offer.supplierFee?.toFloat() ?: 0f)

                                    offer.supplierFeeLabel
                                }
                            }
                        }
                    }
                }
            }

            // Make sure user info is available for credit calculations
            val currentUser = user

            // The gross total is the sum of price, fees, taxes and surcharge, before any credit.
            subtotal.setTotal(subtotal.getTotal() + (totalPrice + totalFees + totalTaxes + totalSurcharge))

        // With resetting set, credits are not applied and the gross total is returned.
        if (!resetting) {
            val creditServiceFee2 = currentUser?.serviceFeeCredit?.toFloat() ?: 0f
            val creditCash = currentUser?.credit?.toFloat() ?: 0f

            // Service-fee credit can offset fees only. Cash credit then covers up to whatever
            // remains across all four parts. Price 40, fees 6, service credit 10 and cash 20 use 6
            // and 20, leaving 46 - 26 = 20.
            subtotal.setUsedServiceCredit(minOf(totalFees, creditServiceFee2))
            totalFees -= subtotal.getUsedServiceCredit()
            subtotal.setUsedCashCredit(subtotal.getUsedCashCredit() + minOf(totalPrice + totalTaxes + totalFees + totalSurcharge, creditCash))
            subtotal.setTotal(subtotal.getTotal() - (subtotal.getUsedServiceCredit() + subtotal.getUsedCashCredit()))
        }

        return subtotal
    }

    /**
     * True when any offer has a non-zero quantity, including one preloaded from a hold claim.
     */
    fun anyOfferSelected(): Boolean {
        return offerMap.entries.any { (_, offerInfo) -> offerInfo.selectedQuantity != 0 }
    }

    /**
     * Each outcome is a class posted on one of the LiveData channels. Error variants carry a
     * nullable Throwable, and CheckoutFailureError uses null when the repository returns no
     * response.
     */
    sealed class Result {
        class InitCheckoutResult : Result()
        class InitCheckoutError(val error: Throwable?) : Result()
        class AccountRefreshResult : Result()
        class ReactResult(val reacted: Boolean) : Result()
        class SelectTicketsResult : Result()
        class SelectTicketsError(val error: Throwable?) : Result()
        class HoldDeletionResult : Result()
        class HoldDeletionError(val error: Throwable?) : Result()
        class HoldCreationResult : Result()
        class HoldCreationError(val error: Throwable?) : Result()
        class CheckoutSuccessResult(val checkoutResponse: CheckoutResponse) : Result()
        class CheckoutFailureError(val error: Throwable?) : Result()
        class PromoCodeResult(code: PromoCode?) : Result()
        class PromoCodeError(val error: Throwable?) : Result()
        // Older CheckoutActivity: the Braintree client token arrived (PaymentMethodsViewModel)
        class BraintreeTokenResult : Result()
    }
}
