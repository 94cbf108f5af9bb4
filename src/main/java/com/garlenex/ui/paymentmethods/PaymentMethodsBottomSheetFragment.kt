/*
 * Shows a bottom sheet of saved payment methods, plus add-card, Google Pay and Braintree options,
 * and hands the chosen method to a listener before closing. newInstance packs the show id, Google
 * Pay flag and hold Stripe account into the arguments, and the getters read them back when needed.
 * onViewCreated wires the buttons and the list adapter, observes the activity-scoped view model's
 * load and delete results, and then starts the load. Rows call back through the adapter's click
 * listener for selecting and deleting.
 */
package com.garlenex.ui.paymentmethods

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garlenex.R
import com.garlenex.analytics
import com.garlenex.analytics.Analytics
import com.garlenex.app
import com.garlenex.model.helper.JsonHelper
import com.garlenex.model.rest.bean.CreditCard
import com.garlenex.repository
import com.garlenex.ui.adapter.PaymentMethodsAdapter
import com.garlenex.ui.checkout.CheckoutParentFragment
import com.garlenex.ui.checkout.PaymentProcessor
import com.garlenex.ui.custom.TintableDividerItemDecoration
import com.garlenex.util.getScreenWidth
import com.garlenex.util.isNotNullOrBlank
import com.garlenex.util.isPortrait
import com.garlenex.util.isSw600Dp
import com.garlenex.util.isSw720Dp
import com.garlenex.util.logError
import com.garlenex.util.showFragmentAlert
import com.garlenex.util.showFragmentErrorAlert
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.GoldstarBottomSheetFragment
import com.google.android.material.card.MaterialCardView
import org.json.JSONObject

/**
 * Acts as the adapter's row listener, so tapping a row arrives in onPaymentMethodSelected and
 * deleting one arrives in onPaymentMethodDelete.
 */
class PaymentMethodsBottomSheetFragment : GoldstarBottomSheetFragment(R.layout.fragment_bottom_sheet_payment_methods), PaymentMethodsAdapter.OnItemClickListener {

    companion object {

        private val SHOW_ID_KEY = "showId"
        fun getShowIdKey() = SHOW_ID_KEY
        private val CAN_USE_GOOGLE_PAY_KEY = "canUseGooglePay"
        fun getCanUseGooglePayKey() = CAN_USE_GOOGLE_PAY_KEY
        private val HOLD_STRIPE_ACCOUNT_KEY = "holdStripeAccount"
        fun getHoldStripeAccountKey() = HOLD_STRIPE_ACCOUNT_KEY

        /**
         * A null holdStripeAccount is stored as null, and the holdStripeAccount getter then
         * returns null.
         */
        fun newInstance(showId: Int, canUseGooglePay: Boolean, holdStripeAccount: String?): PaymentMethodsBottomSheetFragment {
            val paymentMethodsDialogFragment = PaymentMethodsBottomSheetFragment()
            val args = Bundle().apply {
                putInt(getShowIdKey(), showId)
                putBoolean(getCanUseGooglePayKey(), canUseGooglePay)
                putString(getHoldStripeAccountKey(), holdStripeAccount)
            }
            paymentMethodsDialogFragment.arguments = args
            return paymentMethodsDialogFragment
        }
    }

    /**
     * Because the owner is the activity, the view model and its LiveData outlive this sheet, so a
     * new instance receives whatever result an earlier one left behind.
     */
    private val viewModel: PaymentMethodsViewModel by viewModels(ownerProducer = { requireActivity() }) {
        PaymentMethodsViewModelFactory(
            repository,
            app
        )
    }
    /**
     * Missing arguments or a missing key both give false, which hides the Google Pay card.
     */
    private val canUseGooglePay: Boolean
        get() = arguments?.getBoolean(getCanUseGooglePayKey()) ?: false
    private val holdStripeAccount: String?
        get() = arguments?.getString(getHoldStripeAccountKey())

