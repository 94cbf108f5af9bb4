/*
 * Runs a checkout flow as a parent fragment that swaps child screens (ticket selection, begin
 * checkout, will-call, review purchase) inside R.id.container and feeds payment results from
 * Braintree, PayPal, Stripe and Google Pay into a shared CheckoutViewModel. onViewCreated reads
 * the arguments, wires observers on the checkout and payment-method view models, then calls
 * initViewModel, which starts checkout and commits the first child. Results come in through
 * onChanged, onActivityResult, the Braintree listener callbacks and the Stripe intent observer.
 * Each path sets viewModel.paymentMethod and then asks the current child to rebind or to save its
 * purchase agreement. The loading and back-blocking flags live here, and this fragment also builds
 * the price summary rows that the child screens display.
 */
package com.garlenex.ui.checkout

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.ViewGroup.MarginLayoutParams
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.annotation.StringRes
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import com.braintreepayments.api.BraintreeFragment
import com.braintreepayments.api.exceptions.ErrorWithResponse
import com.braintreepayments.api.exceptions.GooglePaymentException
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
import com.garlenex.repository
import com.garlenex.helper.BraintreeHelper
import com.garlenex.helper.DeepLinkHelper
import com.garlenex.helper.FirebaseHelper
import com.garlenex.model.rest.bean.Address
import com.garlenex.model.rest.bean.Fulfillment
import com.garlenex.presenter.RewardsPresenter
import com.garlenex.ui.MainActivity
import com.garlenex.ui.easycancel.EasyCancelFaqFragment
import com.garlenex.ui.fragment.GoldstarBaseFragment
import com.garlenex.ui.login.LoginParentFragment
import com.garlenex.ui.paymentmethods.CreditCardFragment
import com.garlenex.ui.paymentmethods.PaymentMethod
import com.garlenex.ui.paymentmethods.PaymentMethodsBottomSheetFragment
import com.garlenex.ui.paymentmethods.PaymentMethodsViewModel
import com.garlenex.ui.paymentmethods.PaymentMethodsViewModelFactory
import com.garlenex.util.ViewUtil
import com.garlenex.util.clearBackStack
import com.garlenex.util.commitFragment
import com.garlenex.util.dpToPx
import com.garlenex.util.getColor
import com.garlenex.util.getThemeDrawable
import com.garlenex.util.hasChildFragment
import com.garlenex.util.ignoreValues
import com.garlenex.util.isNotNullOrBlank
import com.garlenex.util.logError
import com.garlenex.util.setHtmlText
import com.garlenex.util.showDialogFragment
import com.garlenex.util.showFragmentAlert
import com.garlenex.util.showFragmentErrorAlert
import com.google.android.material.textview.MaterialTextView
import com.stripe.android.model.PaymentMethodCreateParams
import com.stripe.android.model.StripeIntent
import java.util.Locale

/**
 * Implements the Braintree listener interfaces so that the Braintree fragment from
 * buildBraintreeFragment can call back here. It also observes CheckoutViewModel.Result from three
 * LiveData streams and receives selections from the payment-methods bottom sheet.
 */
