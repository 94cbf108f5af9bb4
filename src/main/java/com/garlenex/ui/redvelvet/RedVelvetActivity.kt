/*
 * Shows the Red Velvet plans to a signed-in user, lets them pick monthly, quarterly, yearly, no
 * plan or cancel, and either saves that choice through RedVelvetViewModel or returns it to the
 * caller. onCreate wires each row's click listener, gets the view model, may seed its selection
 * from the intent, then observes stateLiveData so that every new state passes through onChanged
 * into updatePlanViews and setControlsEnabled. Each row click goes through applySelection, which
 * stores the choice on the view model, moves the check mark, rewrites the fine print and
 * re-evaluates the Save button. The view model's selection and trackingEnabled flag decide whether
 * Save hands the choice back with setResult or asks the view model to save it. A signed-out user
 * only gets the sign-in dialog, and a successful sign-in recreates the activity.
 */
package com.garlenex.ui.redvelvet

import android.app.Activity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import com.garlenex.R
import com.garlenex.analytics
import com.garlenex.analytics.Analytics
import com.garlenex.repository
import com.garlenex.ui.CreditCardActivity
import com.garlenex.ui.GoldstarBaseActivity
import com.garlenex.ui.PaymentMethodsActivity
import com.garlenex.ui.checkout.CheckoutActivity
import com.garlenex.ui.checkout.CreditCardUtil
import com.garlenex.ui.mailingpreferences.MailingPreferencesActivity
import com.garlenex.util.DateUtil
import com.garlenex.util.dpToPx
import com.garlenex.util.getThemeColor
import com.garlenex.util.isSw600Dp
import com.garlenex.util.showAlert
import com.garlenex.util.showErrorAlert
import com.garlenex.util.tint
import com.garlenex.util.tintActivityChrome
import kotlin.math.min

/**
 * Activity to show Red Velvet status and plans.
 * If the user is not currently a Red Velvet member, then they can purchase it.
 */
