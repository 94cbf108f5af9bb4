/*
 * A bottom sheet that lists saved payment methods from a PaymentMethodsViewModel scoped to the
 * host activity, and lets the user pick, edit, delete or add a card, or start Google Pay or PayPal
 * through CheckoutActivity. onCreate reads the arguments, gets the view model, observes its
 * results and starts a load. onViewCreated wires the buttons, may ask Braintree whether Google Pay
 * is usable, and pushes the current result through onChanged. Choosing a method removes it from
 * the view model, hands it to the listener and dismisses the sheet. The Google Pay flag survives
 * recreation through saveInstanceState and restoreInstanceState.
 */
package com.garlenex.ui.checkout

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.BottomSheetDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView

import com.garlenex.R
import com.garlenex.analytics.Analytics
import com.garlenex.helper.BraintreeHelper
import com.garlenex.helper.FirebaseHelper
import com.garlenex.model.helper.JsonHelper
import com.garlenex.model.rest.bean.CreditCard
import com.garlenex.ui.CreditCardActivity
import com.garlenex.ui.adapter.PaymentMethodsAdapter
import com.garlenex.ui.fragment.GoldstarBottomSheetFragment
import com.garlenex.util.LogUtil
import com.garlenex.util.dpToPx
import com.garlenex.util.getScreenWidth
import com.garlenex.util.isLandscape
import com.garlenex.util.isLargeScreen
import com.garlenex.util.isNotNullOrEmpty
import com.garlenex.util.isTablet
import com.garlenex.util.showAlert

import org.json.JSONObject

class PaymentMethodsBottomSheetFragment : GoldstarBottomSheetFragment(), Observer<PaymentMethodsViewModel.Result>, PaymentMethodsAdapter.OnItemClickListener {

    private lateinit var viewModel: PaymentMethodsViewModel
    private var paymentMethodSelectedListener: OnPaymentMethodSelectedListener? = null

    /**
     * Read from the arguments in onCreate. When true, Google Pay and PayPal are hidden, Braintree
     * setup is skipped and the load gets an extra flag.
     */
    private var savedPaymentMethodsOnly = false
    /**
     * Last known Google Pay availability, kept so populatePaymentMethods and state restore can
     * apply it again after the view is rebuilt.
     */
    private var canUseGooglePay = false

    fun setPaymentMethodSelectedListener(l: OnPaymentMethodSelectedListener?) {
        this.paymentMethodSelectedListener = l
    }

    companion object {

        val braintreeTokenKey = "braintreeToken"
        val showIdKey = "showId"
        val hasRedVelvetSelectedKey = "hasRedVelvetSelected"
        val savedPaymentMethodsOnlyKey = "savedPaymentMethodsOnly"

        private val addCardRequestCode = 1
        private val editCardRequestCode = 2

        /**
         * This instance has no showId, so the screen view is tracked with 0. hasRedVelvetSelected
         * is forced to true, which later reaches setFromCheckout when a card is added.
         */
        fun newSavedPaymentMethodsInstance(braintreeToken: String? = null): PaymentMethodsBottomSheetFragment {
            val f = PaymentMethodsBottomSheetFragment()
            val args = Bundle()
            args.putBoolean(savedPaymentMethodsOnlyKey, true)
            args.putBoolean(hasRedVelvetSelectedKey, true)
            args.putString(braintreeTokenKey, braintreeToken)
            f.arguments = args
            return f
        }

        fun newInstance(showId: Int, braintreeToken: String?, hasRedVelvetSelected: Boolean): PaymentMethodsBottomSheetFragment {
            val f = PaymentMethodsBottomSheetFragment()
            val args = Bundle()
            args.putInt(showIdKey, showId)
            args.putString(braintreeTokenKey, braintreeToken)
            args.putBoolean(hasRedVelvetSelectedKey, hasRedVelvetSelected)
            f.arguments = args
            return f
        }

    }

