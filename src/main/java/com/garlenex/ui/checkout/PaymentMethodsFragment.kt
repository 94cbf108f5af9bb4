/*
 * Shows the user's payment methods from PaymentMethodsViewModel and lets them pick one, add a
 * card, or edit or delete a saved card. onCreate gets the view models and subscribes this fragment
 * to results. On first creation, onViewCreated loads the list, waiting for Braintree setup when a
 * token was passed. onChanged rebuilds the list or shows an error. Clicks are handled according to
 * the host: inside CheckoutActivity a choice is returned to the activity, with the fromRedVelvet
 * flag the activity simply finishes, and otherwise credit card taps open the editor.
 */
package com.garlenex.ui.checkout

import android.app.Activity
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.transition.Fade
import android.transition.Slide
import android.view.Gravity
import android.view.View
import android.widget.TextView
import com.garlenex.R
import com.garlenex.analytics.Analytics
import com.garlenex.helper.BraintreeHelper
import com.garlenex.model.helper.JsonHelper
import com.garlenex.model.rest.bean.CreditCard
import com.garlenex.ui.CreditCardActivity
import com.garlenex.ui.PaymentMethodsActivity
import com.garlenex.ui.adapter.PaymentMethodsAdapter
import com.garlenex.ui.fragment.GoldstarBaseFragment
import com.garlenex.ui.redvelvet.RedVelvetSelection
import com.garlenex.util.LogUtil
import com.garlenex.util.isLargeScreen
import com.garlenex.util.isNotNullOrEmpty
import com.garlenex.util.showError
import com.garlenex.util.showMessage
import org.json.JSONObject
import java.util.Locale

/**
 * The fragment acts as both the observer of view model results and the adapter's click listener,
 * so every list event comes back through the overrides below.
 */
class PaymentMethodsFragment : GoldstarBaseFragment(), Observer<PaymentMethodsViewModel.Result>, PaymentMethodsAdapter.OnItemClickListener {

    companion object {
        /**
         * These are Bundle keys, written by newInstance and read back in onViewCreated; the
         * private setters mean only the companion can change them.
         */
        var braintreeTokenArg = "braintreeToken"
            private set
        var showIdArg = "showId"
            private set
        var fromRedVelvetArg = "fromRedVelvet"
            private set

        /**
         * A showId of 0 is what analytics receives when none is given, and a null token skips
         * Braintree setup. Fragment transitions are set only on Lollipop and later; older devices
         * get the default animation.
         */
        fun newInstance(showId: Int = 0, braintreeToken: String? = null, fromRedVelvet: Boolean = false): PaymentMethodsFragment {
            val fragment = PaymentMethodsFragment()
            val args = Bundle()
            args.putInt(showIdArg, showId)
            args.putString(braintreeTokenArg, braintreeToken)
            args.putBoolean(fromRedVelvetArg, fromRedVelvet)
            fragment.arguments = args

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                fragment.exitTransition = Slide(Gravity.LEFT)
                fragment.enterTransition = Fade()
            }
            return fragment
        }