class RedVelvetActivity : GoldstarBaseActivity(R.layout.activity_red_velvet), Observer<RedVelvetState?> {
    private lateinit var viewModel: RedVelvetViewModel
    /**
     * Request codes for the screens started from here; only recreateRequestCode is acted on in
     * onActivityResult, while the card and payment-method codes only tag their launches.
     */
    private val creditCardRequestCode = 1
    private val paymentRequestCode = 2
    private val recreateRequestCode = 3

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        analytics.trackScreenView(this, Analytics.redVelvetScreen)
        // On screens whose smallest width is at least 600dp the screen is set up as a dialog
        // instead of getting a toolbar, and the cropped header's top padding becomes 16dp with its
        // other paddings kept.
        if (isSw600Dp(this)) {
            setupAsDialog()
            findViewById<TextView>(R.id.croppedHeader)?.let { croppedHeader ->
                croppedHeader.setPadding(croppedHeader.paddingLeft, dpToPx(16), croppedHeader.paddingRight, croppedHeader.paddingBottom)
            }
        } else {
            setupToolbar(true, getString(R.string.red_velvet))
        }
        tintActivityChrome(null, -1)
        // Listeners, the view model and state loading are set up only for a signed-in user.
        if (repository.isLoggedIn) {
            // The flag defaults to false when the extra is absent and is handed to the view
            // model's initialize.
            val fromCheckout = intent.getBooleanExtra("fromCheckout", false)
            findViewById<LinearLayout>(R.id.editSubs)?.setOnClickListener { _ ->
                openMailingPreferences()
            }
            findViewById<LinearLayout>(R.id.creditCardLayout)?.setOnClickListener { _ ->
                choosePaymentMethod()
            }
            findViewById<LinearLayout>(R.id.monthlySub)?.setOnClickListener { _ ->
                selectMonthly()
            }
            findViewById<RelativeLayout>(R.id.quarterlySub)?.setOnClickListener { _ ->
                selectQuarterly()
            }
            findViewById<RelativeLayout>(R.id.yearlySub)?.setOnClickListener { _ ->
                selectYearly()
            }
            findViewById<LinearLayout>(R.id.noThanks)?.setOnClickListener { _ ->
                selectNone()
            }
            findViewById<LinearLayout>(R.id.cancelRedVelvet)?.setOnClickListener { _ ->
                selectCancel()
            }
            findViewById<android.widget.Button?>(R.id.saveButton)?.setOnClickListener { _ ->
                saveSelection()
            }
            // ViewModelProvider gives back the same view model across configuration changes, so
            // the selection and loaded state survive a rotation.
            viewModel = ViewModelProvider(this).get(RedVelvetViewModel::class.java)

            // If there is a selection, then it is only valid the first time this screen is shown
            if (intent.hasExtra("selection") && viewModel.trackingEnabled && savedInstanceState == null) {
                viewModel.selection = (intent.getSerializableExtra("selection") as? RedVelvetSelection) ?: RedVelvetSelection.NONE
            }
            viewModel.initialize(repository, analytics, fromCheckout)
            viewModel.stateLiveData.observe(this, this)

            // Info is loaded only when the view model holds no state, so a recreated activity
            // reuses what the retained view model already has.
            if (viewModel.isStateMissing()) {
                viewModel.loadRedVelvetInfo()
            }
            // Renders the current value at once; a null value, before anything has loaded, is
            // ignored by onChanged.
            onChanged(viewModel.stateLiveData.value)
        } else {
            // recreateRequestCode lets onActivityResult recreate the activity after a successful
            // sign-in, so onCreate runs again down the signed-in branch.
            showSignInDialog(true, recreateRequestCode)
        }
    }

    override fun onResume() {
        super.onResume()
        // Refreshes the card row when returning from card entry or the payment method list,
        // because onActivityResult only handles recreateRequestCode. Signed out, onCreate only
        // asks to sign in and sets up no view model, so there is no card row to refresh.
        if (this::viewModel.isInitialized) {
            updateCreditCardView()
        }
    }

    /**
     * Called when a new RedVelvetState is available from the ViewModel.
     */
    override fun onChanged(newState: RedVelvetState?) {
        // A null state is ignored. An init error shows an alert that finishes the activity and
        // returns before any view is updated, so nothing else in that state is applied.
        newState?.let { state ->
            state.initError?.let {
                showAlert(getString(R.string.error_red_velvet), finishActivity = true)
                return
            }
            // A processing error is shown but does not stop the redraw below.
            state.processingError?.let {
                showErrorAlert(it, getString(R.string.error_saving_red_velvet))
            }
            updatePlanViews(state)
            // The flag is true while a save is in progress; when it is true, setControlsEnabled
            // disables the rows and Save and shows the progress bar.
            setControlsEnabled(state.isProcessingRedVelvet)

            // A finished state closes the screen: with no selection it just finishes, while with a
            // selection it shows the cancel or welcome toast, sets RESULT_OK and finishes. null
            // means the screen stays open.
            when (state.redVelvetFinishedState) {
                is RedVelvetFinishedState.FinishedWithNoSelection -> finish()
                is RedVelvetFinishedState.FinishedWithSelection -> {
                    Toast.makeText(this, if ((state.redVelvetFinishedState as RedVelvetFinishedState.FinishedWithSelection).cancelling) {
                        R.string.red_velvet_canceled
                    } else {
                        R.string.enjoy_red_velvet
                    }, Toast.LENGTH_SHORT).show()
                    setResult(Activity.RESULT_OK)
                    finish()
                }
                null -> {
                    // Not done - do nothing
                }
            }
        }
    }

    /**
     * Updates the plan prices and the layout for members and non-members.
     *
     * Non-members see the plans and can choose one; the current selection is applied again.
     *
     * Members see their current subscription. If it renews automatically, the current plan
     * is selected; otherwise the expiry date is shown and the "Cancel Red Velvet" option is hidden.
     * Employees see their own fine print and no Save button.
     */
    private fun updatePlanViews(state: RedVelvetState) {
        // Each check mark's drawable is tinted with the theme accent colour on every redraw; which
        // mark is visible is decided by hideCheckmarks and applySelection.
        val color = getThemeColor(R.attr.colorAccent)
        findViewById<ImageView>(R.id.monthCheck)?.let { imageView ->
            imageView.setImageDrawable(imageView.drawable?.tint(color))
        }
        findViewById<ImageView>(R.id.quarterCheck)?.let { imageView ->
            imageView.setImageDrawable(imageView.drawable?.tint(color))
        }
        findViewById<ImageView>(R.id.yearCheck)?.let { imageView ->
            imageView.setImageDrawable(imageView.drawable?.tint(color))
        }
        findViewById<ImageView>(R.id.noThankYouCheck)?.let { imageView ->
            imageView.setImageDrawable(imageView.drawable?.tint(color))
        }
        findViewById<ImageView>(R.id.cancelRedVelvetCheck)?.let { imageView ->
            imageView.setImageDrawable(imageView.drawable?.tint(color))
        }

        val plans = state.redVelvetPlans
        // Price texts are filled only once plans have loaded.
        if (plans != null) {
            // A missing monthly cost falls back to 5.41, so the minimum is always defined; for
            // example 9.99, 8.33 and 6.66 put 6.66 into the why-Red-Velvet text.
            val yearly = plans.plans?.yearly?.monthlyCost ?: 5.41
            val quarterly = plans.plans?.quarterly?.monthlyCost ?: 5.41
            val monthly = plans.plans?.monthly?.monthlyCost ?: 5.41
            val lowest = min(yearly, min(quarterly, monthly))
            findViewById<TextView>(R.id.whyRedVelvet)?.text = getString(R.string.why_red_velvet, lowest)
            findViewById<TextView>(R.id.perMonth)?.text = getString(R.string.per_month, plans.plans?.monthly?.price)
            findViewById<TextView>(R.id.perQuarter)?.text = getString(R.string.per_quarter, plans.plans?.quarterly?.price)
            findViewById<TextView>(R.id.perQuarterPerMonth)?.text = getString(R.string.per_quarter_per_month, plans.plans?.quarterly?.monthlyCost)
            findViewById<TextView>(R.id.perYear)?.text = getString(R.string.per_year, plans.plans?.yearly?.price)
            findViewById<TextView>(R.id.perYearPerMonth)?.text = getString(R.string.per_year_per_month, plans.plans?.yearly?.monthlyCost)
        }
        // Runs on every state, so the card row and Save button follow the latest default card.
        updateCreditCardView()

        val account = state.account
        // A null account falls into the member branch below, so the plan-picking layout appears
        // only once the account is known and is not a member.
        if (account != null && !account.hasRedVelvetMembership) {
            // User is not a member: just show the plans and let them choose one
            findViewById<LinearLayout>(R.id.currentMemberLayout)?.visibility = View.GONE
            findViewById<LinearLayout>(R.id.cancelRedVelvet)?.visibility = View.GONE
            findViewById<ImageView>(R.id.noThankYouCheck)?.visibility = View.GONE
            // Reapplies a selection made before this state arrived, such as one from the intent or
            // one kept across a rotation, so its check mark and fine print show; NONE and CANCEL
            // are not reapplied here.
            when (viewModel.selection) {
                RedVelvetSelection.MONTHLY -> selectMonthly()
                RedVelvetSelection.QUARTERLY -> selectQuarterly()
                RedVelvetSelection.YEARLY -> selectYearly()
                else -> {}
            }
        } else {
            // User is a member (or an employee): show their current settings
            findViewById<LinearLayout>(R.id.noThanks)?.visibility = View.GONE
            findViewById<LinearLayout>(R.id.benefitsLayout)?.visibility = View.GONE
            findViewById<RelativeLayout>(R.id.fullHeaderLayout)?.visibility = View.GONE
            findViewById<TextView>(R.id.croppedHeader)?.visibility = View.VISIBLE

            val redVelvetInfo = state.redVelvetInfo
            if (redVelvetInfo != null) {
                // For a membership that does not renew, the cancel row is hidden, the fine print
                // shows the end-of-membership date and no plan check mark is set.
                if (!redVelvetInfo.autoRenew) {
                    // Subscription does not renew: show the expiry date and no cancel option
                    findViewById<LinearLayout>(R.id.cancelRedVelvet)?.visibility = View.GONE
                    findViewById<TextView>(R.id.finePrint)?.text =
                            getString(R.string.sub_will_expire, DateUtil.formatDate(redVelvetInfo.endOfMembershipDate))
                } else {
                    val plan = redVelvetInfo.plan
                    // Plan names are matched by substring in this order, so a name containing both
                    // "monthly" and "yearly" selects monthly. An employee plan hides the plan rows
                    // and Save, and a null or unmatched plan leaves nothing selected.
                    when {
                        plan?.contains("monthly") == true -> selectMonthly()
                        plan?.contains("quarterly") == true -> selectQuarterly()
                        plan?.contains("yearly") == true -> selectYearly()
                        plan?.contains("employee") == true -> {
                            findViewById<LinearLayout>(R.id.nonEmployeeLayout)?.visibility = View.GONE
                            findViewById<TextView>(R.id.finePrint)?.setText(R.string.red_velvet_employee)
                            findViewById<android.widget.Button?>(R.id.saveButton)?.visibility = View.INVISIBLE
                        }
                        else -> {}
                    }
                }
            }
        }
        // Reached on every state that has no init error, whichever branch ran above.
        showContent()
    }

    private fun updateCreditCardView() {
        // When trackingEnabled, no card is needed here: the card row is hidden and saveSelection
        // hands the choice back to the caller.
        if (viewModel.trackingEnabled) {
            findViewById<LinearLayout>(R.id.creditCardLayout)?.visibility = View.GONE
        } else {
            // The add-card text is set first so it remains when there is no default card.
            // updateSaveButton runs here only when a card is found; otherwise Save keeps the state
            // the last selection gave it.
            findViewById<TextView>(R.id.creditCardNumber)?.setText(R.string.add_credit_card)
            viewModel.getDefaultCreditCard()?.let {
                findViewById<TextView>(R.id.creditCardNumber)?.text = it.maskedNumber
                updateSaveButton()
            }
        }
    }

    private fun openMailingPreferences() {
        val intent = Intent(this, MailingPreferencesActivity::class.java)
        startActivity(intent)
    }

    private fun choosePaymentMethod() {
        // With no saved cards the user goes straight to card entry; otherwise they pick from the
        // payment method list.
        if (CreditCardUtil.getInstance().getCards().isEmpty()) {
            val intent = CreditCardActivity.Builder(this)
                    .setFromCheckout(true)
                    .build()
            startActivityForResult(intent, creditCardRequestCode)
        } else {
            val intent = PaymentMethodsActivity.Builder(this).enableExtra().build()
            startActivityForResult(intent, paymentRequestCode)
        }
    }

    private fun selectMonthly() {
        applySelection(RedVelvetSelection.MONTHLY)
    }

    private fun selectQuarterly() {
        applySelection(RedVelvetSelection.QUARTERLY)
    }

    private fun selectYearly() {
        applySelection(RedVelvetSelection.YEARLY)
    }

    private fun selectNone() {
        applySelection(RedVelvetSelection.NONE)
    }

    private fun selectCancel() {
        applySelection(RedVelvetSelection.CANCEL)
    }

    /**
     * Every option goes through here. It stores the choice on the view model first, so that
     * updateSaveButton and saveSelection read it, then clears all check marks and shows only the
     * chosen one.
     */
    private fun applySelection(selection: RedVelvetSelection) {
        viewModel.selection = selection
        hideCheckmarks()
        // planCycle receives the plan's price and planValue its cycle; they are passed to the
        // fine-print strings in that order.
        var planValue: String? = null
        var planCycle: String? = null
        var fineApricot = ""
        // Plans and membership info come from the current LiveData value and may be null before
        // loading, which leaves the price null and the fine print for a plan empty.
        val plans = (viewModel.stateLiveData.value)?.redVelvetPlans
        val redVelvetInfo = (viewModel.stateLiveData.value)?.redVelvetInfo
        when (viewModel.selection) {
            RedVelvetSelection.MONTHLY -> {
                findViewById<ImageView>(R.id.monthCheck)?.visibility = View.VISIBLE
                planCycle = plans?.plans?.monthly?.price
                planValue = plans?.plans?.monthly?.cycle
            }
            RedVelvetSelection.QUARTERLY -> {
                findViewById<ImageView>(R.id.quarterCheck)?.visibility = View.VISIBLE
                planCycle = plans?.plans?.quarterly?.price
                planValue = plans?.plans?.quarterly?.cycle
            }
            RedVelvetSelection.YEARLY -> {
                findViewById<ImageView>(R.id.yearCheck)?.visibility = View.VISIBLE
                planCycle = plans?.plans?.yearly?.price
                planValue = plans?.plans?.yearly?.cycle
            }
            RedVelvetSelection.CANCEL -> {
                findViewById<ImageView>(R.id.cancelRedVelvetCheck)?.visibility = View.VISIBLE
                fineApricot = getString(R.string.canceling_red_velvet,
                        DateUtil.formatDate(redVelvetInfo?.endOfMembershipDate))
            }
            RedVelvetSelection.NONE -> {
                findViewById<ImageView>(R.id.noThankYouCheck)?.visibility = View.VISIBLE
            }
            else -> {}
        }
        // Fine print for a plan is built only when its price is known. Users the repository marks
        // as members get the renewal text; all others, including when there is no current user,
        // get the first-payment text followed by a space and the cancel-at-any-time sentence.
        if (planCycle != null) {
            fineApricot = when (repository.getCurrentUser()?.hasRedVelvetMembership) {
                true -> {
                    getString(R.string.if_you_still_want_red_velvet, planCycle,
                            DateUtil.formatDate(redVelvetInfo?.nextBillDate), planValue)
                }
                else -> {
                    val first = getString(R.string.your_payment_will_occur_new, planCycle,
                            DateUtil.formatDate(redVelvetInfo?.nextBillDate), planValue)
                    val second = getString(R.string.you_can_cancel_at_any_time)
                    String.format("%s %s", first, second)
                }
            }
        }
        // Always overwritten, so NONE, or a plan without a price, clears any earlier fine print.
        findViewById<TextView>(R.id.finePrint)?.text = fineApricot
        updateSaveButton()
    }

    private fun updateSaveButton() {
        val progressBar = findViewById<ProgressBar>(R.id.progressBar)
        // A visible progress bar means a save is running and takes precedence over the other
        // rules. With trackingEnabled no card is needed, so Save is enabled whatever the
        // selection.
        if (progressBar?.visibility == View.VISIBLE) {
            findViewById<android.widget.Button?>(R.id.saveButton)?.isEnabled = false
        } else if (viewModel.trackingEnabled) {
            findViewById<android.widget.Button?>(R.id.saveButton)?.isEnabled = true
        } else {
            findViewById<android.widget.Button?>(R.id.saveButton)?.let { button ->
                // Allow the save button only if an option other than NONE is selected
                // and a credit card is present
                button.isEnabled = viewModel.selection != RedVelvetSelection.NONE &&
                                    viewModel.getDefaultCreditCard() != null
            }
        }
    }

    private fun saveSelection() {
        val selection = viewModel.selection
        // A page view with the plan type is recorded only when getPlanNameFor returns a name for
        // this selection and the loaded plans.
        val planName = selection.getPlanNameFor((viewModel.stateLiveData.value)?.redVelvetPlans)
        planName?.let { name ->
            recordSiftPageView(mapOf("plan_type" to name))
        }

        // With trackingEnabled the selection is returned to the caller under
        // CheckoutActivity.redVelvetKey and is not saved here; otherwise the view model saves it
        // and the screen stays open until onChanged receives a finished state.
        if (viewModel.trackingEnabled) {
            val intent = Intent()
            intent.putExtra(CheckoutActivity.redVelvetKey, viewModel.selection)
            setResult(Activity.RESULT_OK, intent)
            finish()
        } else {
            viewModel.saveRedVelvetSelection()
        }
    }

    /**
     * enabled carries the processing flag: true disables every row and Save and shows the progress
     * bar, while false re-enables the rows, hides the bar and lets updateCreditCardView refresh
     * the card row and Save.
     */
    private fun setControlsEnabled(enabled: Boolean) {
        findViewById<LinearLayout>(R.id.editSubs)?.isEnabled = !enabled
        findViewById<LinearLayout>(R.id.creditCardLayout)?.isEnabled = !enabled
        findViewById<LinearLayout>(R.id.monthlySub)?.isEnabled = !enabled
        findViewById<RelativeLayout>(R.id.quarterlySub)?.isEnabled = !enabled
        findViewById<RelativeLayout>(R.id.yearlySub)?.isEnabled = !enabled
        findViewById<LinearLayout>(R.id.noThanks)?.isEnabled = !enabled
        findViewById<LinearLayout>(R.id.cancelRedVelvet)?.isEnabled = !enabled
        if (enabled) {
            findViewById<android.widget.Button?>(R.id.saveButton)?.isEnabled = false
        } else {
            updateCreditCardView()
        }
        findViewById<ProgressBar?>(R.id.progressBar)?.visibility =
                if (enabled) View.VISIBLE else View.GONE
        if (enabled) showProgress() else hideProgress()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the sign-in request is handled; recreate reruns onCreate, now with a signed-in
        // user.
        if (resultCode == Activity.RESULT_OK && requestCode == recreateRequestCode) {
            this.recreate()
        }
    }

    /**
     * Hides all five check marks so that applySelection can show exactly one.
     */
    private fun hideCheckmarks() {
        findViewById<ImageView>(R.id.monthCheck)?.visibility = View.GONE
        findViewById<ImageView>(R.id.quarterCheck)?.visibility = View.GONE
        findViewById<ImageView>(R.id.yearCheck)?.visibility = View.GONE
        findViewById<ImageView>(R.id.noThankYouCheck)?.visibility = View.GONE
        findViewById<ImageView>(R.id.cancelRedVelvetCheck)?.visibility = View.GONE
    }

    /**
     * Builds the launch intent. build returns the same Intent instance the builder holds, so
     * builder calls made after build still change it.
     */
    class Builder(c: Context) {
        private val intent: Intent = Intent(c, RedVelvetActivity::class.java)

        fun build(): Intent {
            return intent
        }

        /**
         * onCreate reads this extra only on first creation and only when trackingEnabled.
         */
        fun withSelection(selection: RedVelvetSelection): Builder {
            intent.putExtra("selection", selection)
            return this
        }

        /**
         * Sets the extra onCreate reads as fromCheckout; without it the flag is false.
         */
        fun fromCheckout(): Builder {
            intent.putExtra("fromCheckout", true)
            return this
        }
    }

    companion object
}