class CheckoutParentFragment :
  GoldstarBaseFragment(R.layout.fragment_checkout),
  PaymentMethodNonceCreatedListener,
  ConfigurationListener,
  BraintreeCancelListener,
  BraintreeErrorListener,
  Observer<CheckoutViewModel.Result?>,
  PaymentMethodsBottomSheetFragment.OnPaymentMethodSelectedListener {

  init {
    // The fragment is rebuilt on configuration change rather than kept, so state that must survive
    // has to live in the view models or the arguments.
    retainInstance = false
  }

  /**
   * Starts disabled. While enabled, the empty handler consumes the back press, so back does
   * nothing. setBackBlocked and the checkoutInProgressData observer switch it on and off.
   */
  override val backPressedCallback = object : OnBackPressedCallback(false) {
    override fun handleOnBackPressed() { }
  }

  /**
   * Set in onViewCreated, either from the KEY_SHOW_HREF argument or from a non-hold deep link with
   * its checkout tail stripped. It is passed to initCheckout.
   */
  private var showHref: String? = null
  /**
   * Scoped to this fragment. The factory reads the isPremiumInCheckout remote-config flag at the
   * moment the view model is first created.
   */
  val viewModel: CheckoutViewModel by viewModels {
    CheckoutViewModelFactory(
      app,
      repository,
      analytics,
      FirebaseHelper.RemoteConfig.isPremiumInCheckout
    )
  }

  /**
   * Delegates to the view model, so rewards state shares the view model's lifetime rather than the
   * view's.
   */
  val rewardsPresenter: RewardsPresenter
    get() = viewModel.rewardsPresenter

  /**
   * These fields are copied from the arguments in onViewCreated. In initViewModel,
   * seatingGroupInventoriesSlug takes priority over inventories.
   */
  private var holdLink: String? = null
  private var seatingGroupInventoriesSlug: String? = null
  private var seatingGroupLeaderSlug: String? = null
  private var inventories: String? = null

  /**
   * These are plain fields that are not saved across recreation. onViewCreated turns loading back
   * on for a fresh start or an in-progress checkout.
   */
  private var backBlocked = false
  private var loading = false

  val isLoading get() = loading
  val isBackBlocked get() = backBlocked

  /**
   * Keeps the loading view on screen while a checkout is in progress, even when setLoading(false)
   * is called, for example from onCancel.
   */
  override fun hideLoadingView() {
    if (!viewModel.isCheckoutInProgress) {
      super.hideLoadingView()
    }
  }

  fun selectMainTab(index: Int) {
    (activity as? MainActivity)?.openPurchase(index)
  }

  fun openMainActivity() {
    (activity as? MainActivity)?.showMessage(false)
  }

  /**
   * Scoped to the activity, so saved payment methods, tokens and processor state are shared across
   * fragments of that activity and outlive this one. onDestroy removes the local payment methods
   * from it.
   */
  val paymentMethodsViewModel: PaymentMethodsViewModel by viewModels(
    ownerProducer = { requireActivity() },
    factoryProducer = { PaymentMethodsViewModelFactory(repository, app) }
  )

  /**
   * A single observer for reactResults, generalResults and checkoutResults. A null result or any
   * other result type only refreshes the loading view.
   */
  override fun onChanged(result: CheckoutViewModel.Result?) {
    when (result) {
      is CheckoutViewModel.Result.InitCheckoutResult -> {
        updateNavigation()
        recordSiftPageView()
        setLoading(false)
      }
      is CheckoutViewModel.Result.InitCheckoutError -> {
        analytics.trackException(result.error)
        showFragmentErrorAlert(
          result.error,
          getString(R.string.unable_to_load_event_checkout),
          true
        )
      }
      is CheckoutViewModel.Result.ReactResult -> {
        // The reacted flag drives loading directly: true shows the loading view, and false hides
        // it and clears back-blocking.
        setLoading(result.reacted)
        updateNavigation()
      }
      is CheckoutViewModel.Result.AccountRefreshResult -> {
        // Follows a login refresh. SelectTicketsFragment, if shown, continues to checkout. Then
        // InitCheckoutResult is posted to generalResults, which this same observer handles,
        // turning loading off. Finally payment methods are reloaded for the hold's Stripe account.
        setLoading(true)
        findContainerFragment().let {
          (it as? SelectTicketsFragment)
        }?.continueToCheckout()
        viewModel.generalResults.value =
          CheckoutViewModel.Result.InitCheckoutResult()
        paymentMethodsViewModel.loadPaymentMethods(viewModel.hold?.stripeAccount)
      }
      else -> updateNavigation()
    }
  }

  fun showBeginCheckout() {
    setLoading(false)
    // replaceChildFragment does nothing when the container already holds a screen of the same
    // class.
    replaceChildFragment(BeginCheckoutFragment())
  }

  fun showReviewPurchase() {
    setLoading(false)
    // If the review screen is already showing, it is rebound in place instead of being replaced,
    // so its current state stays.
    if (findContainerFragment() is ReviewPurchaseFragment) {
      (findContainerFragment() as ReviewPurchaseFragment).bindViews()
    } else {
      replaceChildFragment(ReviewPurchaseFragment())
    }
  }

  fun showWillCallCheckout(removePayPal: Boolean = false) {
    setLoading(false)
    // removePayPal only reaches a newly created instance. If the will-call screen is already
    // showing, the flag is ignored.
    if (findContainerFragment() !is WillCallCheckoutFragment) {
      replaceChildFragment(
        WillCallCheckoutFragment.newInstance(
          removePayPal
        )
      )
    }
  }

  /**
   * Ignores the passed properties and sends only event_id and show_id. Nothing is recorded until
   * both the event and the show are loaded.
   */
  override fun recordSiftPageView(properties: Map<String, String>?) {
    viewModel.event?.let { event ->
      viewModel.show?.let { show ->
        val properties = mapOf(
          "event_id" to event.id.toString(),
          "show_id" to show.id.toString()
        )

        super.recordSiftPageView(properties)
      }
    }
  }

  /**
   * Fills only views that are still empty, so text a child has already set is kept. Each view is
   * nullable, and a null view is skipped.
   */
  fun bindEventDetails(
    eventTitle: TextView?,
    location: TextView?,
    dateAndTime: TextView?,
    fulfillmentInfo: TextView?,
    venueChart: View?,
    isConfirmationPage: Boolean
  ) {

    if (eventTitle?.text.isNullOrBlank()) {
      eventTitle?.setHtmlText(viewModel.eventTitle)
    }

    if (location?.text.isNullOrBlank()) {
      location?.visibility = View.VISIBLE
      location?.text = viewModel.event?.getLocationNameWithVenueName(true)
    }

    // Special case for when we have d/t info, but don't want to override it
    if (dateAndTime?.text.isNullOrBlank()) {
      val dateTimeInfo = viewModel.showDateAndTime
      if (dateTimeInfo.isNotNullOrBlank()) {
        dateAndTime?.visibility = View.VISIBLE
        dateAndTime?.text = dateTimeInfo
      } else {
        dateAndTime?.visibility = View.GONE
      }
    }

    // A donation always overrides the fulfillment text, even when the view already has text.
    if (viewModel.event?.isDonation == true) {
      fulfillmentInfo?.visibility = View.VISIBLE
      fulfillmentInfo?.setText(R.string.charitable_donation)
    } else if (fulfillmentInfo?.text.isNullOrBlank()) {
      // The fulfillment label is shown only when details exist and the built label is non-blank.
      // Otherwise the view is hidden.
      if (viewModel.hasFulfillmentDetails()) {
        val label = viewModel.buildFulfillmentLabel()
        if (label.isNotBlank()) {
          fulfillmentInfo?.visibility = View.VISIBLE
          fulfillmentInfo?.text = label
        } else {
          fulfillmentInfo?.visibility = View.GONE
        }
      } else {
        fulfillmentInfo?.visibility = View.GONE
      }
    }

    if (isConfirmationPage) {
      // Uses plain let rather than ?.let, so a null link still reaches the blank check and hides
      // the chart.
      viewModel.event?.venueSeatingChartLink.let { seatingChartUrl ->
        if (seatingChartUrl.isNotNullOrBlank()) {
          venueChart?.visibility = View.VISIBLE
          venueChart?.setOnClickListener {
            val seatingChart = SeatingChartFragment.newInstance(seatingChartUrl)
            // Tapping the chart opens the seating chart URL in a dialog on the parent fragment
            // manager.
            parentFragmentManager.showDialogFragment(context, seatingChart)
          }
        } else {
          venueChart?.visibility = View.GONE
        }
      }
    } else {
      venueChart?.visibility = View.GONE
    }
  }

  /**
   * Turning loading off also clears back-blocking. A caller that needs back blocked during loading
   * must therefore call setBackBlocked(true) after setLoading(false).
   */
  fun setLoading(loading: Boolean) {
    this.loading = loading
    updateNavigation()

    if (!loading) {
      setBackBlocked(false)
    }
  }

  fun setBackBlocked(backBlocked: Boolean) {
    this.backBlocked = backBlocked
    refreshReviewPurchase()
    // Back stays swallowed while either this flag is set or a checkout is in progress.
    backPressedCallback.isEnabled =
      backBlocked || viewModel.isCheckoutInProgress
  }

  fun setToolbarTitle(@StringRes resId: Int) {
    toolbar?.setTitle(resId)
  }

  /**
   * Rebuilds the summary from scratch on each call: item rows, a divider, then an optional
   * breakdown. With a null parent, nothing is drawn.
   */
  @SuppressLint("DefaultLocale")
  fun populateSubtotal(
    parentView: ViewGroup?,
    showDetailedFees: Boolean = false,
    creditsClicked: (() -> Unit)? = null
  ) {
    parentView?.removeAllViews()
    val subtotal = viewModel.calculateSubtotal()
    // Each non-null item gives one row: its name, then quantity and price formatted through the
    // tickets_summary_item string.
    subtotal.getCheckoutItems().filterNotNull().forEach { item ->
      addSummaryRow(
        parentView, item.getName(),
        getString(
          R.string.tickets_summary_item,
          item.getQuantity(),
          item.getOurPrice()
        )
      )
    }

    addDivider(parentView)

    with(subtotal) {
      // The breakdown appears only when some adjustment exists. For example, items totalling 40.0
      // with no fees, taxes, surcharges, credits, gift codes or redeemed points, and no premium,
      // show just the item rows and one divider.
      if (getFeesTotal() > 0 ||
        getTotalTaxes() > 0 || getSurchargeTotal() > 0 ||
        getTotalCredits() > 0 || viewModel.giftCertificateCodes.isNotEmpty() ||
        rewardsPresenter.getRedeemed() > 0 || rewardsPresenter.isPremium()
      ) {
        addSummaryRow(
          parentView, getString(R.string.subtotal),
          String.format(Locale.getDefault(), "$%.2f", getItemPriceSum()),
          false
        )
        if (getFeesTotal() > 0) {
          // For donation events, the fee row is labelled as a donation rather than as service
          // fees.
          val label = if (viewModel.event?.isDonation == true) {
            getString(R.string.donation)
          } else {
            getString(R.string.service_fees)
          }
          addSummaryRow(
            parentView,
            label,
            String.format(
              Locale.getDefault(), "+ $%.2f",
              getFeesTotal()
            ),
            false,
            false
          )
        }
        if (getTotalTaxes() > 0) {
          addSummaryRow(
            parentView, getString(R.string.tax),
            String.format(
              Locale.getDefault(), "+ $%.2f",
              getTotalTaxes()
            ), false, false
          )
        }
        if (getSurchargeTotal() > 0) {
          // The surcharge row takes the first item's label and falls back to the generic supplier
          // fees text when that label is null.
          val label = getFirstItemLabel() ?: getString(R.string.supplier_fees)
          addSummaryRow(
            parentView, label,
            String.format(
              Locale.getDefault(), "+ $%.2f",
              getSurchargeTotal()
            ),
            false, false
          )
        }
        if (getTotalCredits() > 0) {
          addSummaryRow(
            parentView,
            getString(R.string.credit),
            String.format(
              Locale.getDefault(),
              "- $%.2f", getTotalCredits()
            ), bold = false,
            highlighted = true
          )
        }
        // Each gift certificate code gets its own deduction row, labelled with the code.
        viewModel.giftCertificateCodes.forEach {
          addSummaryRow(
            parentView,
            getString(R.string.gift_certificate_code, it.code),
            String.format(
              Locale.getDefault(),
              "- $%.2f",
              it.valueInDollars
            ),
            bold = false,
            highlighted = true
          )
        }
        // The rewards row needs a logged-in user, and it carries an edit link wired to
        // creditsClicked.
        if (viewModel.user != null && rewardsPresenter.getRedeemed() > 0) {
          addSummaryRow(
            parentView,
            getString(R.string.goldstar_rewards_points),
            String.format(
              Locale.getDefault(),
              "- $%.2f",
              rewardsPresenter.getRedeemedValue()
            ),
            false,
            highlighted = false,
            onPremiumEditClicked = creditsClicked
          )
        }

        addDivider(parentView)

        // With detailed fees requested and a premium product present, a tickets subtotal from
        // getTotalDue(false) is added, followed by the premium product's price row with an edit
        // link.
        if (showDetailedFees) {
          rewardsPresenter.getPremiumProduct()?.let { premiumProduct ->
            addSummaryRow(
              parentView,
              getString(R.string.tickets_subtotal),
              String.format(
                Locale.getDefault(),
                "$%.2f",
                viewModel.getTotalDue(false)
              ),
              bold = false
            )

            val manage =
              viewModel.user?.premiumSubscriptionDetails?.productDetails

            // An existing premium subscription switches the label to the manage text with the
            // product name. Otherwise the premium points text is used.
            val label = if (manage != null) {
              getString(
                R.string.manage_premium_label,
                premiumProduct.name
              )
            } else {
              getString(R.string.premium_points)
            }
            addSummaryRow(
              parentView, label,
              String.format(
                Locale.getDefault(),
                "$%.2f", premiumProduct.price
              ),
              bold = false, onPremiumEditClicked =
                creditsClicked
            )

            addDivider(parentView)
          }
        }
      }
    }
  }

  /**
   * Maps the loading flag to the base class's loading view. hideLoadingView is overridden above to
   * stay up while checkout is in progress.
   */
  fun updateNavigation() {
    if (loading) {
      showLoadingView()
    } else {
      hideLoadingView()
    }
  }

  fun attachToManager(fragmentManager: FragmentManager?) {
    // Commits this fragment into the given manager with popToFragment set. A null manager does
    // nothing.
    fragmentManager?.commitFragment(
      this,
      popToFragment = true
    )
  }

  /**
   * Must run after onViewCreated has copied the arguments into fields, because it reads holdLink,
   * showHref and the slugs.
   */
  private fun initViewModel() {
    val inventories = this.seatingGroupInventoriesSlug ?: this.inventories

    // A show that is not yet loaded means a first load, so loading turns on. On recreation with a
    // show already loaded, loading is not turned on here.
    val eventInit = viewModel.show == null
    setLoading(eventInit)
    // A missing hold id reads as 0, and 0 means no hold for choosing the start screen below.
    val holdId = arguments?.getInt(KEY_HOLD_ID) ?: 0

    viewModel.initCheckout(
      showHref,
      arguments?.getInt(KEY_SHOW_ID) ?: 0,
      arguments?.getInt(KEY_HOLD_ID) ?: 0,
      holdLink,
      inventories
    )
    // Observers are bound to the view lifecycle, so they drop when the view is destroyed and are
    // added again when the view is recreated.
    viewModel.reactResults.observe(
      viewLifecycleOwner,
      this
    )
    viewModel.generalResults.observe(
      viewLifecycleOwner,
      this
    )
    viewModel.checkoutResults.observe(
      viewLifecycleOwner,
      this
    )

    // A rush checkout (isInitialized, from KEY_RUSH_CHECKOUT) with a hold id skips ticket
    // selection and starts at BeginCheckoutFragment.
    val start = if (viewModel.isInitialized && holdId != 0) {
      BeginCheckoutFragment()
    } else {
      SelectTicketsFragment.newInstance(
        seatingGroupLeaderSlug
      )
    }

    val commitStart = {
      childFragmentManager.commitFragment(
        start,
        addToBackStack = false
      )
    }
    // An empty container gets the start screen without a back stack entry. If a child was
    // restored, it is replaced only when its class differs and the show is not loaded yet, and the
    // back stack is cleared first so old screens cannot be popped back to.
    if (!hasChildFragment(R.id.container)) {
      commitStart()
    } else {
      if (findContainerFragment()?.javaClass?.name != start.javaClass.name &&
        eventInit
      ) {
        childFragmentManager.clearBackStack()
        commitStart()
      }
    }
  }

  private fun findContainerFragment(): Fragment? =
    childFragmentManager.findFragmentById(R.id.container)

  /**
   * Compares class names, so the same screen is never stacked twice. For example, calling
   * showBeginCheckout while BeginCheckoutFragment is shown returns early.
   */
  private fun replaceChildFragment(fragment: Fragment) {
    findContainerFragment()?.let {
      if (it.javaClass.name == fragment.javaClass.name) return
    }
    childFragmentManager.commitFragment(
      fragment
    )
  }

  /**
   * Adds a 1dp colored line with 16dp side margins and an 8dp bottom margin. A null parent adds
   * nothing.
   */
  private fun addDivider(parentView: ViewGroup?) {
    parentView?.let { parent ->
      val line = ViewUtil.createColoredView(parent.context)
      line.layoutParams =
        MarginLayoutParams(
          MATCH_PARENT,
          dpToPx(1)
        ).apply {
          val margin = dpToPx(16)
          setMargins(margin, 0, margin, margin / 2)
        }

      parent.addView(line)
    }
  }

  /**
   * Builds one row as a RelativeLayout: the label at the start, an optional red "edit" link after
   * the label, and the cost at the end. View ids are generated on each call so that rows in the
   * same parent do not clash.
   */
  @SuppressLint("DefaultLocale")
  fun addSummaryRow(
    parentView:
    ViewGroup?,
    label: String?,
    cost: String?,
    bold: Boolean = true,
    highlighted: Boolean = false,
    onPremiumEditClicked: (() -> Unit)? = null
  ) {
    val margin = dpToPx(16)

    val labelId = View.generateViewId()
    val costViewId = View.generateViewId()
    val editId = View.generateViewId()
    // When the fragment has no context, the row is silently skipped.
    context?.let { context ->
      val lay = RelativeLayout(context)
      lay.setPadding(margin, 0, margin, margin / 2)

      val rowLabel = MaterialTextView(context)
      rowLabel.id = labelId
      rowLabel.text = label
      if (highlighted) {
        rowLabel.setTextColor(
          getColor(R.color.textDark)
        )
      }

      rowLabel.textSize = 16f
      if (bold) {
        rowLabel.typeface =
          ResourcesCompat.getFont(
            rowLabel.context, R.font.helvetica_neue_bold
          )
      }

      rowLabel.setLineHeight(margin)

      val labelParams =
        RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT)
      labelParams.addRule(RelativeLayout.ALIGN_PARENT_START)

      // Without an edit link, the label ends before the cost, so long labels wrap instead of
      // overlapping. With a link, the label is unconstrained and the edit view and cost follow it.
      if (onPremiumEditClicked == null)
        labelParams.addRule(RelativeLayout.START_OF, costViewId)
      labelParams.marginEnd = margin / 2

      rowLabel.layoutParams = labelParams
      lay.addView(rowLabel)

      // The edit view is always built but added only when a callback exists. The cost view
      // references editId only in that same case, so no rule points at a view that is missing from
      // the layout.
      val manage = MaterialTextView(context)
        .apply {
          id = editId
          setText(R.string.edit)
          background = this.context.getThemeDrawable(
            R.attr.selectableItemBackground
          )
          setTextColor(
            this.context.getColor(R.color.redHighlight)
          )
          textSize = 14f
          gravity = Gravity.CENTER_VERTICAL
          setOnClickListener {
            onPremiumEditClicked?.invoke()
          }
          val params =
            RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT).apply {
              addRule(RelativeLayout.END_OF, labelId)
              addRule(RelativeLayout.ALIGN_BASELINE, labelId)
              marginStart = margin / 4
            }
          layoutParams = params
        }

      if (onPremiumEditClicked != null) {
        lay.addView(manage)
      }

      val costView = MaterialTextView(context)
      costView.text = cost
      if (highlighted) {
        costView.setTextColor(
          getColor(R.color.textDark)
        )
      }
      costView.textSize = 16f
      costView.id = costViewId
      costView.setLineHeight(margin)
      costView.gravity = Gravity.END
      costView.layoutParams =
        RelativeLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT).apply {
          addRule(RelativeLayout.ALIGN_PARENT_END)

          if (onPremiumEditClicked != null) {
            addRule(RelativeLayout.END_OF, editId)
          }
        }
      lay.addView(costView)

      parentView?.addView(lay)
    }
  }

  /**
   * Order matters here. The processor result is handled first, then the Braintree listener is
   * reattached, then the request code is routed. After that, any non-OK result resets checkout
   * state, and last, a Google Pay error extra is reported.
   */
  override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
    super.onActivityResult(requestCode, resultCode, data)

    paymentMethodsViewModel.onProcessorResult(requestCode, data)

    try {
      // Any exception from building the Braintree fragment is swallowed here, so a bad token does
      // not break result handling.
      buildBraintreeFragment()?.addListener(this)
    } catch (e: Exception) {
      // ignore
    }

    // A returned card is treated exactly like a bottom-sheet selection.
    if (requestCode == REQUEST_CREDIT_CARD) {
      data?.getParcelableExtra<PaymentMethod>(
        CreditCardFragment.creditCardKey
      )?.let { paymentMethod ->
        onPaymentMethodSelected(paymentMethod)
      }
    } else if (requestCode == REQUEST_PAYMENT_METHODS) {
      showPaymentMethods()
    } else if (requestCode == REQUEST_LOGIN &&
      repository.isLoggedIn
    ) {
      setLoading(true)
      viewModel.refreshAccountInfo()
    }

    // Any non-OK result, whatever the request code, clears the in-progress flag and loading.
    if (resultCode != Activity.RESULT_OK) {
      resetCheckoutState()
    }

    // This is the error-code extra that Google Play services wallet puts on the result intent. The
    // -1 default is never used because hasExtra is checked first.
    if (data != null &&
      data.hasExtra("com.google.android.gms.wallet.EXTRA_ERROR_CODE")
    ) {
      val errorCode = data.getIntExtra(
        "com.google.android.gms.wallet.EXTRA_ERROR_CODE",
        -1
      )
      showGooglePayError(errorCode)
    }
  }

  /**
   * Called by Braintree when tokenizing finishes. Each nonce type updates the payment method
   * differently, and any other type is ignored.
   */
  override fun onPaymentMethodNonceCreated(paymentMethodNonce: PaymentMethodNonce?) {
    ignoreValues(
      "Braintree payment method nonce created"
    )

    when (paymentMethodNonce) {
      is GooglePaymentCardNonce -> {
        // Google Pay replaces the payment method, and the review screen, if shown, saves the
        // purchase agreement to continue.
        viewModel.paymentMethod =
          PaymentMethod(
            type = PaymentMethod.Type.GOOGLE_PAY,
            braintreeNonce = paymentMethodNonce
          )

        (findContainerFragment() as? ReviewPurchaseFragment)?.savePurchaseAgreement()
      }
      is PayPalAccountNonce -> {
        // PayPal fills in fulfillment details. The shipping address is preferred over the billing
        // address. Name and phone are taken only when non-blank, and the address is replaced
        // wholesale. With no address at all, the fulfillment is left as it was.
        viewModel.fulfillment = viewModel.fulfillment ?: Fulfillment()

        val postalAddress =
          paymentMethodNonce.shippingAddress ?: paymentMethodNonce.billingAddress
        if (postalAddress != null) {
          viewModel.fulfillment?.apply {
            firstName =
              if (paymentMethodNonce.firstName.isNotNullOrBlank()) paymentMethodNonce.firstName else firstName
            lastName =
              if (paymentMethodNonce.lastName.isNotNullOrBlank()) paymentMethodNonce.lastName else lastName
            phone =
              if (paymentMethodNonce.phone.isNotNullOrBlank()) paymentMethodNonce.phone else phone
            address = Address()
            address?.streetAddress = postalAddress.streetAddress
            address?.extendedAddress = postalAddress.extendedAddress
            address?.locality = postalAddress.locality
            address?.region = postalAddress.region
            address?.postalCode = postalAddress.postalCode
          }
        }

        viewModel.paymentMethod =
          PaymentMethod(
            type = PaymentMethod.Type.PAYPAL,
            braintreeNonce = paymentMethodNonce
          )
        // After PayPal, the flow moves to the will-call screen.
        showWillCallCheckout()
      }
      is CardNonce -> {
        // A card nonce is attached to the existing payment method. If there is no payment method,
        // the nonce is dropped.
        viewModel.paymentMethod?.braintreeNonce = paymentMethodNonce

        (findContainerFragment() as? ReviewPurchaseFragment)?.savePurchaseAgreement()
      }
    }
  }

  /**
   * A null selection picks COMP when the subtotal total is exactly 0f and NONE otherwise. A null
   * subtotal also gives NONE, because null == 0f is false.
   */
  override fun onPaymentMethodSelected(paymentMethod: PaymentMethod?) {
    if (paymentMethod != null) {
      viewModel.paymentMethod = paymentMethod

      // Any screen other than review moves on to will-call. The review screen rebinds in place
      // instead.
      if (findContainerFragment() !is ReviewPurchaseFragment) {
        showWillCallCheckout()
      } else {
        (findContainerFragment() as? ReviewPurchaseFragment)?.bindViews()
      }
    } else {
      if (viewModel.subtotal?.getTotal() == 0f) {
        viewModel.paymentMethod =
          PaymentMethod(type = PaymentMethod.Type.COMP)
      } else {
        viewModel.paymentMethod =
          PaymentMethod(type = PaymentMethod.Type.NONE)
      }
    }
  }

  override fun onConfigurationFetched(configuration: Configuration?) {
    ignoreValues("Braintree config fetched: $configuration")
  }

  /**
   * Clears the selection only if it was a card from either processor. Other types stay. The
   * current child is then refreshed.
   */
  override fun onPaymentMethodsEmpty() {
    if (viewModel.paymentMethod?.type ==
      PaymentMethod.Type.CREDIT_CARD_BRAINTREE
    ) {
      viewModel.paymentMethod = null
    } else if (viewModel.paymentMethod?.type ==
      PaymentMethod.Type.CREDIT_CARD_STRIPE
    ) {
      viewModel.paymentMethod = null
    }

    findContainerFragment().let {
      if (it is BeginCheckoutFragment) {
        it.updateActionButton()
      } else if (it is ReviewPurchaseFragment) {
        it.bindViews()
      }
    }
  }

  override fun onCancel(requestCode: Int) {
    ignoreValues(
      "Braintree canceled: $requestCode"
    )
    // A cancelled Braintree flow turns loading off. The loading view still stays if checkout is in
    // progress.
    setLoading(false)
  }

  /**
   * Every branch shows the same generic alert to the user and differs only in what is logged and
   * recorded. All branches end with shared logging and setLoading(false).
   */
  override fun onError(error: Exception?) {
    if (error is GooglePaymentException) {
      analytics.setProperty(
        "google_pay",
        "${error.status?.statusCode}: ${error.status?.statusMessage}"
      )

      logError(
        "Braintree/Google Pay error ${error.status?.statusCode}: ${error.status?.statusMessage}"
      )
      // When Google Pay offers a resolution, it is launched from the activity. If launching
      // throws, the failure is logged and the generic alert is shown.
      if (error.status?.hasResolution() == true) {
        try {
          activity?.let { activity ->
            error.status?.startResolutionForResult(
              activity,
              -1
            )
          }
        } catch (e: Throwable) {
          logError(
            "Failed to resolve Google Pay error",
            e
          )
          showFragmentAlert(
            getString(
              R.string.braintree_unknown_error
            )
          )
        }
      } else
        showFragmentAlert(
          getString(R.string.braintree_unknown_error)
        )
    } else if (error is ErrorWithResponse) {
      // The formatted Braintree response is recorded only when it is non-blank, and the shared
      // block below then overwrites the same property with the error message.
      val formattedError =
        BraintreeHelper.formatErrorResponse(error)
      if (formattedError.isNotNullOrBlank()) {
        analytics.setProperty("braintree", formattedError)
      }

      showFragmentAlert(
        getString(R.string.braintree_unknown_error)
      )
    } else {
      showFragmentAlert(
        getString(R.string.braintree_unknown_error)
      )
    }

    logError(
      "Braintree error: ${error?.message}",
      error
    )
    analytics.setProperty("braintree", error?.message)
    analytics.trackException(error)
    setLoading(false)
  }

  /**
   * Builds a Braintree fragment through the helper with the current token on each call. It returns
   * null when detached from an activity and may throw, which is why callers wrap it in try/catch.
   */
  private fun buildBraintreeFragment(): BraintreeFragment? =
    activity?.let { activity ->
      BraintreeHelper.createFragment(
        activity, paymentMethodsViewModel.braintreeToken.value
      )
    }

  /**
   * With saved methods, shows the bottom sheet tagged by class name, so onViewCreated can find it
   * again after recreation. Otherwise it opens card entry, whose result returns under
   * REQUEST_CREDIT_CARD.
   */
  private fun showPaymentMethods() {
    if (paymentMethodsViewModel.hasPaymentMethods()) {
      val sheet = PaymentMethodsBottomSheetFragment.newInstance(
        viewModel.show?.id ?: 0,
        viewModel.loadingData.value as Boolean,
        viewModel.hold?.stripeAccount
      )
      sheet.listener = this
      sheet.show(
        childFragmentManager,
        PaymentMethodsBottomSheetFragment::class.java.name
      )
    } else {
      val fragment =
        CreditCardFragment.newInstance(
          true,
          viewModel.hold?.stripeAccount
        )

      fragment.setTargetFragment(this, REQUEST_CREDIT_CARD)
      fragment.present(activity, activity?.supportFragmentManager)
    }
  }

  /**
   * Targets REQUEST_LOGIN, so the login result reaches onActivityResult and triggers the account
   * refresh.
   */
  fun showLogin() {
    LoginParentFragment.newInstance(
      true,
      viewModel.selectedQuantities,
      seatingGroupLeaderSlug
    ).apply {
      setTargetFragment(this@CheckoutParentFragment, REQUEST_LOGIN)
      addToParentManager(this@CheckoutParentFragment.parentFragmentManager)
    }
  }

  fun showEasyCancelFaq() {
    parentFragmentManager.showDialogFragment(
      activity,
      EasyCancelFaqFragment()
    )
  }

  override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
    super.onViewCreated(view, savedInstanceState)

    // Back is swallowed while checkout is in progress or back is blocked, mirroring
    // setBackBlocked.
    viewModel.checkoutInProgressData?.observe(
      viewLifecycleOwner,
      Observer {
        this@CheckoutParentFragment.backPressedCallback.isEnabled =
          it == true || backBlocked
      }
    )

    addBackButtonToToolbar()
    toolbar?.apply {
      inflateMenu(R.menu.fragment_checkout_menu)
      setOnMenuItemClickListener { item: MenuItem? ->
        handleMenuItemClick(
          item
        )
      }
    }

    // Must be set before initViewModel, which reads it to choose the start screen.
    viewModel.isInitialized =
      this.arguments?.getBoolean(KEY_RUSH_CHECKOUT) ?: false

    // A hold link argument wins. Otherwise a deep link is either taken as a hold link or trimmed
    // into a show href. For example, the path "shows/12/checkout/tickets" becomes "shows/12",
    // because the regex drops everything from the first "/checkout".
    holdLink = this.arguments?.getString(KEY_HOLD_LINK)
    if (holdLink == null) {
      if (this.arguments?.getString(KEY_DEEP_LINK).isNotNullOrBlank()) {
        val deepLink =
          this.arguments?.getString(KEY_DEEP_LINK)
        if (DeepLinkHelper.isHoldLink(deepLink)) {
          this.holdLink = deepLink
        } else {
          showHref = deepLink?.replace("/checkout.*".toRegex(), "")
        }
      } else {
        showHref = this.arguments?.getString(KEY_SHOW_HREF)
      }
    } else {
      showHref = this.arguments?.getString(KEY_SHOW_HREF)
    }

    seatingGroupInventoriesSlug = this.arguments?.getString(KEY_SEATING_GROUP_INVENTORIES_SLUG)
    inventories = this.arguments?.getString(KEY_INVENTORIES)
    seatingGroupLeaderSlug = this.arguments?.getString(KEY_SEATING_GROUP_LEADER_SLUG)

    // A bottom sheet restored by the fragment manager has lost its listener, so it is reattached
    // here.
    val fragment =
      childFragmentManager.findFragmentByTag(
        PaymentMethodsBottomSheetFragment::class.java.name
      ) as? PaymentMethodsBottomSheetFragment

    fragment?.listener = this

    // Loading starts on a fresh start or while a checkout is in progress. It is turned off later
    // by results or by initViewModel.
    if (savedInstanceState == null ||
      viewModel.isCheckoutInProgress
    ) {
      setLoading(true)
    }

    // Each non-null token reattaches the Braintree listener and checks Google Pay availability,
    // storing the answer in loadingData. A failure shows the checkout load error.
    paymentMethodsViewModel.braintreeToken.observe(viewLifecycleOwner,
      Observer { token ->
        token?.let {
          try {
            buildBraintreeFragment()?.addListener(this)
          } catch (error: Exception) {
            logError(
              "There was an issue with our Braintree auth string",
              error
            )
            analytics.setProperty("braintree", error.localizedMessage)
            analytics.trackException(error)
            showFragmentErrorAlert(
              error,
              getString(R.string.unable_to_load_event_checkout),
              true
            )
          }
          activity?.let { activity ->
            BraintreeHelper.checkGooglePayAvailable(
              activity,
              it
            ) { canUseGooglePay ->
              viewModel.loadingData.value = canUseGooglePay
            }
          }
        }
      }
    )

    // Handles a confirmed Stripe intent. A succeeded intent, or one that requires capture, becomes
    // a Stripe card payment and saves the agreement. RequiresPaymentMethod posts a failure. Other
    // statuses post a failure only when lastPaymentError exists.
    paymentMethodsViewModel.paymentIntent.observe(this.viewLifecycleOwner,
      Observer { paymentIntent ->
        paymentIntent?.let {
          ignoreValues(
            "Stripe payment status: ${it.status}"
          )
          when (it.status) {
            StripeIntent.Status.Succeeded,
            StripeIntent.Status.RequiresCapture -> {
              viewModel.paymentMethod =
                PaymentMethod(
                  type = PaymentMethod.Type.CREDIT_CARD_STRIPE
                )

              (findContainerFragment() as? ReviewPurchaseFragment)?.savePurchaseAgreement()
            }
            StripeIntent.Status.RequiresPaymentMethod -> {
              viewModel.checkoutResults.value =
                CheckoutViewModel.Result.CheckoutFailureError(
                  Throwable(
                    "A valid payment method is required to purchase."
                  )
                )
            }
            else -> {
              it.lastPaymentError?.let { error ->
                viewModel.checkoutResults.value =
                  CheckoutViewModel.Result.CheckoutFailureError(
                    Throwable(
                      error.message
                    )
                  )
              }
            }
          }

          // The value is cleared after handling, so re-observing after the view is recreated does
          // not process the same intent twice.
          paymentMethodsViewModel.paymentIntent.value = null
        }
      }
    )

    // Each processor error is shown once, then cleared for the same reason, and checkout state is
    // reset.
    paymentMethodsViewModel.getProcessorErrorsLiveData().observe(this.viewLifecycleOwner,
      Observer { throwable ->
        throwable?.let {

          analytics.setProperty("stripe", it.localizedMessage)
          analytics.trackException(it)
          showFragmentErrorAlert(it)
          paymentMethodsViewModel.getProcessorErrorsLiveData().value = null
          resetCheckoutState()
        }
      }
    )

    paymentMethodsViewModel.canUseGooglePayStripe.observe(this.viewLifecycleOwner,
      Observer { canUseGooglePay ->
        canUseGooglePay?.let {
          viewModel.loadingData.value = it
        }
      }
    )

    // initViewModel runs after every observer is wired. Payment methods are then loaded for the
    // hold's Stripe account as it stands at this point.
    initViewModel()

    paymentMethodsViewModel.loadPaymentMethods(
      viewModel.hold?.stripeAccount
    )
  }

  /**
   * Maps the listed wallet codes to their messages, and any other code gets the generic message.
   * The message is shown, logged and recorded.
   */
  private fun showGooglePayError(error: Int) {
    // Google Pay wallet error codes
    val message: Int =
      when (error) {
        402 -> R.string.google_pay_error_service_unavailable
        409 -> R.string.google_pay_error_buyer_account
        404 -> R.string.google_pay_error_invalid_parameters
        405 -> R.string.google_pay_error_merchant_account
        411 -> R.string.google_pay_error_authentication
        412 -> R.string.google_pay_error_unsupported_api_version
        else -> R.string.google_pay_error_other
      }

    val errorText = getString(message)
    showFragmentAlert(
      errorText
    )
    logError(
      errorText
    )
    analytics.setProperty("google_pay", "Error $error: $errorText")
  }

  override fun onResume() {
    super.onResume()

    // The listener is reattached on every resume, and failures are ignored.
    try {
      buildBraintreeFragment()?.addListener(this)
    } catch (e: Exception) {
      // intentional
    }

    updateNavigation()
  }

  override fun onDestroy() {
    super.onDestroy()

    // Removes local payment methods from the activity-scoped view model, which would otherwise
    // keep them after this fragment is gone.
    paymentMethodsViewModel.removeLocalPaymentMethods()

    try {
      // Builds a Braintree fragment only to remove this listener from it. Errors are ignored.
      buildBraintreeFragment()?.let {
        if (it.listeners.contains(this)) {
          it.removeListener(this)
        }
      }
    } catch (e: Exception) {
      // intentional
    }
  }

  /**
   * Used after failed or non-OK results. The in-progress flag must be cleared first, or
   * hideLoadingView would keep the loading view up.
   */
  private fun resetCheckoutState() {
    viewModel.isCheckoutInProgress = false
    setLoading(false)
  }

  /**
   * Always returns true, so the click is consumed even when ignored. The FAQ opens only when no
   * checkout is in progress, a show is loaded and back is not blocked.
   */
  private fun handleMenuItemClick(item: MenuItem?): Boolean {
    if (!viewModel.isCheckoutInProgress) {
      if (item?.itemId == R.id.fragment_checkout_menu_faq &&
        viewModel.show != null &&
        !backBlocked
      ) {
        // The seating style comes from the first inventory. An empty list, a null style or an
        // unrecognized string all give UNKNOWN.
        val seatingStyle =
          viewModel.inventories.firstOrNull()
            ?.seatingStyle?.let {
              when (it) {
                "general_admission" -> CheckoutFAQFragment.SeatingStyle.GENERAL_ADMISSION
                "assigned_in_advance" -> CheckoutFAQFragment.SeatingStyle.ASSIGNED_IN_ADVANCE
                "assigned_on_arrival" -> CheckoutFAQFragment.SeatingStyle.ON_ARRIVAL
                "standing_room_only" -> CheckoutFAQFragment.SeatingStyle.STANDING_ROOM_ONLY
                "not_applicable" -> CheckoutFAQFragment.SeatingStyle.NOT_APPLICABLE
                else -> CheckoutFAQFragment.SeatingStyle.UNKNOWN
              }
            } ?: CheckoutFAQFragment.SeatingStyle.UNKNOWN

        val faqFragment = CheckoutFAQFragment
          .newInstance(
            seatingStyle,
            viewModel.show?.redVelvetPrioritySeating == true &&
              viewModel.user?.hasRedVelvetMembership == true
          )
        activity?.supportFragmentManager?.showDialogFragment(context, faqFragment)
      }
    }

    return true
  }

  override fun onDestroyView() {
    super.onDestroyView()
  }

  /**
   * Called from setBackBlocked so the review screen's buttons follow the blocked state.
   */
  private fun refreshReviewPurchase() {
    (childFragmentManager.findFragmentById(R.id.container) as? ReviewPurchaseFragment)
      ?.updateButtons()
  }

  /**
   * Tokenizes or confirms a locally entered card with the active processor. Any missing piece
   * returns silently without turning on loading. Other processors do nothing.
   */
  fun submitPayment() {
    when (paymentMethodsViewModel.paymentProcessor) {
      PaymentProcessor.BRAINTREE -> {
        val braintree = buildBraintreeFragment() ?: return
        val creditCard = viewModel.paymentMethod ?: return
        val card = creditCard.creditCard ?: return
        if (!card.isLocalCard) return

        // The Braintree result arrives in onPaymentMethodNonceCreated as a CardNonce, or in
        // onError.
        BraintreeHelper.tokenizeCard(
          braintree,
          card.number,
          card.firstName,
          card.lastName,
          card.getMonth(),
          card.getYear(),
          card.verificationValue,
          card.postalCode
        )

        setLoading(true)
      }
      // Stripe needs the hold's payment intent client secret. The result comes back through the
      // paymentIntent or processor-error observers.
      PaymentProcessor.STRIPE -> {
        val creditCard = viewModel.paymentMethod ?: return
        val card = creditCard.creditCard ?: return
        val hold = viewModel.hold ?: return
        val paymentIntentClientSecret =
          hold.paymentIntentClientSecret ?: return

        if (!card.isLocalCard) return

        val stripeCardParams =
          viewModel.paymentMethod?.stripeCardParams ?: return

        // The first and last names are joined and trimmed, so a first name "Ann" with a null last
        // name gives "Ann".
        stripeCardParams.name =
          "${card.firstName.orEmpty()} ${card.lastName.orEmpty()}".trim()

        val paymentMethodParams =
          PaymentMethodCreateParams.createCard(stripeCardParams)

        paymentMethodsViewModel.confirmPaymentIntent(
          this,
          paymentMethodParams,
          paymentIntentClientSecret,
          viewModel.hold?.stripeAccount
        )

        setLoading(true)
      }
      else -> { }
    }
  }

  /**
   * Starts a PayPal request for the current subtotal, asking for an address only when the
   * fulfillment type requires one. The result comes back as a PayPalAccountNonce, or through
   * onCancel or onError.
   */
  fun startBraintreeCheckout() {
    buildBraintreeFragment()?.let { braintree ->
      setLoading(true)
      val fulfillmentType = viewModel.fulfillmentType

      BraintreeHelper.requestPayPal(
        braintree,
        viewModel.subtotal,
        fulfillmentType.requiresAddress
      )
    }
  }

  /**
   * These argument keys are shared by newInstance and onViewCreated, and the request codes are
   * matched in onActivityResult.
   */
  companion object {
    val KEY_SHOW_HREF = "showHref"

    val KEY_SHOW_ID = "showId"

    val KEY_INVENTORIES = "inventories"
    val KEY_SEATING_GROUP_LEADER_SLUG = "seatingGroupLeaderSlug"

    val KEY_SEATING_GROUP_INVENTORIES_SLUG = "seatingGroupInventoriesSlug"

    val KEY_HOLD_ID = "holdId"

    val KEY_HOLD_LINK = "holdLink"

    val KEY_DEEP_LINK = "deepLink"

    val KEY_RUSH_CHECKOUT = "isRushCheckout"

    private const val REQUEST_LOGIN = 1492

    val REQUEST_CREDIT_CARD = 123

    private const val REQUEST_PAYMENT_METHODS = 124

    /**
     * Every argument is written even when it is null or 0. The readers treat 0 ids and null
     * strings as absent.
     */
    fun newInstance(
      showHref: String? = null,
      showId: Int = 0,
      holdId: Int = 0,
      holdLink: String? = null,
      seatingGroupLeaderSlug: String? = null,
      seatingGroupInventoriesSlug: String? = null,
      inventories: String? = null,
      deepLink: String? = null,
      isRushCheckout: Boolean = false
    ) =
      CheckoutParentFragment().apply {
        arguments = Bundle().also {
          it.putString(KEY_SHOW_HREF, showHref)
          it.putInt(KEY_SHOW_ID, showId)
          it.putInt(KEY_HOLD_ID, holdId)
          it.putString(KEY_HOLD_LINK, holdLink)
          it.putString(KEY_SEATING_GROUP_LEADER_SLUG, seatingGroupLeaderSlug)
          it.putString(
            KEY_SEATING_GROUP_INVENTORIES_SLUG,
            seatingGroupInventoriesSlug
          )
          it.putString(KEY_INVENTORIES, inventories)
          it.putString(KEY_DEEP_LINK, deepLink)
          it.putBoolean(KEY_RUSH_CHECKOUT, isRushCheckout)
        }
      }
  }
}
