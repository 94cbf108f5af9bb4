/*
 * Runs ticket checkout in one activity. It reads the show, event, hold and inventory identifiers
 * from the starting intent or a deep link and passes them to CheckoutViewModel. Each checkout and
 * general result then arrives in onChanged, and the activity swaps the fragment in the container
 * to match the current step. Braintree payments go through a fragment built from the token held in
 * PaymentMethodsViewModel; the nonce, cancel and error callbacks come back here to fill
 * fulfillment details, set the payment method and open the review step. The isLoading and
 * isPurchasing flags drive the progress indicator and the review buttons and survive recreation
 * through saveState, while the view model's offer map is kept in the Bundle.
 */
package com.garlenex.ui.checkout

import android.app.Activity
import androidx.activity.viewModels
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.appcompat.widget.AppCompatTextView
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.braintreepayments.api.BraintreeFragment
import com.braintreepayments.api.exceptions.ErrorWithResponse
import com.braintreepayments.api.interfaces.BraintreeCancelListener
import com.braintreepayments.api.interfaces.BraintreeErrorListener
import com.braintreepayments.api.interfaces.ConfigurationListener
import com.braintreepayments.api.interfaces.PaymentMethodNonceCreatedListener
import com.braintreepayments.api.models.CardNonce
import com.braintreepayments.api.models.Configuration
import com.braintreepayments.api.models.GooglePaymentCardNonce
import com.braintreepayments.api.models.PayPalAccountNonce
import com.braintreepayments.api.models.PaymentMethodNonce
import com.garlenex.R
import com.garlenex.analytics
import com.garlenex.app
import com.garlenex.helper.BraintreeHelper
import com.garlenex.helper.DeepLinkHelper
import com.garlenex.model.checkout.FulfillmentType
import com.garlenex.model.data.OfferInfo
import com.garlenex.model.rest.bean.Address
import com.garlenex.model.rest.bean.Event
import com.garlenex.model.rest.bean.Fulfillment
import com.garlenex.model.rest.bean.Show
import com.garlenex.repository
import com.garlenex.ui.GoldstarBaseActivity
import com.garlenex.ui.checkout.CheckoutViewModel.Result
import com.garlenex.ui.login.LoginActivity
import com.garlenex.ui.paymentmethods.PaymentMethod
import com.garlenex.ui.paymentmethods.PaymentMethodsBottomSheetFragment
import com.garlenex.ui.paymentmethods.PaymentMethodsViewModel
import com.garlenex.ui.paymentmethods.PaymentMethodsViewModelFactory
import com.garlenex.ui.redvelvet.RedVelvetActivity
import com.garlenex.ui.redvelvet.RedVelvetSelection
import com.garlenex.util.LogUtil
import com.garlenex.util.PhoneFormatUtil
import com.garlenex.util.clearBackStack
import com.garlenex.util.dpToPx
import com.garlenex.util.getTintedDrawable
import com.garlenex.util.isNotNullOrBlank
import com.garlenex.util.loadImage
import com.garlenex.util.setHtmlText
import com.garlenex.util.showAlert
import com.garlenex.util.showErrorAlert
import java.io.Serializable

/**
 * [CheckoutActivity] hosts the flow for selecting and purchasing tickets for an event. It observes
 * results from the [CheckoutViewModel] and shows the fragment that belongs to the current checkout step.
 *
 * Use [CheckoutActivity.Builder] to create the intent that starts [CheckoutActivity].
 */
