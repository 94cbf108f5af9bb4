/*
 * Hosts the login flow as a container of child screens, picks the first screen from its arguments,
 * then swaps child screens as results arrive from its LoginViewModel. The arguments set by
 * newInstance are read back through getter properties, so a login started from checkout sends the
 * hold offers and slug with its magic-link request. Login results are observed on the view
 * lifecycle, and most handled results are set back to null so they are not delivered again when
 * observation resumes. Smart Lock prompts launch system intents whose outcomes come back through
 * onActivityResult, which then either logs in with the retrieved credential or finishes through
 * dismissAndReturn.
 */
package com.garlenex.ui.login

import android.app.Activity
import android.content.Intent
import android.content.IntentSender
import android.os.Bundle
import android.view.View
import android.view.WindowInsets
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentContainerView
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.commit
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import com.garlenex.R
import com.garlenex.analytics
import com.garlenex.analytics.Analytics
import com.garlenex.app
import com.garlenex.model.GoldstarEnvironment
import com.garlenex.repository
import com.garlenex.ui.MainFragment
import com.garlenex.ui.fragment.GoldstarBaseFragment
import com.garlenex.ui.mytickets.YourTicketsFragment
import com.garlenex.ui.profile.DeveloperOptions
import com.garlenex.util.applyWideScreenPadding
import com.garlenex.util.commitFragment
import com.garlenex.util.dpToPx
import com.garlenex.util.hasChildFragment
import com.garlenex.util.hideKeyboardThen
import com.garlenex.util.isNotNullOrBlank
import com.garlenex.util.logDebug
import com.garlenex.util.logError
import com.garlenex.util.setTopMargin
import com.garlenex.util.showFragmentErrorAlert
import com.google.android.gms.auth.api.credentials.Credential
import com.google.android.material.snackbar.Snackbar

class LoginParentFragment : GoldstarBaseFragment(R.layout.fragment_login), DeveloperOptions.OnServerChangedListener {

    /**
     * These request codes tell the two Smart Lock resolution flows apart in onActivityResult, so
     * they must stay distinct from each other.
     */
    val smartLockSaveRequestCode = 4
    val smartLockGetAccountRequestCode = 5

    val upButtonEnabled: Boolean = true

    /**
     * Scoped to this fragment and built by LoginViewModelFactory from the app and repository.
     */
    private val viewModel: LoginViewModel by viewModels(
            factoryProducer = { LoginViewModelFactory(app, repository) }
    )

    /**
     * Each getter reads the Bundle on every access, and requireArguments throws if the fragment
     * has no arguments, so instances should be created through newInstance.
     */
    val isFromCheckout
        get() = requireArguments().getBoolean(fromCheckoutKey)

    /**
     * newInstance always stores a HashMap under this key, which is why the cast to Map holds.
     */
    val holdOffers
        get() = requireArguments().getSerializable(holdOffersKey) as Map<Int, Int>

    val purchaseGroupSlug
        get() = requireArguments().getString(purchaseGroupSlugKey)

    val changePasswordLink
        get() = requireArguments().getString(changePasswordLinkKey)

    companion object {
        val fromCheckoutKey = "fromCheckout"
        val holdOffersKey = "holdOffers"
        val purchaseGroupSlugKey = "purchaseGroupSlug"
        val changePasswordLinkKey = "changePasswordLink"

        val containerId = R.id.container

        // Every parameter has a default, so newInstance() gives a plain login with no holds. The
        // map is copied into a HashMap because putSerializable needs a Serializable value.
        fun newInstance(fromCheckout: Boolean = false, holdOffers: Map<Int, Int> = mapOf(), purchaseGroupSlug: String? = null, changePasswordLink: String? = null): LoginParentFragment {
            return LoginParentFragment().apply {
                this.arguments = Bundle().apply {
                    putBoolean(fromCheckoutKey, fromCheckout)
                    putSerializable(holdOffersKey, HashMap(holdOffers))
                    putString(purchaseGroupSlugKey, purchaseGroupSlug)
                    putString(changePasswordLinkKey, changePasswordLink)
                }
            }
        }
    }

    init {
        // The fragment is recreated on configuration changes rather than kept.
        retainInstance = false
    }

