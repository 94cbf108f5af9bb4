/*
 * Runs the account settings screen, wiring layout rows to navigation and action handlers and
 * keeping switches and labels in step with three view models. The account view model is loaded in
 * onCreate and again on a manual refresh. Its user and preference data drive the spinner and the
 * two switches. The payment methods view model, shared with the host activity, supplies the first
 * saved method to the payment summary. The server environment is changed through a picker dialog
 * or through the developer options flow, which reports back through onServerChanged or onError.
 */
package com.garlenex.ui.profile

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.viewModels
import com.garlenex.R
import com.garlenex.analytics
import com.garlenex.analytics.Analytics
import com.garlenex.app
import com.garlenex.helper.FirebaseHelper
import com.garlenex.model.GoldstarEnvironment
import com.garlenex.model.rest.bean.User
import com.garlenex.repository
import com.garlenex.ui.AboutFragment
import com.garlenex.ui.GoldstarBaseActivity
import com.garlenex.ui.fragment.GoldstarBaseFragment
import com.garlenex.ui.fragment.HelpFragment
import com.garlenex.ui.gifts.GiftsActivity
import com.garlenex.ui.login.LoginViewModel
import com.garlenex.ui.login.LoginViewModelFactory
import com.garlenex.ui.mailingpreferences.MailingPreferencesParentFragment
import com.garlenex.ui.main.DebugFragment
import com.garlenex.ui.paymentmethods.PaymentMethod
import com.garlenex.ui.paymentmethods.PaymentMethodsFragment
import com.garlenex.ui.paymentmethods.PaymentMethodsViewModel
import com.garlenex.ui.paymentmethods.PaymentMethodsViewModelFactory
import com.garlenex.util.GeneralUtil
import com.garlenex.util.commitFragment
import com.garlenex.util.showDialogFragment
import com.google.android.material.switchmaterial.SwitchMaterial

/**
 * Implements the server-change listener so the developer options flow started in
 * openDeveloperOptions can report success or failure back to this screen.
 */