    /**
     * Cleared in onDestroy so the sheet does not keep the host referenced after it is gone.
     */
    var listener: OnPaymentMethodSelectedListener? = null

    /**
     * If the parent is not a CheckoutParentFragment, nothing is started but the sheet still
     * closes.
     */
    private fun onCheckoutParentClick(view: View) {
        (parentFragment as? CheckoutParentFragment)?.startBraintreeCheckout()
        dismiss()
    }
    private fun onAddCreditCardClick(view: View) {
        openCreditCardFragment()
    }
    private fun onGooglePayClick(view: View) {
        selectPaymentMethod(PaymentMethod(PaymentMethod.Type.GOOGLE_PAY))
    }

    private fun setPaymentMethodsVisible(visible: Boolean) {
        view?.findViewById<TextView>(R.id.payment_methods_header)?.visibility = if (visible) View.VISIBLE else View.GONE
        view?.findViewById<RecyclerView>(R.id.payment_methods_recycler_view)?.visibility = if (visible) View.VISIBLE else View.GONE
    }

    private fun updatePaymentMethods(paymentMethods : List<PaymentMethod>) {
        hideLoadingView()

        val adapter = view?.findViewById<RecyclerView>(R.id.payment_methods_recycler_view)?.adapter as? PaymentMethodsAdapter
        adapter?.submitList(paymentMethods)

        // A missing view or adapter makes the comparison null == 0, which is false, so the list is
        // shown. The Success observer then sets visibility again from the list's emptiness.
        setPaymentMethodsVisible(!(view?.findViewById<RecyclerView>(R.id.payment_methods_recycler_view)?.adapter?.itemCount == 0))
    }

    private fun openCreditCardFragment() {
        // The parent, not this sheet, is set as target, because this sheet dismisses right after
        // presenting and the card result must reach the checkout.
        val fragment = CreditCardFragment.newInstance(true, holdStripeAccount).apply {
            setTargetFragment(parentFragment, CheckoutParentFragment.REQUEST_CREDIT_CARD)
        }
        fragment.present(activity, activity?.supportFragmentManager)
        dismiss()
    }

    private fun selectPaymentMethod(paymentMethod: PaymentMethod) {
        this.listener?.onPaymentMethodSelected(paymentMethod)
        dismiss()
    }

    /**
     * Only a card whose expired flag is true is ignored, and the sheet stays open. A null card or
     * a null expired flag passes through.
     */
    override fun onPaymentMethodSelected(paymentMethod: PaymentMethod) {
        if (paymentMethod.creditCard?.expired != true) {
            selectPaymentMethod(paymentMethod)
        }
    }