class CheckoutActivity : GoldstarBaseActivity(R.layout.activity_checkout), Observer<Result?>, BraintreeCancelListener,
        BraintreeErrorListener, ConfigurationListener, PaymentMethodNonceCreatedListener,
        PaymentMethodsBottomSheetFragment.OnPaymentMethodSelectedListener {

    /**
     * Builder writes these intent extra keys and onCreate reads them back. The two request codes
     * let a returning activity result be matched to its request; only loginRequestCode is checked
     * in onActivityResult here.
     */
    companion object {
        val showHrefKey = "showHref"
        val inventoriesKey = "inventories"
        val seatingGroupLeaderSlugKey = "seatingGroupLeaderSlug"
        val seatingGroupInventoriesSlugKey = "seatingGroupInventoriesSlug"
        val holdIdKey = "holdId"
        val eventKey = "event"
        val showKey = "show"
        val paymentMethodKey = "paymentMethod"
        val compsOnlyKey = "compsOnly"
        val offerIdKey = "offerId"
        val redVelvetKey = "redVelvet"
        val redVelvetRequestCode = 7
        val loginRequestCode = 1492
    }

    /**
     * offerMapKey is used in the Bundle from onSaveInstanceState. The other two keys go into the
     * map handled by saveState and restoreState.
     */
    private val offerMapKey = "offerMap"
    private val isLoadingKey = "isLoading"
    private val isPurchasingKey = "isPurchasing"

    /**
     * Assigned first thing in onCreate. recordSiftPageView checks isInitialized because it can be
     * reached before that assignment.
     */
    private lateinit var viewModel: CheckoutViewModel

    /** Holds the Braintree client token (as in CheckoutParentFragment), scoped to this activity. */
    private val paymentMethodsViewModel: PaymentMethodsViewModel by viewModels { PaymentMethodsViewModelFactory(repository, app) }

    /** Whether the loading indicator is shown */
    var isLoading: Boolean = false
        set(value) {
            // Every write refreshes the progress indicator. Setting it to false also clears
            // isPurchasing, whose setter then refreshes the review buttons, so one assignment can
            // trigger both refreshes.
            field = value
            refreshLoadingState()
            if (!value) {
                isPurchasing = false
            }
        }

    /** Indicates whether placing an order has started in the review purchase */
    var isPurchasing: Boolean = false
        set(value) {
            // This only reaches ReviewPurchaseFragment when it is the fragment currently in the
            // container; on any other step the write has no visible effect.
            field = value
            refreshReviewFragment()
        }

    /**
     * A missing key, or a value that is not a Boolean, keeps the current value through as? and ?:.
     * The order matters: isLoading is restored first because setting it to false clears
     * isPurchasing, and restoring isPurchasing afterwards keeps a saved true.
     */
    override fun restoreState(map: Map<String, Any?>) {
        super.restoreState(map)
        try {
            isLoading = map[isLoadingKey] as? Boolean ?: isLoading
            isPurchasing = map[isPurchasingKey] as? Boolean ?: isPurchasing
        } catch (e: Exception) {
            LogUtil.error(TAG, "Error restoring instance state", e)
        }
    }

    /**
     * Adds both flags to the base class's map so restoreState can read them back under the same
     * keys.
     */
    override fun saveState(): MutableMap<String, Any?> {
        return super.saveState().apply {
            put(isLoadingKey, isLoading)
            put(isPurchasingKey, isPurchasing)
        }
    }

    /** Braintree fragment for the current client token. */
    private val braintreeFragment: BraintreeFragment
        get() {
            // A new fragment is built on every read from whatever token value is current. Callers
            // that need a token either check braintreeToken.value first or read this inside a try,
            // as onChanged does for BraintreeTokenResult.
            return BraintreeHelper.createFragment(this, paymentMethodsViewModel.braintreeToken.value)
        }

    /**
     * Filled in onCreate: showHref comes from the extra or from a non-hold deep link, and deepLink
     * is set only for hold links, so at most one of the two comes from the deep link.
     */
    private var showHref: String? = null
    private var deepLink: String? = null

    private var seatingGroupInventoriesSlug: String? = null
    private var seatingGroupLeaderSlug: String? = null
    private var inventories: String? = null
    private var show: Show? = null
    private var event: Event? = null
    private var compsOnly = false
    private var offerId = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The provider is scoped to this activity, so a view model that survives a configuration
        // change keeps its own offers. The saved map is copied in only when the bundle exists and
        // the map is empty, which is the case when the view model itself was created again.
        viewModel = ViewModelProvider(this, CheckoutViewModelFactory(application, repository, analytics, false)).get(CheckoutViewModel::class.java).apply {
            if (savedInstanceState != null && offerMap.isEmpty()) {
                // Restore the cached offers saved in onSaveInstanceState
                (savedInstanceState.getSerializable(offerMapKey) as? Map<Int, OfferInfo>?)?.let {
                    offerMap.putAll(it)
                }
            }
        }

        // Shows the toolbar with the up arrow; a press on the up arrow falls through to the base
        // handling in onOptionsItemSelected.
        setSupportActionBar(getToolbar())
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // When the activity is shown as a dialog, a touch outside its window does not close it.
        setFinishOnTouchOutside(false)

        // A hold link is kept whole in deepLink. Any other link has everything from the first
        // "/checkout" to the end removed to give the show href, so a path ending in
        // /checkout/review loses both segments.
        if (isFromDeepLink()) {
            val dataStr = intent.dataString
            if (DeepLinkHelper.isHoldLink(dataStr)) {
                deepLink = dataStr
            } else {
                showHref = dataStr?.let { Regex("/checkout.*").replace(it, "") }
            }
        } else {
            showHref = intent.getStringExtra(showHrefKey)
        }
        seatingGroupInventoriesSlug = intent.getStringExtra(seatingGroupInventoriesSlugKey)
        inventories = intent.getStringExtra(inventoriesKey)
        show = intent.getParcelableExtra(showKey)
        event = intent.getParcelableExtra(eventKey)

        compsOnly = intent.getBooleanExtra(compsOnlyKey, false)
        offerId = intent.getIntExtra(offerIdKey, 0)
        seatingGroupLeaderSlug = intent.getStringExtra(seatingGroupLeaderSlugKey)

        (supportFragmentManager.findFragmentByTag(PaymentMethodsBottomSheetFragment::class.java.simpleName)
                as? PaymentMethodsBottomSheetFragment)?.listener = this

        // A fresh start always shows loading; after recreation, loading is shown only if the view
        // model reports a checkout in progress. initCheckoutFlow then sets isLoading again from
        // whether the show is loaded.
        if (savedInstanceState != null) {
            if (viewModel.isCheckoutInProgress) {
                isLoading = true
            }
        } else {
            isLoading = true
        }

        initCheckoutFlow()
    }

    /**
     * Re-applies the indicator so it matches isLoading when the activity returns to the
     * foreground.
     */
    override fun onResume() {
        super.onResume()
        refreshLoadingState()
    }

    /**
     * The offers saved here are read back in onCreate only when the recreated view model starts
     * with an empty map.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Store the cached offers so they can be restored in onCreate
        outState.putSerializable(offerMapKey, viewModel.offerMap as Serializable)
    }

    /**
     * While the view model reports a checkout in progress, the indicator stays visible even after
     * isLoading becomes false.
     */
    override fun hideProgress() {
        if (!viewModel.isCheckoutInProgress) {
            super.hideProgress()
        }
    }

    /**
     * This local showHref is the seating group slug, or the inventories string when there is no
     * slug, and goes in the last argument. The field of the same name is passed as this.showHref.
     */
    private fun initCheckoutFlow() {
        val showHref = seatingGroupInventoriesSlug ?: inventories
        // Loading stays on until the view model holds a show.
        isLoading = viewModel.show == null

        // The built view model loads the show (by the intent's show id or href), its event, the hold
        // (the deep link when it is a hold link) and the inventories; it has no comps-only mode,
        // so compsOnly and offerId go nowhere. The Braintree token is PaymentMethodsViewModel's.
        viewModel.initCheckout(this.showHref, show?.id ?: 0,
                intent.getIntExtra(holdIdKey, 0), deepLink, showHref)
        // Each token change is routed through onChanged as a BraintreeTokenResult, where building
        // the fragment tests the token. Like the two observers below, it is bound to this
        // activity's lifecycle.
        paymentMethodsViewModel.braintreeToken.observe(this) { onChanged(Result.BraintreeTokenResult()) }
        // Both result streams feed the same onChanged, because the activity itself is the
        // Observer<Result?>.
        viewModel.checkoutResults.observe(this, this)
        viewModel.generalResults.observe(this, this)

        // On first creation the ticket selection step is added without a tag or back stack entry.
        // On recreation, if a later step is on screen while still loading, the back stack is
        // cleared and the flow restarts at ticket selection.
        if (supportFragmentManager.findFragmentById(R.id.container) == null) {
            supportFragmentManager.beginTransaction()
                    .add(R.id.container, SelectTicketsFragment.newInstance(seatingGroupLeaderSlug))
                    .commit()
        } else if (supportFragmentManager.findFragmentById(R.id.container) as? SelectTicketsFragment == null &&
                isLoading) {
            supportFragmentManager?.clearBackStack()
            supportFragmentManager.beginTransaction()
                    .replace(R.id.container, SelectTicketsFragment.newInstance(seatingGroupLeaderSlug))
                    .commit()
        }
    }

    /**
     * Maps the isLoading flag onto the base activity's progress calls; hideProgress can still keep
     * the indicator during checkout.
     */
    fun refreshLoadingState() {
        if (isLoading) {
            showProgress()
        } else {
            hideProgress()
        }
    }

    /**
     * The safe cast makes this a no-op unless ReviewPurchaseFragment is the fragment currently in
     * the container.
     */
    private fun refreshReviewFragment() {
        (supportFragmentManager.findFragmentById(R.id.container) as? ReviewPurchaseFragment)?.updateButtons()
    }

    /**
     * Classes are compared by simple name, so asking again for the step already on screen adds
     * nothing. Otherwise the fragment replaces the current one under a tag equal to its simple
     * name and is put on the back stack, so back returns to the previous step.
     */
    private fun showFragment(fragment: Fragment) {
        (supportFragmentManager.findFragmentById(R.id.container) as? Fragment)?.let {
            if (it.javaClass.simpleName.equals(fragment.javaClass.simpleName)) {
                return
            }
        }

        supportFragmentManager
                .beginTransaction()
                .replace(R.id.container, fragment, fragment.javaClass.simpleName)
                .addToBackStack(null)
                .commit()
    }

    /**
     * Back is ignored while the view model is checking out or an order is being placed; otherwise
     * the indicator is refreshed first.
     */
    override fun onBackPressed() {
        // Prevent back press if purchase state is being handled
        if (viewModel.isCheckoutInProgress || isPurchasing) {
            return
        }

        refreshLoadingState()
        super.onBackPressed()
    }

    /**
     * Every exit that goes through finish drops the locally held cards.
     */
    override fun finish() {
        super.finish()
        // Clear cards once out of checkout
        CreditCardUtil.getInstance().clearCards()
    }

    /**
     * The BraintreeTokenResult branch reads braintreeFragment only so that creating it with the
     * new token runs. A failure is logged, set as an analytics property, tracked and shown with
     * the checkout load error message.
     */
    override fun onChanged(result: Result?) {
        when (result) {
            is Result.BraintreeTokenResult -> {
                try {
                    this.braintreeFragment
                } catch (e: Exception) {
                    LogUtil.error(TAG, "There was an issue with our Braintree auth string", e)
                    analytics.setProperty("braintree", e.localizedMessage)
                    analytics.trackException(e)
                    showErrorAlert(e, getString(R.string.unable_to_load_event_checkout), true)
                }
            }
            is Result.InitCheckoutResult -> {
                // A completed load records the page view and then clears loading, which also
                // clears isPurchasing.
                refreshLoadingState()
                recordSiftPageView()
                isLoading = false
            }
            is Result.InitCheckoutError -> {
                analytics.trackException(result.error)
                showErrorAlert(result.error, getString(R.string.unable_to_load_event_checkout), true)
            }
            is Result.ReactResult -> {
                // The indicator follows the result's reacted flag.
                isLoading = result.reacted
                refreshLoadingState()
            }
            is Result.AccountRefreshResult -> {
                // This runs after a login refresh: loading is cleared and ticket selection
                // continues. The InitCheckoutResult posted afterwards comes back into this method
                // through the observer, so the page view is recorded again.
                isLoading = false
                (getCurrentFragment() as? SelectTicketsFragment)?.continueToCheckout()
                viewModel.generalResults.value = Result.InitCheckoutResult()
            }
            else -> refreshLoadingState()
        }
    }

    /**
     * Adds the checkout menu, whose help item is tinted in onPrepareOptionsMenu.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.fragment_checkout_menu, menu)
        return super.onCreateOptionsMenu(menu)
    }

    /**
     * The help icon is tinted white each time the menu is prepared.
     */
    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        menu?.findItem(R.id.fragment_checkout_menu_faq)?.icon = getTintedDrawable(R.drawable.ic_action_help, Color.WHITE)
        return super.onPrepareOptionsMenu(menu)
    }

    /**
     * Nothing is opened while checkout is in progress or no user is loaded; the item then just
     * falls through to the base handling. The same holds for the help item when the show is
     * missing or a purchase has started.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (viewModel.isCheckoutInProgress || viewModel.user == null) {
            return super.onOptionsItemSelected(item)
        }

        if (item.itemId == R.id.fragment_checkout_menu_faq) {
            if (viewModel.show == null) {
                return super.onOptionsItemSelected(item)
            }
            if (isPurchasing) {
                return super.onOptionsItemSelected(item)
            }

            // Open the checkout FAQ for the seating style of the first inventory
            val seatingStyle: CheckoutFAQActivity.SeatingStyle = when (viewModel.inventories.firstOrNull()?.seatingStyle) {
                "assigned_on_arrival" -> CheckoutFAQActivity.SeatingStyle.ON_ARRIVAL
                "standing_room_only" -> CheckoutFAQActivity.SeatingStyle.STANDING_ROOM_ONLY
                "assigned_in_advance" -> CheckoutFAQActivity.SeatingStyle.ASSIGNED_IN_ADVANCE
                "general_admission" -> CheckoutFAQActivity.SeatingStyle.GENERAL_ADMISSION
                "not_applicable" -> CheckoutFAQActivity.SeatingStyle.NOT_APPLICABLE
                else -> CheckoutFAQActivity.SeatingStyle.UNKNOWN
            }

            // The FAQ seating style comes from the first inventory only, so an empty inventory
            // list or an unlisted value gives UNKNOWN. A null on either membership check counts as
            // false.
            val faqIntent = CheckoutFAQActivity.Builder(this)
                    .withSeatingStyle(seatingStyle)
            // Red Velvet seating is shown only if the show supports it and the user is a member
            if (viewModel.show?.redVelvetPrioritySeating == true && viewModel.user?.hasRedVelvetMembership == true) {
                faqIntent.withRedVelvetSeating()
            }
            startActivity(faqIntent.build())
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Clearing loading here also clears isPurchasing before the begin step is shown.
     */
    fun showBeginCheckout() {
        isLoading = false
        showFragment(BeginCheckoutFragment())
    }

    fun showPaymentMethods() {
        // The built sheet loads its own methods (and token); like CheckoutParentFragment it is given
        // the show, whether Google Pay can be used and the hold's Stripe account. A membership
        // selection shows the saved methods, not those of a show.
        val bottomSheetFragment = if (viewModel.redVelvetSelection != RedVelvetSelection.NONE) {
            PaymentMethodsBottomSheetFragment.newInstance(0, viewModel.loadingData.value, viewModel.hold?.stripeAccount)
        } else {
            PaymentMethodsBottomSheetFragment.newInstance(viewModel.show?.id
                    ?: 0, viewModel.loadingData.value, viewModel.hold?.stripeAccount)
        }

        // The listener is set before the sheet is shown; a sheet recreated later gets it back in
        // onCreate.
        bottomSheetFragment.listener = this
        bottomSheetFragment.show(supportFragmentManager, bottomSheetFragment.javaClass.simpleName)
    }

    /**
     * If review is already on screen its views are rebound in place, because showFragment would
     * skip a fragment of the same class.
     */
    fun showReviewPurchase() {
        isLoading = false
        if (getCurrentFragment() is ReviewPurchaseFragment) {
            (getCurrentFragment() as ReviewPurchaseFragment).bindViews()
        } else {
            showFragment(ReviewPurchaseFragment())
        }

    }

    /**
     * The login branch checks the repository's logged-in state rather than resultCode. The
     * refreshed account comes back as AccountRefreshResult in onChanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == loginRequestCode && repository.isLoggedIn) {
            // User is logged in
            isLoading = true
            viewModel.refreshAccountInfo()
        }

        // A result other than OK for any request code clears the checkout flag and loading.
        if (resultCode != Activity.RESULT_OK) {
            resetPurchaseState()
        }

        // The Google Pay error code is read only when the extra is present, so the -1 default is
        // not reached here.
        data?.let {
            if (it.hasExtra("com.google.android.gms.wallet.EXTRA_ERROR_CODE")) {
                val errorCode = data.getIntExtra("com.google.android.gms.wallet.EXTRA_ERROR_CODE", -1)
                showGooglePayError(errorCode)
            }
        }
    }

    /**
     * A null selection picks COMP when the subtotal is exactly 0.0f and NONE otherwise; a null
     * subtotal compares unequal to 0.0f and gives NONE.
     */
    override fun onPaymentMethodSelected(method: PaymentMethod?) {
        if (method != null) {
            viewModel.paymentMethod = method
            showReviewPurchase()
        } else {
            if (viewModel.subtotal?.getTotal() == 0.0f) {
                viewModel.paymentMethod = PaymentMethod(PaymentMethod.Type.COMP)
            } else {
                viewModel.paymentMethod = PaymentMethod(PaymentMethod.Type.NONE)
            }
        }
    }

    // The built sheet's second callback: a stored card chosen before is gone with the list (as
    // CheckoutParentFragment does), and a review on screen shows it
    override fun onPaymentMethodsEmpty() {
        // Only the two stored card types are cleared; Google Pay, PayPal and comp selections are
        // kept.
        if (viewModel.paymentMethod?.type == PaymentMethod.Type.CREDIT_CARD_BRAINTREE ||
                viewModel.paymentMethod?.type == PaymentMethod.Type.CREDIT_CARD_STRIPE) {
            viewModel.paymentMethod = null
        }
        (getCurrentFragment() as? ReviewPurchaseFragment)?.bindViews()
    }

    /**
     * A cancelled Braintree request only logs the code and clears loading, which also clears
     * isPurchasing.
     */
    override fun onCancel(i: Int) {
        // Hide loader
        LogUtil.debug(TAG, "Braintree canceled: $i")
        isLoading = false
    }

    /**
     * Only an ErrorWithResponse that formats to a non-blank message gets that message as its
     * alert; every other case gets the fixed text. Either way the raw message is logged and
     * tracked afterwards, overwriting the friendly text in the "braintree" property.
     */
    override fun onError(e: Exception?) {
        // Let users know errors that are associated with their input and can be
        // translated into friendly messages.
        if (e is ErrorWithResponse) {
            val errMsg = BraintreeHelper.formatErrorResponse(e)
            if (errMsg.isNotNullOrBlank()) {
                analytics.setProperty("braintree", errMsg)
                showAlert(errMsg)
            } else {
                showErrorAlert(e, "Fatal checkout error, please contact customer support for help on this issue.")
            }
        } else {
            showErrorAlert(e, "Fatal checkout error, please contact customer support for help on this issue.")
        }

        LogUtil.error(TAG, "Braintree error: ${e?.message}", e)
        analytics.setProperty("braintree", e?.message)
        analytics.trackException(e)
        isLoading = false
    }

    /**
     * The fetched configuration is only logged.
     */
    override fun onConfigurationFetched(configuration: Configuration?) {
        LogUtil.debug(TAG, "Braintree config fetched: $configuration")
    }

    /**
     * Google Pay and PayPal nonces fill in the fulfillment, set the payment method and open
     * review. A card nonce is attached to the current payment method and asks the review screen to
     * save the purchase agreement. Any other nonce type is ignored.
     */
    override fun onPaymentMethodNonceCreated(nonce: PaymentMethodNonce?) {
        LogUtil.debug(TAG, "Braintree payment method nonce created")

        if (nonce is GooglePaymentCardNonce) {
            // Fill out missing fulfillment details, if available
            viewModel.fulfillment = viewModel.fulfillment ?: Fulfillment()
            (nonce.shippingAddress ?: nonce.billingAddress)?.let { userAddress ->
                // Replace "full name" with first/last name
                var firstName: String? = null
                // The recipient name is split on single spaces: "Ann Lee Smith" gives "Ann" and
                // "Smith" with the middle part dropped, and a single word becomes both first and
                // last name.
                var lastName: String? = null
                userAddress.recipientName?.split(" ")?.let {
                    firstName = it.first()
                    lastName = it.last()
                }

                viewModel.fulfillment?.apply {
                    // Wallet values replace the stored ones only when present; a missing name or
                    // phone keeps what the fulfillment already had.
                    this.firstName = firstName ?: this.firstName
                    this.lastName = lastName ?: this.lastName
                    // The wallet phone number is formatted with the default country's ISO code
                    // before it is stored.
                    this.phone = userAddress.phoneNumber?.let { PhoneFormatUtil.formatNumber(it, PhoneFormatUtil.findDefaultCountryCode()?.isoCode).toString() } ?: this.phone
                    // The fulfillment's address is replaced by a new Address built from the
                    // wallet's fields.
                    address = Address().apply {
                        streetAddress = userAddress.streetAddress ?: this.streetAddress
                        extendedAddress = userAddress.extendedAddress ?: this.extendedAddress
                        locality = userAddress.locality ?: this.locality
                        region = userAddress.region ?: this.region
                        postalCode = userAddress.postalCode ?: this.postalCode
                    }
                }
            }

            viewModel.paymentMethod = PaymentMethod(PaymentMethod.Type.GOOGLE_PAY, braintreeNonce = nonce)
            this.showReviewPurchase()
        } else if (nonce is PayPalAccountNonce) {
            // Fill out missing fulfillment details, if available
            viewModel.fulfillment = viewModel.fulfillment ?: Fulfillment()
            (nonce.shippingAddress ?: nonce.billingAddress)?.let {
                viewModel.fulfillment?.apply {
                    // PayPal names and phone are used only when non-blank; the address comes from
                    // the shipping address, or the billing address when there is none.
                    this.firstName = if (nonce.firstName.isNotNullOrBlank()) nonce.firstName else this.firstName
                    this.lastName = if (nonce.lastName.isNotNullOrBlank()) nonce.lastName else this.lastName
                    this.phone = if (nonce.phone.isNotNullOrBlank()) nonce.phone else this.phone
                    this.address = Address().apply {
                        streetAddress = it.streetAddress
                        extendedAddress = it.extendedAddress
                        locality = it.locality
                        region = it.region
                        postalCode = it.postalCode
                    }
                }
            }

            viewModel.paymentMethod = PaymentMethod(PaymentMethod.Type.PAYPAL, braintreeNonce = nonce)
            this.showReviewPurchase()
        } else if (nonce is CardNonce) {
            // The nonce goes on the method chosen earlier; no new PaymentMethod is created for
            // cards.
            viewModel.paymentMethod?.braintreeNonce = nonce
            (getCurrentFragment() as? ReviewPurchaseFragment?)?.savePurchaseAgreement()
        }
    }

    /**
     * Codes without a listed message, such as 410, get the generic text. The message is shown,
     * logged, and stored with its code as the "google_pay" property.
     */
    private fun showGooglePayError(i: Int) {
        val err = when (i) {
            402 -> "Google Pay Unavailable\n\nGoogle Pay is temporarily offline for all requests."
            404 -> "Invalid Parameters\n\nPayment request has missing or invalid parameters."
            405 -> "Merchant Account Error\n\nThere is a problem with checkout on our end. Please contact customer support for more info."
            409 -> "Buyer Account Error\n\nThere were problems with your Google Pay account (e.g. closed account, unsupported country, etc.)"
            411 -> "Authentication Failure\n\nThere was a failure in authenicating your Google account used for Google Pay."
            412 -> "Unsupported API Version\n\nThe server API version of the request is no longer supported."
            else -> "Unknown Google Pay error. Contact customer support for more help on this issue."
        }

        showAlert(err)
        LogUtil.error(TAG, err)
        analytics.setProperty("google_pay", "Error $i: $err")
    }

    /**
     * The checkout flag must be cleared first: the isLoading setter calls hideProgress, which
     * keeps the indicator while checkout is still marked in progress.
     */
    private fun resetPurchaseState() {
        viewModel.isCheckoutInProgress = false
        isLoading = false
    }

    /**
     * Each view is filled only when it is still empty, so repeated calls from the steps do not
     * overwrite it, and null views are skipped. The venue line reads as name - locality, region.
     */
    fun bindEventHeader(eventImg: ImageView?, eventName: TextView?, eventVenue: TextView?, eventShowTime: TextView?,
                        priorityStartInfo: TextView?, venueMap: View?, deductShipping: Boolean) {
        if (eventImg?.drawable == null && eventImg != null) {
            eventImg.loadImage(viewModel.event?.imageUrl)
        }

        if (eventName?.text.isNullOrBlank()) {
            eventName?.setHtmlText(viewModel.eventTitle)
        }

        if (eventVenue?.text.isNullOrBlank()) {
            if (viewModel.event?.venue?.address != null) {
                eventVenue?.visibility = View.VISIBLE
                eventVenue?.text = "${viewModel.event?.venue?.name} - " +
                        "${viewModel.event?.venue?.address?.locality}, " +
                        "${viewModel.event?.venue?.address?.region}"
            } else {
                eventVenue?.visibility = View.GONE
            }
        }

        if (eventShowTime?.text.isNullOrBlank()) {
            viewModel.showDateAndTime.let {
                if (it.isNotNullOrBlank()) {
                    eventShowTime?.visibility = View.VISIBLE
                    eventShowTime?.text = it
                } else {
                    eventShowTime?.visibility = View.GONE
                }
            }
        }

        if (priorityStartInfo?.text.isNullOrBlank()) {
            if (viewModel.releaseTimeText.isNotNullOrBlank()) {
                viewModel.releaseTimeText.let {
                    if (it.isNotNullOrBlank()) {
                        priorityStartInfo?.visibility = View.VISIBLE
                        priorityStartInfo?.setHtmlText(it)
                    } else {
                        priorityStartInfo?.visibility = View.GONE
                    }
                }
            } else {
                priorityStartInfo?.visibility = View.GONE
            }
        }

        // The seating chart is offered only when deductShipping is true and the event has a
        // non-blank chart link; tapping it opens SeatingChartActivity with that image.
        if (deductShipping) {
            val venueImg = viewModel.event?.venueSeatingChartLink
            if (venueImg.isNotNullOrBlank()) {
                venueMap?.visibility = View.VISIBLE
                venueMap?.setOnClickListener {
                    startActivity(SeatingChartActivity.Builder(this)
                            .withImageUrl(venueImg)
                            .build())
                }
            } else {
                venueMap?.visibility = View.GONE
            }
        } else {
            venueMap?.visibility = View.GONE
        }
    }

    /** Adds a row to [linearLayout] with [labelText] at the start and [detailText] at the end. */
    fun addDetailRow(linearLayout: ViewGroup?, labelText: String?, detailText: String?) {
        // 16dp is used as side and bottom padding; the label's end margin is half of that, 8dp.
        val sidePadding = dpToPx(16)

        val layout = RelativeLayout(this)
        layout.setPadding(sidePadding, 0, sidePadding, sidePadding)
        // The detail view gets this generated id so the label can be laid out START_OF it; a long
        // label then wraps before the detail instead of running under it.
        val viewId = View.generateViewId()

        val labelViewStart = AppCompatTextView(this).apply {
            text = labelText
            setTextColor(Color.parseColor("#333333"))
            textSize = 16f
            layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                addRule(RelativeLayout.ALIGN_PARENT_START)
                addRule(RelativeLayout.START_OF, viewId)
                marginEnd = sidePadding / 2

            }
        }

        layout.addView(labelViewStart)

        AppCompatTextView(this).apply {
            text = detailText
            setTextColor(Color.parseColor("#333333"))
            textSize = 16f
            id = viewId
            layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                addRule(RelativeLayout.ALIGN_PARENT_END)
            }
        }.let {
            layout.addView(it)
        }

        linearLayout?.addView(layout)
    }

    /**
     * Started from the fragment, so the result goes to that fragment, with request code
     * redVelvetRequestCode. The current selection is sent along as the starting choice.
     */
    fun startRedVelvet(fragment: androidx.fragment.app.Fragment) {
        val intent = RedVelvetActivity.Builder(this).fromCheckout()
        fragment.startActivityForResult(intent.withSelection(viewModel.redVelvetSelection).build(),
                redVelvetRequestCode)
    }

    /**
     * A missing or wrongly typed extra resets the selection to NONE.
     */
    fun handleRedVelvetResult(data: Intent?) {
        viewModel.redVelvetSelection = data?.getSerializableExtra(redVelvetKey) as? RedVelvetSelection
                ?: RedVelvetSelection.NONE
    }

    /**
     * Does nothing without a token. The hold's fulfillment method decides whether Google Pay must
     * collect an address, and loading stays on until a nonce, cancel or error callback clears it.
     */
    fun requestPaymentNonce() {
        if (paymentMethodsViewModel.braintreeToken.value != null) {
            val method = (FulfillmentType.fromString(viewModel.hold?.fulfillmentMethod))
            val fragment = this.braintreeFragment
            BraintreeHelper.requestGooglePayment(fragment, viewModel.subtotal, method.requiresAddress)
            isLoading = true
        }
    }

    /**
     * Only a default card that is local is tokenized; otherwise nothing happens and loading is
     * unchanged. The result comes back as a CardNonce in onPaymentMethodNonceCreated.
     */
    fun tokenizeCard() {
        if (paymentMethodsViewModel.braintreeToken.value != null) {
            CreditCardUtil.getInstance().getDefaultCard()?.let {
                if (it.isLocalCard) {
                    val fragment = this.braintreeFragment
                    BraintreeHelper.tokenizeCard(fragment, it.number, it.firstName, it.lastName,
                            it.getMonth(), it.getYear(), it.verificationValue, it.postalCode)
                    isLoading = true
                }
            }
        }
    }

    /**
     * Loading is turned on before the request. The address requirement comes from the view model's
     * fulfillment type, not the hold's method as in requestPaymentNonce.
     */
    fun startPayPal() {
        isLoading = true
        BraintreeHelper.requestPayPal(braintreeFragment, viewModel.subtotal, viewModel.fulfillmentType.requiresAddress)
    }

    /**
     * The parameter is not used. The selected quantities and leader slug go to login, and the
     * result is matched by loginRequestCode.
     */
    override fun showSignInScreen(i: Int) {
        val intent = LoginActivity.Builder(this).withFromInApp()
        startActivityForResult(intent.withHoldOffers(viewModel.selectedQuantities, seatingGroupLeaderSlug).build, loginRequestCode)
    }

    /**
     * The properties sent are built here from the event and show ids; nothing is recorded until
     * the view model is set and both are loaded.
     */
    override fun recordSiftPageView(properties: Map<String, String>?) {
        if (!this::viewModel.isInitialized) {
            return
        }
        viewModel.event?.let { event ->
            viewModel.show?.let { show ->
                super.recordSiftPageView(mapOf(
                        Pair("event_id", event.id.toString()),
                        Pair("show_id", show.id.toString())
                ))
            }
        }
    }

    /**
     * Each setter writes one extra into the same Intent. build returns that same instance, so
     * setter calls made after build still change it.
     */
    class Builder(c: Context) {
        private val intent: Intent = Intent(c, CheckoutActivity::class.java)

        fun setShow(show: Show?): Builder {
            intent.putExtra(showKey, show)
            return this
        }

        fun setShowHref(showHref: String?): Builder {
            intent.putExtra(showHrefKey, showHref)
            return this
        }

        fun setEvent(event: Event?): Builder {
            intent.putExtra(eventKey, event)
            return this
        }

        fun setHoldId(holdId: Int): Builder {
            intent.putExtra(holdIdKey, holdId)
            return this
        }

        fun setSeatingGroupLeaderSlug(slug: String?): Builder {
            intent.putExtra(seatingGroupLeaderSlugKey, slug)
            return this
        }

        fun setSeatingGroupInventoriesSlug(slug: String?): Builder {
            intent.putExtra(seatingGroupInventoriesSlugKey, slug)
            return this
        }

        fun setInventories(inventories: String?): Builder {
            intent.putExtra(inventoriesKey, inventories)
            return this
        }

        /**
         * Sets the comps-only flag and the offer id together; onCreate reads them with defaults of
         * false and 0.
         */
        fun setCompsOnlyOffer(offer: Int): Builder {
            intent.putExtra(compsOnlyKey, true)
            intent.putExtra(offerIdKey, offer)
            return this
        }

        fun build(): Intent {
            return intent
        }
    }
}