    private fun setGooglePayButtonVisible(visible: Boolean) {
        canUseGooglePay = visible
        // The view is null before it is created and after it is destroyed, but the flag is still
        // stored so a later call can apply it.
        view?.findViewById<ImageButton>(R.id.googlePayButton)?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    override fun getLayoutId() = R.layout.fragment_payment_method_picker

    private val canUseGooglePayKey = "canUseGooglePay"

    override fun restoreInstanceState(map: Map<String, *>) {
        super.restoreInstanceState(map)
        try {
            // If the map lacks the key or holds a non-Boolean, the current field value is applied
            // again.
            setGooglePayButtonVisible(map[canUseGooglePayKey] as? Boolean ?: canUseGooglePay)
        } catch (e: Exception) {
            LogUtil.logError(logTag, "Error restoring instance state", e)
        }
    }

    override fun saveInstanceState(): MutableMap<String, Any?> {
        val map = super.saveInstanceState()
        map[canUseGooglePayKey] = canUseGooglePay
        return map
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Without a context, the superclass dialog is used and no width change is made.
        return context?.let { ctx ->
            object : BottomSheetDialog(ctx, theme) {
                @SuppressLint("RestrictedApi")
                override fun onCreate(savedInstanceState: Bundle?) {
                    super.onCreate(savedInstanceState)
                    //use half the screen width on tablets and in landscape
                    if (context?.isTablet() ?:false &&
                            context?.isLargeScreen() ?: false == false ||
                            context?.isLandscape() ?: false == true) {
                        // The condition reads as (tablet and not large screen) or landscape,
                        // because && binds tighter than ||. On a 1200px-wide screen the sheet
                        // becomes 600px wide, and -1 is MATCH_PARENT for the height.
                        window.setLayout(this@PaymentMethodsBottomSheetFragment.getScreenWidth() / 2, -1)
                    }
                }
            }
        } ?: super.onCreateDialog(savedInstanceState)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The field keeps its value only when there are no arguments; a missing key reads as
        // false.
        savedPaymentMethodsOnly = arguments?.getBoolean(savedPaymentMethodsOnlyKey) ?: savedPaymentMethodsOnly
        this@PaymentMethodsBottomSheetFragment.activity?.let {
            // The view model is scoped to the activity, so its list and results outlive this
            // sheet.
            this.viewModel = ViewModelProviders.of(it).get(PaymentMethodsViewModel::class.java)
            this.viewModel.results.observe(this@PaymentMethodsBottomSheetFragment, this)
            if (this.savedPaymentMethodsOnly) {
                this.viewModel.load(fragmentHelper.repository2, false, true)
            } else {
                this.viewModel.load(fragmentHelper.repository2, false)
            }
        }
        // getInt returns 0 for a missing key, so saved-only instances report show 0.
        fragmentHelper.analytics2.trackScreenView(this.activity, Analytics.paymentMethodsScreen, arguments?.getInt(showIdKey) ?: 0)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<Button>(R.id.addNewCreditCardButton)?.setOnClickListener {
            this@PaymentMethodsBottomSheetFragment.startAddCreditCard()
        }
        //hide buttons when only showing saved payment methods
        if (savedPaymentMethodsOnly) {
            view.findViewById<ImageButton>(R.id.googlePayButton)?.visibility = View.GONE
            view.findViewById<ImageButton>(R.id.payPalButton)?.visibility = View.GONE
            (view.findViewById<Button>(R.id.addNewCreditCardButton)?.layoutParams as? ViewGroup.MarginLayoutParams)?.let { params ->
                params.marginEnd = this@PaymentMethodsBottomSheetFragment.dpToPx(16)
                // Assigning the params back makes the button lay out again with the 16dp end
                // margin.
                view.findViewById<Button>(R.id.addNewCreditCardButton)?.layoutParams = params
            }

        } else {
            view.findViewById<ImageButton>(R.id.googlePayButton)?.setOnClickListener {
                (this@PaymentMethodsBottomSheetFragment.activity as? CheckoutActivity)?.requestPaymentNonce()
                // dismissAllowingStateLoss does not throw if the activity has already saved its
                // state.
                this@PaymentMethodsBottomSheetFragment.dismissAllowingStateLoss()
            }
            view.findViewById<ImageButton>(R.id.payPalButton)?.setOnClickListener {
                (this@PaymentMethodsBottomSheetFragment.activity as? CheckoutActivity)?.startPayPal()
                this@PaymentMethodsBottomSheetFragment.dismissAllowingStateLoss()
            }
        }
        val linearLayoutManager = LinearLayoutManager(activity)
        view.findViewById<RecyclerView>(R.id.recyclerView)?.layoutManager = linearLayoutManager
        //determine if Google Pay is available
        if (savedInstanceState == null && !this.savedPaymentMethodsOnly &&
                FirebaseHelper.RemoteConfig.getService().braintreeEnabled) {
            // Setup runs only on first creation, outside saved-only mode, when remote config
            // enables Braintree and a token was passed. After recreation the flag comes from
            // restoreInstanceState instead. The callback shows or hides the Google Pay button.
            if (this.arguments?.getString(braintreeTokenKey) != null) {
                try {
                    BraintreeHelper.setUpFragment(this.activity, this.arguments?.getString(braintreeTokenKey), {canUseGooglePay ->
                        setGooglePayButtonVisible(canUseGooglePay)
                    })
                } catch (e: Exception) {
                    LogUtil.logError(logTag, "Error setting up Braintree Fragment", e)
                }
            }
        }
        // Sends the current result through onChanged now that the views exist, so a result the
        // activity-scoped view model already holds appears at once. A null value falls through the
        // when.
        onChanged(viewModel.results.value)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops the host's listener so this fragment no longer refers to it.
        this.paymentMethodSelectedListener = null
    }

    override fun onChanged(result: PaymentMethodsViewModel.Result?) {
        // Null and any other result type do nothing.
        when (result) {
            is PaymentMethodsViewModel.Result.PaymentMethodsResult -> {
                populatePaymentMethods()
            }
            is PaymentMethodsViewModel.Result.PaymentMethodsError -> {
                fragmentHelper.analytics2.trackError(result.error)
                // Closing the error alert triggers a back press on the activity.
                showAlert(result.error, getString(R.string.error_credit_cards)) { _ -> activity?.onBackPressed() }
            }
        }
    }

    private fun populatePaymentMethods() {
        fragmentHelper.hideForeground()
        setGooglePayButtonVisible(canUseGooglePay)
        // A new adapter is built on every call, so the list reflects the view model's current
        // contents.
        view?.findViewById<RecyclerView>(R.id.recyclerView)?.adapter =
                PaymentMethodsAdapter(viewModel, true, this)
        //verify that we have payment methods to show
        val hasSavedPayments = view?.findViewById<RecyclerView>(R.id.recyclerView)?.let {
            // With zero items the header and list are hidden. With no view the result defaults to
            // true.
            it.adapter?.itemCount != 0
        } ?: true
        setSavedMethodsVisible(hasSavedPayments)
    }

    private fun setSavedMethodsVisible(hasSavedPayments: Boolean) {
        val visibility = if (hasSavedPayments) View.VISIBLE else View.GONE
        view?.findViewById<TextView>(R.id.savedPaymentMethodsHeader)?.visibility = visibility
        view?.findViewById<RecyclerView>(R.id.recyclerView)?.visibility = visibility
    }

    private fun startAddCreditCard() {
        this.activity?.let {
            val addCreditCardIntent = CreditCardActivity.Builder(it)
                    .setClientTokenExtra(arguments?.getString(braintreeTokenKey))
                    .setFromCheckout(arguments?.getBoolean(hasRedVelvetSelectedKey) ?: false)
                    .build()
            // The request code lets onActivityResult tell an added card from an edited one.
            startActivityForResult(addCreditCardIntent, addCardRequestCode)
        }
    }

    private fun startEditCreditCard(position: Int) {
        this.activity?.let {
            // position indexes viewModel.paymentMethods and is cast to PaymentMethod.
            val intent = CreditCardActivity.Builder(it)
                    .setCard((viewModel.paymentMethods[position] as PaymentMethod).creditCard)
                    .setClientTokenExtra(arguments?.getString(braintreeTokenKey))
                    .build()
            startActivityForResult(intent, editCardRequestCode)
        }
    }

    private fun deleteCard(position: Int) {
        val creditCard = (viewModel.paymentMethods[position] as PaymentMethod).creditCard
        // On success the card is removed from the view model first and the adapter is notified
        // second, so the item count matches when the removal animates. Then the header and list
        // are hidden if nothing is left.
        viewModel.deleteCard(creditCard).onSuccess {
            fragmentHelper.analytics2.trackEvent(Analytics.creditCardDeletedEvent)
            //remove the card from the list
            viewModel.deleteAt(position)
            view?.findViewById<RecyclerView>(R.id.recyclerView)?.adapter?.notifyItemRemoved(position)
            //verify that we have payment methods to show
            val hasSavedPayments = view?.findViewById<RecyclerView>(R.id.recyclerView)?.let {
                it.adapter?.itemCount != 0
            } ?: true
            setSavedMethodsVisible(hasSavedPayments)
        }.onError {ex ->
            LogUtil.logError(logTag, "Error deleting credit card", ex)
            // The cause's message is parsed as CreditCard JSON to read its errors.base list. For
            // example, two entries become one alert with two lines.
            val card = JsonHelper.service.gson().fromJson<CreditCard>(ex?.cause?.message, CreditCard::class.java)
            val errorString = card?.errors?.base?.joinToString("\n")
            // If no base errors were found, a generic delete-failure alert is shown.
            if (errorString.isNotNullOrEmpty()) {
                showAlert(errorString)
            } else {
                showAlert(ex, getString(R.string.error_deleting_card))
            }
            try {
                // The errors object is converted back to JSON for error tracking. Parse failures
                // are only logged.
                val jsonString = JsonHelper.service.gson().toJson(card?.errors)
                fragmentHelper.analytics2.trackErrors(JSONObject(jsonString))
            } catch (e: Exception) {
                LogUtil.logError(logTag, "Error parsing json", e)
            }
        }.execute(this)
    }

    override fun onItemSelected(position: Int, view: View?) {
        // Selecting a row passes the method on and closes the sheet.
        this.selectPaymentMethod(viewModel.paymentMethods[position] as PaymentMethod)
    }

    override fun onItemEdit(position: Int, view: View?) {
        startEditCreditCard(position)
    }

    override fun onItemDelete(position: Int, view: View?) {
        deleteCard(position)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any OK result reloads and redraws the list. A cancelled result changes nothing.
        if (resultCode == Activity.RESULT_OK) {
            viewModel.refreshPaymentMethods()
            populatePaymentMethods()
            if (requestCode == addCardRequestCode) {
                // Only an added card whose data includes the card extra is auto-selected, which
                // also dismisses the sheet.
                data?.getParcelableExtra<CreditCard>(CreditCardActivity.convertExtraKey)?.let { creditCard ->
                    this.selectPaymentMethod(PaymentMethod(PaymentMethod.Type.CREDIT_CARD, creditCard))
                }
            }
        }
    }

    private fun selectPaymentMethod(paymentMethod: PaymentMethod) {
        // The chosen method is taken out of the view model's list before the listener sees it.
        viewModel.removeMethod(paymentMethod)
        this.notifySelectionAndDismiss(paymentMethod)
    }

    private fun notifySelectionAndDismiss(paymentMethod: PaymentMethod) {
        this.paymentMethodSelectedListener?.onPaymentMethodSelected(paymentMethod)
        // The listener is called before dismissal, while the fragment is still attached.
        this.dismissAllowingStateLoss()
    }

    /**
     * Implemented by the host to receive the chosen method. This fragment always passes a non-null
     * value.
     */
    interface OnPaymentMethodSelectedListener {
        /**
         * Called when a payment method is selected by the user.
         */
        fun onPaymentMethodSelected(paymentMethod: PaymentMethod?)
    }
}