    override fun onPaymentMethodDelete(paymentMethod: PaymentMethod) {
        this.viewModel.deletePaymentMethod(paymentMethod)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Without a context, the default dialog is used and the half-width sizing is skipped.
        val context = context ?: return super.onCreateDialog(savedInstanceState)
        return object : BottomSheetDialog(context, theme) {
            override fun onCreate(savedInstanceState: Bundle?) {
                super.onCreate(savedInstanceState)

                // On larger screens the sheet takes half of the screen width
                if ((isSw600Dp(this.context) && !isPortrait(this.context)) || isSw720Dp(this.context)) {
                    window?.setLayout(getScreenWidth() / 2, ViewGroup.LayoutParams.MATCH_PARENT)
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        listener = null
    }

    override fun onResume() {
        super.onResume()

        val screenName = Analytics.paymentMethodsCheckoutScreen
        // When the show id is absent, 0 is reported.
        analytics.trackScreenView(activity, screenName, arguments?.getInt(getShowIdKey()) ?: 0)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        view.findViewById<Button>(R.id.add_credit_card_button)?.setOnClickListener { onAddCreditCardClick(it) }
        view.findViewById<MaterialCardView>(R.id.google_pay_card)?.apply {
            isVisible = canUseGooglePay
        }
        view.findViewById<MaterialCardView>(R.id.google_pay_card)?.setOnClickListener { onGooglePayClick(it) }
        view.findViewById<MaterialCardView>(R.id.braintree_card)?.setOnClickListener { onCheckoutParentClick(it) }
        view.findViewById<MaterialCardView>(R.id.braintree_card)?.apply {
            // The Braintree card appears only when the view model's processor is BRAINTREE.
            isVisible = viewModel.paymentProcessor == PaymentProcessor.BRAINTREE
        }

        // RecyclerView
        view.findViewById<RecyclerView>(R.id.payment_methods_recycler_view)?.layoutManager = LinearLayoutManager(activity)
        view.findViewById<RecyclerView>(R.id.payment_methods_recycler_view)?.addItemDecoration(
            TintableDividerItemDecoration(
                context,
                DividerItemDecoration.VERTICAL,
                view.context.getColor(R.color.dividerColor)
            )
        )
        view.findViewById<RecyclerView>(R.id.payment_methods_recycler_view)?.adapter = PaymentMethodsAdapter(true, this)

        // LiveData
        viewModel.paymentMethodsResult?.observe(viewLifecycleOwner, Observer {
            if (it is PaymentMethodsViewModel.PaymentMethodsResult.Success) {
                updatePaymentMethods(it.paymentMethods)
                setPaymentMethodsVisible(it.paymentMethods.isNotEmpty())

                // An empty list tells the listener but leaves the sheet open for adding a card or
                // choosing Google Pay.
                if (it.paymentMethods.isEmpty()) {
                    this.listener?.onPaymentMethodsEmpty()
                }
            } else if (it is PaymentMethodsViewModel.PaymentMethodsResult.Failure) {
                analytics.trackException(it.error)

                // Dismissing the alert triggers a back press, which leaves the sheet.
                showFragmentErrorAlert(it.error, getString(R.string.we_couldnt_load_your)) {
                    activity?.onBackPressed()
                }
            }
        })
        viewModel.deletePaymentMethodResult?.observe(viewLifecycleOwner, Observer {
            if (it is PaymentMethodsViewModel.DeletePaymentMethodResult.Success) {
                analytics.trackSocialEvent(Analytics.deleteCreditCardEvent)
                // Resetting to null stops a later observer from replaying the same success, since
                // the LiveData belongs to the activity.
                this.viewModel.deletePaymentMethodResult.value = null
            } else if (it is PaymentMethodsViewModel.DeletePaymentMethodResult.Failure) {
                // The failure's cause message is read as CreditCard JSON to reach server
                // validation errors. Any parse failure yields null and falls through to the
                // generic alert.
                val creditCard = try { JsonHelper.fromString(it.error.cause?.message, CreditCard::class.java) } catch (e: Exception) { null }
                // Base errors are shown one per line, so ["a", "b"] becomes "a\nb". An empty list
                // gives a blank string and the generic alert.
                val errorText = creditCard?.errors?.base?.joinToString("\n")
                if (errorText.isNotNullOrBlank()) {
                    showFragmentAlert(errorText)
                } else {
                    showFragmentErrorAlert(it.error, getString(R.string.we_couldnt_remove_your))
                }

                // The error object is sent to analytics as context. A JSON failure here is logged
                // instead of thrown, so the reset below still runs.
                try {
                    creditCard?.errors?.let {
                        val json = JsonHelper.toJson(it)
                        analytics.trackContext(JSONObject(json))
                    }
                } catch (ex: Exception) {
                    val message = "Error parsing json"
                    logError(message, it.error)
                }
                // Cleared for the same reason as on success, so the failure alert does not
                // reappear on the next observation.
                this.viewModel.deletePaymentMethodResult.value = null
            }
        })

        // Runs after both observers are registered.
        viewModel.loadPaymentMethods(holdStripeAccount)
    }

    /**
     * Implemented by the host, which receives the chosen method or is told when the loaded list is
     * empty.
     */
    interface OnPaymentMethodSelectedListener {
        fun onPaymentMethodSelected(paymentMethod: PaymentMethod?)
        fun onPaymentMethodsEmpty()
    }
}