    /**
     * Sets the top margin to 16dp plus the system top inset. For example, at density 2 this is
     * 32px plus a 48px inset, giving 80px. The insets are returned unchanged so other views still
     * receive them.
     */
    private fun applyTopInset(v: View, insets: WindowInsets): WindowInsets {
        v.setTopMargin(v.context.dpToPx(16) + insets.systemWindowInsetTop)
        return insets
    }

    private fun handleBackClick(view: View) {
        hideKeyboardThen()
        activity?.onBackPressed()
    }

    override fun onError(e: Throwable?) {
        // Any error reported here first clears the loading indicator and is then shown through
        // DeveloperOptions.
        resetUi()
        DeveloperOptions.showSwitchError(this, e)
    }

    /**
     * signUpEnabled is passed on as noHolds in the checkout case. The purchase group slug becomes
     * the hold code.
     */
    fun startLogin(signUpEnabled: Boolean) {
        if (isFromCheckout) {
            viewModel.createMagicLinkWithHold(noHolds = signUpEnabled,
                    holdOffers = holdOffers,
                    holdCode = purchaseGroupSlug)
        } else {
            viewModel.createMagicLink(signUpEnabled)
        }
    }

    /**
     * Ends the login flow. dismiss() runs only when this fragment is nested, and the pop removes
     * the back-stack entry named after this class together with every entry above it. A target
     * fragment, if set, is then told RESULT_OK.
     */
    fun dismissAndReturn() {
        analytics.trackPageView(Analytics.userLoggedInLaterEvent)
        if (parentFragment != null) {
            dismiss()
        }
        parentFragmentManager.popBackStack(LoginParentFragment::class.java.name, FragmentManager.POP_BACK_STACK_INCLUSIVE)
        targetFragment?.onActivityResult(targetRequestCode, Activity.RESULT_OK, null)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The save flow ends the login whether the user accepted the save or not. A failure is
        // only logged.
        if (requestCode == smartLockSaveRequestCode) {
            if (resultCode == Activity.RESULT_OK) {
                analytics.trackPageView(Analytics.smartLockSavedCredentialsEvent)
            } else {
                logError("Failed to save Smart Lock credentials")
            }
            dismissAndReturn()
        } else if (requestCode == smartLockGetAccountRequestCode) {
            if (resultCode == Activity.RESULT_OK) {
                analytics.trackPageView(Analytics.smartLockSuccessfulEvent)
                // If the credential extra is missing, nothing happens and the user stays on the
                // current screen.
                data?.getParcelableExtra<Credential>(Credential.EXTRA_KEY)?.let {
                    viewModel.email = it.id
                    viewModel.password = it.password
                    // The login result is reported with the Smart Lock success flag set.
                    viewModel.loginViaEmail(saveSmartLockUser = true)
                }
            } else {
                logError("Failed to read credential info")
                analytics.trackPageView(Analytics.smartLockFailedEvent)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // The logo serves as the back control and is also the view that takes the top inset.
        requireView().findViewById<ImageView>(R.id.logo)?.setOnApplyWindowInsetsListener(::applyTopInset)
        requireView().findViewById<ImageView>(R.id.logo)?.setOnClickListener(::handleBackClick)

        // Adjust padding on the fragment container for wide-screen devices
        if (parentFragment == null) {
            requireView().findViewById<FragmentContainerView>(R.id.container)?.applyWideScreenPadding()
        }

        // Null values are ignored, so the indicator keeps its current state.
        viewModel.loading?.observe(viewLifecycleOwner, Observer {
            if (it != null) {
                if (it) showLoadingView() else hideLoadingView()
            }
        })


        // Only one result is acted on per emission. A LoginMethodCheckSuccess with any other login
        // type is neither handled nor cleared.
        viewModel.loginResult?.observe(viewLifecycleOwner, Observer {
            if (it != null) {
                logDebug("Login result: ${viewModel.loginResult}")
                if (it is LoginViewModel.LoginResult.LoginMethodCheckSuccess) {
                    when (it.loginType) {
                        LoginViewModel.LoginType.SIGNUP, LoginViewModel.LoginType.EXISTING_EMAIL -> {
                            replaceChildFragment(PasswordLoginFragment())
                            viewModel.loginResult.value = null
                        }
                        else -> {}
                    }
                } else if (it is LoginViewModel.LoginResult.LoginSuccess) {
                    if (it.smartLockSaved) {
                        analytics.trackPageView(Analytics.smartLockSavedCredentialsEvent)
                    }
                    dismissAndReturn()
                    // The parent's main container switches to the tickets screen once the login
                    // flow has been popped.
                    parentFragmentManager.commit {
                        setReorderingAllowed(true)
                        replace(MainFragment.containerId, YourTicketsFragment())
                    }
                    viewModel.loginResult.value = null
                } else if (it is LoginViewModel.LoginResult.MagicLinkEmailSentSuccess) {
                    // This check stops a repeated success from stacking a second magic-link
                    // screen. In that case the result stays set.
                    if (childFragmentManager.findFragmentById(R.id.container) !is MagicLinkLoginFragment) {
                        replaceChildFragment(MagicLinkLoginFragment.newInstance(it.noHolds))
                        viewModel.loginResult.value = null
                    }
                } else if (it is LoginViewModel.LoginResult.MagicLinkEmailError) {
                    showFragmentErrorAlert(it.error, getString(R.string.error_sending_magic_link))
                    viewModel.loginResult.value = null
                } else if (it is LoginViewModel.LoginResult.SmartLockSaveError) {
                    // The finally block clears the result whether the prompt launched or failed.
                    // If it could not launch, the flow finishes as if the save was done.
                    try {
                        activity?.let { activity ->
                            it.error.startResolutionForResult(activity, smartLockSaveRequestCode)
                        }
                    } catch (e: IntentSender.SendIntentException) {
                        logError("Error finding resolution for credential error", e)
                        dismissAndReturn()
                    } finally {
                        viewModel.loginResult.value = null
                    }
                } else if (it is LoginViewModel.LoginResult.SmartLockGetAccountError) {
                    // If the read prompt cannot launch, the failure is only logged, and the user
                    // continues on the current screen.
                    try {
                        activity?.let { activity ->
                            it.error.startResolutionForResult(activity, smartLockGetAccountRequestCode)
                        }
                    } catch (e: IntentSender.SendIntentException) {
                        logError("Error finding resolution for credential error", e)
                    } finally {
                        viewModel.loginResult.value = null
                    }
                } else if (it is LoginViewModel.LoginResult.ResetPasswordSuccess) {
                    Snackbar.make(view, R.string.reset_password_email_sent_success, Snackbar.LENGTH_LONG).show()
                    // The start screen is shown without a back-stack entry, so Back does not
                    // return to the previous screen.
                    replaceChildFragment(BeginLoginFragment.newInstance(), false)
                    viewModel.loginResult.value = null
                } else if (it is LoginViewModel.LoginResult.SignUpError) {
                    showFragmentErrorAlert(it.error, getString(R.string.sign_up_error))
                    viewModel.loginResult.value = null
                }
            }
        })

        // This runs only when the container is empty, as on first creation. After a restore, the
        // existing child screen is kept and credentials are not requested again. commitNow makes
        // the child present before the Smart Lock request starts.
        if (!hasChildFragment(containerId)) {
            val beginLoginFragment = if (changePasswordLink.isNotNullOrBlank()) {
                ChangePasswordFragment.newInstance(changePasswordLink!!)
            } else {
                BeginLoginFragment.newInstance()
            }
            childFragmentManager.beginTransaction().replace(containerId, beginLoginFragment).commitNow()
            viewModel.getSmartLockCredentials()
        }
    }

    override fun onServerChanged(env: GoldstarEnvironment) {
        DeveloperOptions.showEnvironmentSwitched(activity, env)
    }

    fun resetUi() {
        hideLoadingView()
    }

    /**
     * If the manager is null, the call does nothing.
     */
    fun addToParentManager(fragmentManager: FragmentManager?, addToBackStack: Boolean = true) {
        fragmentManager?.commitFragment(fragment = this, addToBackStack = addToBackStack)
    }

    /**
     * By default each child screen is added to the back stack, so Back steps through earlier login
     * screens.
     */
    fun replaceChildFragment(fragment: Fragment, addToBackStack: Boolean = true) {
        childFragmentManager.commitFragment(fragment = fragment, containerViewId = containerId, addToBackStack = addToBackStack)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
