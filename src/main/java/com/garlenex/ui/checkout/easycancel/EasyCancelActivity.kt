/*
 * Runs a cancel-and-refund flow for one purchase. The purchase and an unlimited-comps flag come
 * from the launch intent and go to an activity-scoped EasyCancelViewModel, and a tickets fragment
 * is placed in the container. The activity observes the view model's result LiveData. A preview
 * result swaps in the confirm fragment, an error shows a message, and a refund result opens the
 * receipt screen and finishes. The progress indicator follows the saved and restored loading flag,
 * while the view model's isRefundInProgress blocks back presses and keeps the indicator visible.
 */
package com.garlenex.ui.checkout.easycancel

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.garlenex.R
import com.garlenex.model.rest.bean.Purchase
import com.garlenex.model.rest.bean.Address
import com.garlenex.ui.GoldstarBaseActivity
import com.garlenex.ui.ReceiptActivity
import com.garlenex.util.LogUtil
import com.garlenex.util.bindText
import com.garlenex.util.clearBackStack
import com.garlenex.util.isNotNullOrBlank
import com.garlenex.util.loadImage

/*
 * Wraps the process of easily cancelling an event
 */
class EasyCancelActivity : GoldstarBaseActivity(), Observer<EasyCancelViewModel.Result> {
    /**
     * Intent extra keys, written by Builder and read in onCreate.
     */
    companion object {
        val purchaseExtraKey = "purchase"
        val usedUnlimitedCompsExtraKey = "usedUnlimitedComps"
    }

    /**
     * Key for the loading flag in the map passed between saveInstanceState and
     * restoreInstanceState.
     */
    private val loadingKey = "isLoading"

    /**
     * When true, refreshProgressState shows progress; when false, it hides progress only if no
     * refund is running.
     */
    private var loading = false

    private lateinit var viewModel: EasyCancelViewModel

    private var purchase: Purchase? = null
    private var usedUnlimitedComps: Boolean = false

    /**
     * Public so the confirm fragment can turn loading on before it starts the refund; each change
     * immediately updates the progress display.
     */
    fun setLoading(value: Boolean) {
        loading = value

        refreshProgressState()
    }

    override fun getLayoutId(): Int = R.layout.activity_easy_cancel

    /**
     * A missing or non-Boolean saved value keeps the current flag, and any exception is logged
     * rather than rethrown.
     */
    override fun restoreInstanceState(state: Map<String, Any>) {
        super.restoreInstanceState(state)

        try {
            setLoading(state[loadingKey] as? Boolean ?: loading)
        }
        catch (e: Exception) {
            LogUtil.a(tag(), "Error restoring instance state", e)
        }
    }

    override fun saveInstanceState(): MutableMap<String, Any> =
            super.saveInstanceState().apply {
                set(loadingKey, loading)
            }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The provider keeps this instance across configuration changes, so isRefundInProgress
        // survives recreation and the fragments get the same instance through the activity.
        viewModel = ViewModelProviders.of(this).get(EasyCancelViewModel::class.java)

        setSupportActionBar(toolbar())
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        setFinishOnTouchOutside(false)

        purchase = intent.getParcelableExtra(purchaseExtraKey)
        usedUnlimitedComps = intent.getBooleanExtra(usedUnlimitedCompsExtraKey, false)

        // On recreation, loading is forced on only while a refund is still running. On a fresh
        // launch, it starts on until an observed result clears it.
        if (savedInstanceState != null) {
            if (viewModel.isRefundInProgress) {
                setLoading(true)
            }
        }
        else {
            setLoading(true)
        }

