/*
 * Shows the user's payment methods and account balance in a list backed by an activity-scoped
 * PaymentMethodsViewModel. onViewCreated sets up the RecyclerView, attaches observers for the load
 * and delete results, and only then asks the view model to load. A successful load fills the
 * adapter, shows the balance and hides the loading view. Each handled failure resets its LiveData
 * to null. Adapter callbacks send deletions to the view model; in pick mode a selected card
 * becomes the default and the activity finishes.
 */
package com.garlenex.ui.paymentmethods

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.garlenex.R
import com.garlenex.analytics
import com.garlenex.analytics.Analytics
import com.garlenex.app
import com.garlenex.repository
import com.garlenex.model.helper.JsonHelper
import com.garlenex.model.rest.bean.CreditCard
import com.garlenex.ui.adapter.PaymentMethodsAdapter
import com.garlenex.ui.checkout.CreditCardUtil
import com.garlenex.ui.fragment.GoldstarBaseFragment
import com.garlenex.ui.paymentmethods.PaymentMethodsViewModel.DeletePaymentMethodResult
import com.garlenex.ui.paymentmethods.PaymentMethodsViewModel.PaymentMethodsResult
import com.garlenex.util.dpToPx
import com.garlenex.util.isSw720Dp
import com.garlenex.util.isNotNullOrBlank
import com.garlenex.util.logError
import com.garlenex.util.setVerticalPadding
import com.garlenex.util.showFragmentAlert
import com.garlenex.util.showFragmentErrorAlert
import com.google.android.material.snackbar.Snackbar
import org.json.JSONObject
import java.util.Locale

class PaymentMethodsFragment : GoldstarBaseFragment(R.layout.fragment_payment_methods), PaymentMethodsAdapter.OnItemClickListener {

    companion object {

        private val SHOW_ID_KEY = "showId"

        /**
         * Public read-only access to SHOW_ID_KEY, so callers read and write the same argument key
         * that newInstance uses.
         */
        val showIdKey: String
            get() = SHOW_ID_KEY

        /** Set (by the older PaymentMethodsActivity) when the list is opened to pick a card. */
        val fromRedVelvetArg = "fromRedVelvet"

        /**
         * Both arguments are always written, so a fragment built here has showId 0 and pick mode
         * off unless the caller passes other values.
         */
        fun newInstance(showId: Int = 0, from: Boolean = false): PaymentMethodsFragment {
            val fragment = PaymentMethodsFragment()
            val args = Bundle()

            args.putInt(showIdKey, showId)
            args.putBoolean(fromRedVelvetArg, from)
            fragment.arguments = args

            return fragment
        }
    }

    /**
     * Activity-scoped, so this fragment shares one view model and its LiveData results with the
     * rest of the activity, and they outlive this fragment's view.
     */
    private val viewModel: PaymentMethodsViewModel by activityViewModels {
        PaymentMethodsViewModelFactory(repository, app)
    }


    override fun onDestroy() {
        super.onDestroy()

        // Sends RESULT_OK with no data to the target fragment, if one is set, whenever this
        // fragment is destroyed, whatever happened on screen.
        targetFragment?.onActivityResult(targetRequestCode, Activity.RESULT_OK, null)
    }