        /**
         * These codes tell results apart in onActivityResult: only an add-card result selects the
         * returned card, while an edit result just refreshes the list.
         */
        private var addCardRequestCode = 23
        private var editCardRequestCode = 24

    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_payment_methods
    }

    /**
     * These are keys for the saveState and restoreState map, kept separate from the argument
     * Bundle keys.
     */
    private val braintreeTokenKey = "braintreeToken"
    private val resultDataKey = "resultData"

    /**
     * This is taken from the arguments on first creation and from restored state afterwards.
     */
    private var braintreeToken: String? = null
    /**
     * The result is held in a field so saveState can persist it along with the token.
     */
    private var resultIntent: Intent? = null
    private var fromCheckout = false
    private var finishOnSelect = false

    private lateinit var paymentMethodsViewModel: PaymentMethodsViewModel
    /**
     * This is null unless the host is CheckoutActivity, so the add and edit flows then pass a null
     * client token.
     */
    private var checkoutViewModel: CheckoutViewModel? = null

    /**
     * The as? casts turn a wrong type into null instead of throwing; any other failure is logged
     * and leaves the fields unchanged.
     */
    override fun restoreState(map: Map<String, Any?>) {
        super.restoreState(map)
        try {
            braintreeToken = map[braintreeTokenKey] as? String
            resultIntent = map[resultDataKey] as? Intent
        } catch (e: Exception) {
            LogUtil.error(logTag, "Error restoring instance state", e)
        }
    }

    override fun saveState(): MutableMap<String, Any?> {
        val savedState = super.saveState()
        savedState[braintreeTokenKey] = braintreeToken
        savedState[resultDataKey] = resultIntent
        return savedState
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The view model is scoped to this fragment, and onChanged receives its results while the
        // fragment is alive.
        paymentMethodsViewModel = ViewModelProviders.of(this).get(PaymentMethodsViewModel::class.java)
        paymentMethodsViewModel.results.observe(this, this)

        (activity as? CheckoutActivity)?.let {
            // The activity-scoped checkout view model is shared with the host and supplies the
            // Braintree client token and the Red Velvet selection used when adding cards.
            checkoutViewModel = ViewModelProviders.of(it).get(CheckoutViewModel::class.java)
        }
    }

    override fun onViewCreated(v: View, savedInstanceState: Bundle?) {
        super.onViewCreated(v, savedInstanceState)

        fragmentHelper.analytics.trackScreen(activity, Analytics.paymentMethods(), arguments?.getInt(showIdArg) ?: 0)
        if (isLargeScreen(activity)) {
            fragmentHelper.preferences
        } else {
            // The toolbar title is set here only on layouts that are not large screens.
            fragmentHelper.setToolbarTitle(this, true, getString(R.string.select_payment_method))
        }
        // On recreation the token comes from restoreState instead, so the argument must not
        // overwrite it.
        if (savedInstanceState == null) {
            braintreeToken = arguments?.getString(braintreeTokenArg)
        }
        fromCheckout = activity is CheckoutActivity
        // Without arguments the current value (false) is kept; with arguments but no key,
        // getBoolean yields false.
        finishOnSelect = arguments?.getBoolean(fromRedVelvetArg) ?: finishOnSelect
        view?.findViewById<RecyclerView?>(R.id.creditCardListView)?.layoutManager = LinearLayoutManager(activity)
        view?.findViewById<RecyclerView?>(R.id.creditCardListView)?.setHasFixedSize(false)

        // The list is loaded only on first creation, which avoids a second load when the fragment
        // is recreated.
        if (savedInstanceState == null) {
            if (braintreeToken != null) {
                try {
                    // Loading waits for the Braintree setup callback. If setup throws, loading
                    // still happens so the list appears anyway; the second argument says whether
                    // the host is PaymentMethodsActivity.
                    BraintreeHelper.setupFragment(activity, braintreeToken) {
                        paymentMethodsViewModel.load(fragmentHelper.repository, activity is PaymentMethodsActivity)
                    }
                } catch (e: Exception) {
                    LogUtil.error(logTag, "Error setting up Braintree Fragment", e)
                    paymentMethodsViewModel.load(fragmentHelper.repository, activity is PaymentMethodsActivity)
                }
            } else {
                paymentMethodsViewModel.load(fragmentHelper.repository, activity is PaymentMethodsActivity)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        (activity as? CheckoutActivity)?.supportActionBar?.setTitle(R.string.select_payment_method)
    }

    /**
     * A successful result redraws the list. An error is tracked, shown, and on dismissal closes
     * the screen with onBackPressed. Null and other results are ignored.
     */
    override fun onChanged(result: PaymentMethodsViewModel.Result?) {
        when (result) {
            is PaymentMethodsViewModel.Result.PaymentMethodsResult -> refreshView()
            is PaymentMethodsViewModel.Result.PaymentMethodsError -> {
                fragmentHelper.analytics.trackError(result.error)
                showError(this, result.error, getString(R.string.error_credit_cards)) {
                    _ ->
                    activity?.onBackPressed()
                }
            }
            else -> {}
        }
    }

    private fun refreshView() {
        // A new adapter is built on each refresh, so it reads the view model's current list and
        // checkout mode.
        view?.findViewById<RecyclerView?>(R.id.creditCardListView)?.adapter = PaymentMethodsAdapter(paymentMethodsViewModel, fromCheckout, this)
        // Locale.US keeps a dot as the decimal separator on every device, so a balance of 12.5
        // becomes "$12.50".
        view?.findViewById<TextView?>(R.id.memberCredit)?.text = java.lang.String.format(Locale.US, "$%.02f", paymentMethodsViewModel.creditBalance)
        fragmentHelper.pauseSift()
    }

    /**
     * A saved method is identified by its row position, whereas selectMethod hands the view model
     * the method itself; that path is used for a card returned from the add flow.
     */
    private fun selectSavedMethod(position: Int, method: PaymentMethod) {
        paymentMethodsViewModel.removeAt(position)
        finishWithMethod(method)
    }

    private fun selectMethod(method: PaymentMethod) {
        paymentMethodsViewModel.removeMethod(method)
        finishWithMethod(method)
    }

    /**
     * In checkout, the method goes back to the host as an extra with RESULT_OK. In Red Velvet mode
     * the activity just finishes. Otherwise the fragment stays open and redraws the list.
     */
    private fun finishWithMethod(method: PaymentMethod) {
        if (fromCheckout) {
            resultIntent = Intent()
            resultIntent?.putExtra(CheckoutActivity.EXTRA_PAYMENT_METHOD, method)
            activity?.setResult(Activity.RESULT_OK, resultIntent)
            activity?.finish()
        } else if (finishOnSelect) {
            activity?.finish()
        } else {
            view?.findViewById<RecyclerView?>(R.id.creditCardListView)?.adapter?.notifyDataSetChanged()
        }
    }

    /**
     * Only RESULT_OK results act; a cancelled add or edit leaves the list as it is. After the
     * refresh, an added card with the credit card extra is selected at once, which in checkout
     * finishes the screen with it.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (resultCode == Activity.RESULT_OK) {
            paymentMethodsViewModel.refresh()
            view?.findViewById<RecyclerView?>(R.id.creditCardListView)?.adapter = PaymentMethodsAdapter(paymentMethodsViewModel, fromCheckout, this)
            if (requestCode == addCardRequestCode) {
                data?.let {
                    val card = data.getParcelableExtra<CreditCard>(CreditCardActivity.EXTRA_CREDIT_CARD)
                    card?.let {
                        selectMethod(PaymentMethod(PaymentMethod.Type.CREDIT_CARD, card))
                    }
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onItemClick(position: Int, v: View?) {
        if (fromCheckout) {
            // The position indexes paymentMethods directly, so adapter rows must match that list's
            // order. Saved types are returned to checkout, while Google Pay and PayPal hand off to
            // the host's own flows; any other type is ignored.
            val method = paymentMethodsViewModel.paymentMethods[position]
            when (method.type) {
                PaymentMethod.Type.CREDIT_CARD,
                PaymentMethod.Type.PAYPAL_SAVED,
                PaymentMethod.Type.APPLE_PAY_SAVED,
                PaymentMethod.Type.ANDROID_PAY_SAVED,
                PaymentMethod.Type.GOOGLE_PAY_SAVED -> {
                    selectSavedMethod(position, method)
                }
                PaymentMethod.Type.ADD_NEW_CARD -> {
                    addNewCard()
                }
                PaymentMethod.Type.GOOGLE_PAY -> {
                    (activity as? CheckoutActivity)?.requestPaymentNonce()
                }
                PaymentMethod.Type.PAYPAL -> {
                    (activity as? CheckoutActivity)?.startPayPal()
                }
                else -> {}
            }
        } else if (finishOnSelect) {
            // In Red Velvet mode, every type other than add-new is treated as a saved selection.
            val method = paymentMethodsViewModel.paymentMethods[position]
            when (method.type) {
                PaymentMethod.Type.ADD_NEW_CARD -> {
                    addNewCard()
                }
                else -> {
                    selectSavedMethod(position, method)
                }
            }
        } else {
            // Outside checkout and Red Velvet mode, only credit card rows open the editor; taps on
            // other rows do nothing.
            val method = paymentMethodsViewModel.paymentMethods[position]
            when (method.type) {
                PaymentMethod.Type.ADD_NEW_CARD -> addNewCard()
                else -> {
                    if (method.type == PaymentMethod.Type.CREDIT_CARD) {
                        onEditClick(position, v)
                    }
                }
            }
        }
    }

    override fun onEditClick(position: Int, v: View?) {
        editCard(position)
    }

    override fun onDeleteClick(position: Int, v: View?) {
        deleteCard(position)
    }

    /**
     * In checkout, the flag passed to setFromCheckout is true only when the Red Velvet selection
     * is not NONE.
     */
    private fun addNewCard() {
        activity?.let {
            val intent = CreditCardActivity.Builder(it)
                    .setClientTokenExtra(checkoutViewModel?.braintreeClientToken)
            if (fromCheckout) {
                intent.setFromCheckout(checkoutViewModel?.redVelvetSelection != RedVelvetSelection.NONE)
            }
            startActivityForResult(intent.build(), addCardRequestCode)
        }
    }

    /**
     * The card to edit is the creditCard of the tapped row, and the result comes back under
     * editCardRequestCode.
     */
    private fun editCard(position: Int) {
        activity?.let {
            startActivityForResult(
                    CreditCardActivity.Builder(it)
                            .setCard(paymentMethodsViewModel.paymentMethods[position].creditCard)
                            .setClientTokenExtra(checkoutViewModel?.braintreeClientToken).build(), editCardRequestCode)
        }
    }

    /**
     * On success, the row is removed from the view model and the adapter at the same position, and
     * a snackbar confirms the removal.
     */
    private fun deleteCard(position: Int) {
        val card = paymentMethodsViewModel.paymentMethods[position].creditCard
        paymentMethodsViewModel
                .deleteCard(card)
                .onSuccess {
                    _ ->
                    paymentMethodsViewModel.deleteAt(position)
                    view?.findViewById<RecyclerView?>(R.id.creditCardListView)?.adapter?.notifyItemRemoved(position)
                    view?.let { Snackbar.make(it, R.string.card_removed, Snackbar.LENGTH_LONG).show() }
                }
                .onError {
                    error ->
                    LogUtil.error(logTag, "Error deleting credit card", error)
                    // The server's message is parsed as a CreditCard to extract its base errors;
                    // any parse failure yields null, which falls through to the generic error.
                    val card: CreditCard? = try { JsonHelper.instance.gson.fromJson(error?.cause?.message, CreditCard::class.java) } catch (e: Exception) { null }
                    // Several base errors are shown one per line; if there are none, the generic
                    // delete error is shown instead.
                    val errorList = card?.errors?.base?.joinToString(separator = "\n")
                    if (errorList.isNotNullOrEmpty()) {
                        showMessage(this, errorList)
                    } else {
                        showError(this, error, getString(R.string.error_deleting_card))
                    }
                    // The parsed errors are also sent to analytics as JSON, and a conversion
                    // failure is only logged.
                    try {
                        val json = JsonHelper.instance.gson.toJson(card?.errors)
                        fragmentHelper.analytics.trackErrorJson(JSONObject(json))
                    } catch (e: Exception) {
                        LogUtil.error(logTag, "Error parsing json", e)
                    }
                }
                .execute(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