        setupViewModelAndFragments()
    }

    override fun onResume() {
        super.onResume()

        refreshProgressState()
    }

    /**
     * Keeps the progress indicator up for as long as a refund request is running, even if loading
     * is false.
     */
    override fun hideProgressIfIdle() {
        if (!viewModel.isRefundInProgress) {
            super.hideProgressIfIdle()
        }
    }

    private fun setupViewModelAndFragments() {
        // The activity is its own observer, bound to its lifecycle, and the observer is registered
        // before the view model is initialized with the purchase.
        viewModel.resultLiveData.observe(this, this)
        viewModel.initialize(repository, analytics, purchase, usedUnlimitedComps)

        // When the view model has no performLink, a restored fragment other than the tickets
        // fragment is discarded below.
        val notPerformLink = (viewModel.performLink == null)

        // An empty container means a first launch. The tickets fragment is added without a back
        // stack entry, so pressing back there leaves the activity.
        if (supportFragmentManager.findFragmentById(R.id.container) == null) {
            supportFragmentManager.beginTransaction()
                    .add(R.id.container, EasyCancelTicketsFragment())
                    .commit()

        } else if (supportFragmentManager.findFragmentById(R.id.container) !is EasyCancelTicketsFragment &&
                notPerformLink) {
            // Clears stacked confirm entries before the tickets fragment replaces them, so back
            // does not return to a stale screen.
            clearBackStack(supportFragmentManager)
            supportFragmentManager.beginTransaction()
                    .replace(R.id.container, EasyCancelTicketsFragment())
                    .commit()
        }


        bindEventDetails()
    }

    fun refreshProgressState() {
        if (loading) {
            showProgress()
        }
        else {
            hideProgressIfIdle()
        }
    }

    /**
     * Compares simple class names, so if the confirm fragment is already shown, a second preview
     * result starts no transaction. The new fragment goes on the back stack, so back returns to
     * the previous screen.
     */
    private fun replaceFragment(fragment: Fragment) {
        val currentFragment = supportFragmentManager.findFragmentById(R.id.container)
        val currentFragmentName = currentFragment?.javaClass?.simpleName

        if (currentFragmentName != fragment.javaClass.simpleName) {
            supportFragmentManager.beginTransaction()
                    .replace(R.id.container,
                            fragment,
                            fragment.javaClass.simpleName)
                    .addToBackStack(null)
                    .commit()
        }
    }

    override fun onBackPressed() {
        when {
            // While a refund is in progress, back presses are ignored, so the user cannot leave
            // mid-request.
            !viewModel.isRefundInProgress -> {
                refreshProgressState()
                super.onBackPressed()
            }
            else -> {}
        }
    }

    /**
     * A null result falls to the else branch, which only refreshes progress.
     */
    override fun onChanged(result: EasyCancelViewModel.Result?) {
        when (result) {
            is EasyCancelViewModel.Result.InitEasyCancelResult -> {
                setLoading(false)
                refreshProgressState()
            }
            is EasyCancelViewModel.Result.EasyCancelPreviewResult -> {
                setLoading(false)
                replaceFragment(EasyCancelConfirmFragment())
                // Replaces the consumed preview with the init result, so a later observer, for
                // example after rotation, does not replay the fragment swap.
                viewModel.resultLiveData.value = EasyCancelViewModel.Result.InitEasyCancelResult()
                refreshProgressState()
            }
            is EasyCancelViewModel.Result.EasyCancelPreviewError -> {
                setLoading(false)
                // After a preview failure, the current fragment stays in place.
                showError(R.string.error_easy_cancel_preview, result.error)
                viewModel.resultLiveData.value = EasyCancelViewModel.Result.InitEasyCancelResult()

            }
            is EasyCancelViewModel.Result.EasyCancelRefundResult -> {
                //done
                ReceiptActivity.Builder(this)
                        .setFromEasyCancel()
                        .setCredits(ArrayList(result.credits))
                        .setHref(result.purchase?.receiptsLink)
                        .setEventName(result.purchase?.event?.title)
                        .setVenueName(result.purchase?.event?.venue?.name)
                        .setDateAndTime(result.purchase?.show?.dateAndTime)
                        .setPurchaseNumber(result.purchase?.id ?: 0)
                        .intent
                        .let {
                            // RESULT_OK tells the caller the cancel succeeded. Loading is not
                            // cleared because the activity finishes right after the receipt screen
                            // starts.
                            setResult(RESULT_OK)
                            startActivity(it)
                            finish()
                        }
            }
            is EasyCancelViewModel.Result.EasyCancelRefundError -> {
                setLoading(false)
                // Clears isRefundInProgress, so back presses and hideProgressIfIdle work again
                // after a failed refund.
                resetAfterError()

                showError(R.string.error_easy_cancel_perform, result.error)
                viewModel.resultLiveData.value = EasyCancelViewModel.Result.InitEasyCancelResult()
            }
            else -> refreshProgressState()
        }
    }

    private fun resetAfterError() {
        viewModel.isRefundInProgress = false
        setLoading(false)
    }

    /**
     * Each field is filled only while its view is blank, so repeated calls do not overwrite what
     * is shown. Fulfillment type and the seating chart button are always hidden.
     */
    private fun bindEventDetails() {
        if (findViewById<ImageView>(R.id.eventImage)?.drawable == null) {
            findViewById<ImageView>(R.id.eventImage)?.loadImage(viewModel.event?.imageUrl)
        }

        if (findViewById<TextView>(R.id.eventName)?.text.isNullOrBlank()) {
            findViewById<TextView>(R.id.eventName)?.bindText(viewModel.event?.title)
        }

        if (findViewById<TextView>(R.id.venueName)?.text.isNullOrBlank()) {
            val address: Address? = viewModel.event?.venue?.address
            // With an address, the venue line reads as name, locality and region, for example
            // "Hall - Springfield, IL". Without one, the view is hidden.
            if (address != null) {
                findViewById<TextView>(R.id.venueName)?.visibility = View.VISIBLE
                findViewById<TextView>(R.id.venueName)?.text =
                        "${viewModel.event?.venue?.name} - ${viewModel.event?.venue?.address?.locality}, " +
                                "${viewModel.event?.venue?.address?.region}"
            }
            else {
                findViewById<TextView>(R.id.venueName)?.visibility = View.GONE
            }
        }

        if (findViewById<TextView>(R.id.showTime)?.text.isNullOrBlank()) {
            val dateAndTime = viewModel.show?.dateAndTime
            if (dateAndTime.isNotNullOrBlank()) {
                findViewById<TextView>(R.id.showTime)?.visibility = View.VISIBLE
                findViewById<TextView>(R.id.showTime)?.text = dateAndTime
            } else {
                findViewById<TextView>(R.id.showTime)?.visibility = View.GONE
            }
        }

        findViewById<TextView>(R.id.fulfillmentType)?.visibility = View.GONE
        findViewById<TextView>(R.id.viewSeatingChartButton)?.visibility = View.GONE
    }

    /**
     * Without withUnlimitedComps, the activity reads the flag as false. The purchase may be null.
     */
    class Builder(c: Context) {
        private val intent = Intent(c, EasyCancelActivity::class.java)

        fun withUnlimitedComps() : Builder {
            intent.putExtra(usedUnlimitedCompsExtraKey, true)
            return this
        }

        fun withPurchase(purchase: Purchase?) : Builder {
            intent.putExtra(purchaseExtraKey, purchase)
            return this
        }

        fun build(): Intent {
            return intent
        }
    }
}