    override fun onResume() {
        super.onResume()

        // Falls back to showId 0 when there are no arguments.
        analytics.trackScreenView(activity, Analytics.creditCardListScreen, arguments?.getInt(SHOW_ID_KEY) ?: 0)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        if (isSw720Dp(context)) {
            hideChrome()
        } else {
            showChrome()
        }

        // Layout manager, dividers and adapter must be set before any result arrives, because
        // updatePaymentMethods reaches the adapter by casting.
        this.view?.findViewById<RecyclerView>(R.id.paymentMethodsRecyclerView)?.layoutManager = LinearLayoutManager(activity)
        this.view?.findViewById<RecyclerView>(R.id.paymentMethodsRecyclerView)?.addItemDecoration(DividerItemDecoration(activity, DividerItemDecoration.VERTICAL))
        this.view?.findViewById<RecyclerView>(R.id.paymentMethodsRecyclerView)?.adapter = PaymentMethodsAdapter(hideDefaultIcon = false, listener = this)

        // Observers are tied to viewLifecycleOwner, so they stop when the view is destroyed. On
        // re-attach, LiveData delivers its last value again. A null value falls through to the
        // empty else branch.
        viewModel.paymentMethodsResult?.observe(viewLifecycleOwner, Observer { result ->
            when (result) {
                is PaymentMethodsResult.Success -> {
                    updatePaymentMethods(result.paymentMethods)
                }
                is PaymentMethodsResult.Failure -> {
                    analytics.trackException(result.error)
                    showFragmentErrorAlert(throwable = result.error, message = getString(R.string.error_loading_your_payment_methods)) {
                        activity?.onBackPressed()
                    }
                    // Clearing the value keeps the error alert from appearing again when a
                    // recreated view re-observes the shared LiveData.
                    viewModel.paymentMethodsResult.value = null
                }
                else -> {}
            }
        })

        viewModel.deletePaymentMethodResult?.observe(viewLifecycleOwner, Observer { result ->
            when (result) {
                is DeletePaymentMethodResult.Success -> {
                    Snackbar.make(view, R.string.payment_method_deleted, Snackbar.LENGTH_LONG).show()
                    viewModel.deletePaymentMethodResult.value = null
                }
                is DeletePaymentMethodResult.Failure -> {
                    // The failure message is read as a CreditCard JSON body. Its errors.base
                    // entries are joined one per line, so two base errors show as a two-line
                    // alert.
                    val creditCard = JsonHelper.fromString<CreditCard>(result.error.message, CreditCard::class.java)
                    val errorMessage = creditCard?.errors?.base?.joinToString("\n")

                    if (isNotNullOrBlank(errorMessage)) {
                        showFragmentAlert(errorMessage)
                    } else {
                        // Used when no non-blank server text was found, so the user always sees
                        // some error.
                        showFragmentErrorAlert(throwable = result.error, message = getString(R.string.error_deleting_this_payment_method))
                    }

                    // The errors object is turned back into JSON for analytics. Any exception here
                    // is logged rather than thrown, so the reset below still runs.
                    try {
                        if (creditCard?.errors != null) {
                            analytics.trackContext(JSONObject(JsonHelper.toJson(creditCard.errors)))
                        }
                    } catch (exception: Exception) {
                        logError("Error parsing json", exception)
                    }

                    viewModel.deletePaymentMethodResult.value = null
                }
                null -> {}
            }
        })

        this.view?.findViewById<TextView>(R.id.infoTextView)?.setVerticalPadding(dpToPx(16))

        // Called after both observers are registered, so the first result is not missed.
        viewModel.loadPaymentMethods(null)
    }

    /**
     * The outcome comes back through deletePaymentMethodResult, observed above.
     */
    override fun onPaymentMethodDelete(method: PaymentMethod) {
        viewModel.deletePaymentMethod(method)
    }

    /**
     * Outside pick mode, selecting a card does nothing here.
     */
    override fun onPaymentMethodSelected(method: PaymentMethod) {
        // Opened to pick a card (fromRedVelvetArg): the picked card becomes the default card of
        // the session's card list and the screen closes.
        if (arguments?.getBoolean(fromRedVelvetArg) == true) {
            CreditCardUtil.getInstance().selectDefaultCard(method.creditCard)
            activity?.finish()
        }
    }

    /**
     * Called only for a successful load. It replaces the adapter's list, refreshes the balance and
     * hides the loading view.
     */
    private fun updatePaymentMethods(paymentMethods: List<PaymentMethod>) {
        (view?.findViewById<RecyclerView>(R.id.paymentMethodsRecyclerView)?.adapter as? PaymentMethodsAdapter)?.submitList(paymentMethods)

        // Uses the default locale with two decimals and a literal dollar sign: 12.5 becomes $12.50
        // in an English locale and $12,50 where a comma is the decimal separator.
        view?.findViewById<TextView>(R.id.accountBalanceTextView)?.text = String.format(Locale.getDefault(), "$%.02f", viewModel.getAccountBalance())

        hideLoadingView()
    }
}