class AccountSettingsFragment : GoldstarBaseFragment(2131558501),
    DeveloperOptions.OnServerChangedListener {
    /**
     * Owned by this fragment, so its data and preference state last only as long as the fragment
     * does.
     */
    private val accountViewModel: AccountViewModel by viewModels({ this }, factoryProducer = {
        AccountViewModelFactory(repository)
    })

    private val loginViewModel: LoginViewModel by viewModels({ this }, factoryProducer = {
        LoginViewModelFactory(app, repository)
    })

    /**
     * Owned by the activity rather than the fragment, so any fragment of the same activity that
     * asks for this view model gets the same instance and result.
     */
    private val paymentMethodsViewModel: PaymentMethodsViewModel by viewModels(
        { requireActivity() }, factoryProducer = { PaymentMethodsViewModelFactory(repository, app) }
    )

    val navigationEnabled: Boolean
        get() = true

    /**
     * Listener callback for a failed switch: clears the spinner before the error is shown.
     */
    override fun onError(error: Throwable?) {
        hideLoadingView()
        DeveloperOptions.showSwitchError(this, error)
    }

    fun updateServerLabel() {
        // Maps the environment ordinal to a label resource; any ordinal with no mapping yields 0,
        // and the check below then leaves the current text untouched.
        val server = when (repository.getEnvironment().ordinal) {
            2 -> 2131886998
            1 -> 2131886993
            3 -> 2131887000
            else -> 0
        }
        if (server > 0) {
            view?.findViewById<TextView?>(R.id.P0)?.setText(server)
        }
    }

    fun showPaymentMethod(paymentMethod: PaymentMethod?) {
        val creditCard = paymentMethod?.creditCard

        // The text is built as an optional card description line followed by a credit line, so
        // with no card only the credit line appears.
        var methodString = ""

        if (creditCard != null) {
            view?.findViewById<TextView?>(R.id.R4)?.setText(2131886462)
            methodString += creditCard.paymentInstrumentDescription + "\n"
        } else {
            view?.findViewById<TextView?>(R.id.R4)
                ?.setText(2131886951)
        }

        // A missing user or credit counts as zero; for example, credit 5 and service fee credit
        // 2.5 give a total of 7.5 formatted into the credit line.
        val credit: Float = accountViewModel.user.value?.credit?.toFloat() ?: 0f
        val serviceCredit: Float = accountViewModel.user.value?.serviceFeeCredit?.toFloat() ?: 0f

        val totalCredit = credit + serviceCredit

        methodString += getString(2131886235, totalCredit)

        view?.findViewById<TextView?>(R.id.W0)?.setText(methodString)

        // The warning shows only when a card exists and is flagged expired; a null method, card or
        // flag hides it.
        view?.findViewById<TextView?>(R.id.K1)?.visibility =
            if (paymentMethod?.creditCard?.expired == true) View.VISIBLE else View.GONE
    }

    /**
     * Only clears the spinner; user fields are read later, straight from the view model, by
     * showPaymentMethod.
     */
    fun onUserChanged(user: User) {
        hideLoadingView()
    }

    fun openAbout() {
        parentFragmentManager.showDialogFragment(context, AboutFragment())
    }

    /**
     * The safe cast yields null when the host is not a GoldstarBaseActivity; the outcome comes
     * back through onServerChanged or onError.
     */
    fun openDeveloperOptions() {
        DeveloperOptions.changeServer(activity as? GoldstarBaseActivity, this)
    }

    fun showServerPicker() {
        // Returns without showing anything when the fragment is detached, since the dialog needs a
        // context.
        val context: Context = this.context ?: return

        val environments: Array<String> = listOf(
            2131886998,
            2131886993,
            2131887000
        ).map {
            getString(it)
        }.toTypedArray()

        // Converts the stored ordinal to a list row: ordinal 2 is row 0, ordinal 1 is row 1, and
        // any other ordinal is row 2.
        val env = when (repository.getEnvironment().ordinal) {
            2 -> 0
            1 -> 1
            else -> 2
        }

        AlertDialog.Builder(context)
            .setTitle(2131886454)
            .setSingleChoiceItems(environments, env) { di, which ->
                if (env != which) {
                    // Picking a different row maps it back to an ordinal (row 0 to 2, row 1 to 1,
                    // row 2 to 3), stores it and refreshes the label; picking the checked row does
                    // neither.
                    val newEnv: Int = when (which) {
                        0 -> 2
                        1 -> 1
                        else -> 3
                    }
                    // Indexes values() by ordinal, so the enum must hold at least four constants
                    // for row 2 to resolve.
                    repository.setEnvironment(GoldstarEnvironment.values()[newEnv])
                    updateServerLabel()
                }
                // Dismisses in every case, including when the checked row is picked again.
                di.dismiss()
            }
            .setNegativeButton(2131886311, null)
            .show()
    }

    fun refreshPage() {
        // The spinner is cleared later by onUserChanged, but only when the observer receives a
        // non-null user.
        showLoadingView()
        accountViewModel.refreshData()
    }

    fun openDebug() {
        parentFragmentManager.commitFragment(DebugFragment())
    }

    fun openMailingPreferences() {
        parentFragmentManager.showDialogFragment(
            context,
            MailingPreferencesParentFragment()
        )
    }

    fun openGifts() {
        startActivity(Intent(context, GiftsActivity::class.java))
    }

    fun openHelp() {
        val fragment: GoldstarBaseFragment = HelpFragment()
        // Shown as a dialog, tagged with the fragment's class name.
        fragment.show(parentFragmentManager, HelpFragment::class.java.name)
    }

    fun openPaymentMethods() {
        parentFragmentManager.commitFragment(
            PaymentMethodsFragment.newInstance()
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Loads data before the view exists; observers added in onViewCreated get the latest value
        // when they attach.
        accountViewModel.refreshData()
    }

    override fun onResume() {
        super.onResume()
        // Re-read on every resume so the label matches the current environment after returning
        // from another screen.
        updateServerLabel()

        analytics.trackScreenView(activity, Analytics.accountSettingsScreen)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<LinearLayout?>(R.id.U0)?.visibility = View.GONE

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Server switching is hidden on Android 10 and later.
            requireView().findViewById<RelativeLayout?>(R.id.O0)?.visibility = View.GONE
            requireView().findViewById<View?>(R.id.N0)?.visibility = View.GONE
        }

        requireView().findViewById<ImageView?>(R.id.A)?.setOnClickListener {
            activity?.onBackPressed()
        }

        requireView().findViewById<LinearLayout?>(R.id.Z4)?.setOnClickListener {
            openMailingPreferences()
        }

        requireView().findViewById<ConstraintLayout?>(R.id.S4)?.setOnClickListener {
            openPaymentMethods()
        }

        requireView().findViewById<LinearLayout?>(R.id.O2)?.setOnClickListener {
            openHelp()
        }

        requireView().findViewById<LinearLayout?>(R.id.a)?.setOnClickListener {
            openAbout()
        }

        requireView().findViewById<LinearLayout?>(R.id.f0)?.setOnClickListener {
            openDeveloperOptions()
        }

        requireView().findViewById<LinearLayout?>(R.id.V0)?.setOnClickListener {
            openDebug()
        }

        requireView().findViewById<LinearLayout?>(R.id.C3)?.setOnClickListener {
            refreshPage()
        }

        requireView().findViewById<RelativeLayout?>(R.id.O0)?.setOnClickListener {
            showServerPicker()
        }

        requireView().findViewById<TextView?>(R.id.r2)?.setOnClickListener {
            openGifts()
        }

        // A remote config flag decides whether the opt-out form row is clickable; when it is off,
        // that row and the y4 view are hidden.
        if (FirebaseHelper.RemoteConfig.isCaResOptOutForm) {
            requireView().findViewById<LinearLayout?>(R.id.z4)?.setOnClickListener {
                openFeedbackForm()
            }
        } else {
            requireView().findViewById<LinearLayout?>(R.id.z4)?.visibility = View.GONE
            requireView().findViewById<View?>(R.id.y4)?.visibility = View.GONE
        }

        // The comparison stops the preference observer's own setChecked call from sending an
        // update back. Each update carries both preferences, reading the other switch's current
        // state.
        requireView().findViewById<SwitchMaterial?>(R.id.r3)?.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked != accountViewModel.lifecyclePreference.value) {
                accountViewModel.updatePreferences(
                    lifecycle = isChecked,
                    promotional = requireView().findViewById<SwitchMaterial?>(R.id.k5)?.isChecked == true
                )
            }
        }

        // Same guard as the lifecycle switch, with the roles of the two switches swapped.
        requireView().findViewById<SwitchMaterial?>(R.id.k5)?.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked != accountViewModel.promotionalPreference.value) {
                accountViewModel.updatePreferences(
                    lifecycle = requireView().findViewById<SwitchMaterial?>(R.id.r3)?.isChecked == true,
                    promotional = isChecked
                )
            }
        }

        // Null users are ignored, so the spinner stays up until a real user arrives.
        accountViewModel.user.observe(viewLifecycleOwner) { user ->
            user?.let {
                onUserChanged(it)
            }
        }

        accountViewModel.lifecyclePreference.observe(viewLifecycleOwner) {
            // A null preference is treated as unchecked.
            requireView().findViewById<SwitchMaterial?>(R.id.r3)?.isChecked = it == true
        }

        accountViewModel.promotionalPreference.observe(viewLifecycleOwner) {
            requireView().findViewById<SwitchMaterial?>(R.id.k5)?.isChecked = it == true
        }

        // Any result other than Success, or an empty list, passes null, which shows the no-card
        // text with only the credit line.
        paymentMethodsViewModel.paymentMethodsResult.observe(viewLifecycleOwner) { result ->
            showPaymentMethod((result as? PaymentMethodsViewModel.PaymentMethodsResult.Success)?.paymentMethods?.firstOrNull())
        }
    }

    /** Opens the opt-out feedback form. **/
    fun openFeedbackForm() {
        // Hands the current activity, which may be null if detached, to the helper that opens the
        // form in a custom tab.
        GeneralUtil.openUrlInCustomTab(
            activity,
            "https://docs.google.com/forms/d/e/1FAIpQLSeQVpj5eHLl3fxmeUBiVHB5uNqCfP9NlAatDKcqo5Zs1I13Jw/viewform"
        )
    }

    /**
     * Listener callback for a successful switch: shows confirmation for the new environment.
     */
    override fun onServerChanged(env: GoldstarEnvironment) {
        DeveloperOptions.showEnvironmentSwitched(context, env)
    }
}
