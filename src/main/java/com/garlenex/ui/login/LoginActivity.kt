/*
 * Runs the login flow. Fragments in R.id.container switch between the magic-link, email, Facebook
 * and sign-up screens, and this activity observes the shared LoginViewModel's result LiveData to
 * show progress, show errors or leave the flow. Flags read from the Builder's extras decide where
 * a finished login goes: back to the caller with RESULT_OK when started in-app or from checkout,
 * otherwise to MainActivity. Fragments call the public setters and show methods to change the
 * header, buttons and navigation. Most handled results are set back to null afterwards, so an
 * observer that re-subscribes after recreation does not replay them.
 */
package com.garlenex.ui.login

import android.app.Activity
import android.app.ActivityOptions
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import android.content.Context
import android.content.IntentSender
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import com.garlenex.R
import com.garlenex.analytics
import com.garlenex.analytics.Analytics
import com.garlenex.analytics.TuneUtil
import com.garlenex.helper.FacebookHelper
import com.garlenex.helper.FirebaseHelper
import com.garlenex.repository
import com.garlenex.ui.GoldstarBaseActivity
import com.garlenex.ui.MainActivity
import com.garlenex.util.GeneralUtil
import com.garlenex.util.LogUtil
import com.garlenex.util.hideKeyboardThen
import com.garlenex.util.isSw600Dp
import com.garlenex.util.setTextOrHide
import com.garlenex.util.showErrorAlert
import com.google.android.gms.common.api.ResolvableApiException

class LoginActivity : GoldstarBaseActivity(R.layout.activity_login), Observer<LoginViewModel.Result?> {

    companion object {
        val fromInAppKey = "fromInApp"
        val fromCheckoutKey = "fromCheckout"
        val holdOffersKey = "holdOffers"
        val purchaseGroupSlugKey = "purchaseGroupSlug"

        /**
         * Request codes for activity results; resolutionRequestCode is the one passed when a
         * credential error is resolved.
         */
        val loginRequestCode: Int = 1
        val resolutionRequestCode: Int = 2
        val emailRequestCode: Int = 3
    }

    private var fromInApp: Boolean = false
    private var fromCheckout: Boolean = false

    private lateinit var viewModel: LoginViewModel

    val isFromCheckout: Boolean
        get() = fromCheckout

    /**
     * Back is swallowed while NewAccountFragment covers android.R.id.content, so after sign-up the
     * user cannot return to the login screens.
     */
    override fun onBackPressed() {
        if(supportFragmentManager.findFragmentById(android.R.id.content) !is NewAccountFragment) {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        fromInApp = intent.getBooleanExtra(fromInAppKey, false)
        fromCheckout = intent.getBooleanExtra(fromCheckoutKey, false)

        // On sw600dp screens the back arrow stays hidden and the scroll view is centred. The
        // params are assigned back to the view so the added rule is applied on the next layout.
        if(isSw600Dp(this)) {
            findViewById<ImageView>(R.id.backButton)?.visibility = View.GONE

            (findViewById<ScrollView>(R.id.scrollView)?.layoutParams as? RelativeLayout.LayoutParams)?.let {
                it.addRule(RelativeLayout.CENTER_IN_PARENT)
                findViewById<ScrollView>(R.id.scrollView)?.layoutParams = it
            }
        }

        // Facebook is logged out only on a fresh start, not when the activity is recreated with
        // saved state.
        if(savedInstanceState == null) {
            FacebookHelper.logOutOfFacebook()
        }

        // The factory supplies the application and repository. The ViewModel outlives recreation,
        // so the new instance's observer receives the result LiveData's current value.
        viewModel = ViewModelProvider(this, LoginViewModelFactory(application, repository)).get(LoginViewModel::class.java)
        viewModel.result.observe(this, this)

        findViewById<ImageView>(R.id.backButton)?.setOnClickListener {
            onBackPressed()
        }

        findViewById<ImageView>(R.id.closeButton)?.setOnClickListener {
            finish()
        }

        // Toggles sign-up. showSignup puts SignupFragment on the back stack, so when it is already
        // showing, onBackPressed pops it back to the previous screen.
        findViewById<Button>(R.id.showSignUpViewButton)?.setOnClickListener {
            if(supportFragmentManager.findFragmentById(R.id.container) is SignupFragment) {
                onBackPressed()
            }
            else {
                showSignup()
            }
        }

        // After recreation the fragment manager restores the container itself, so adding here
        // again would stack a second fragment.
        if(savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .add(R.id.container, MagicLinkLoginFragment())
                .commit()
        }
    }

    /**
     * Any non-null result first clears progress, and Loading then shows it again. A null value,
     * the reset state, changes nothing.
     */
    override fun onChanged(result: LoginViewModel.Result?) {
        if (result != null) {
            hideProgress()
        }

        when(result) {
            is LoginViewModel.Result.Loading -> {
                showProgress()
            }
            is LoginViewModel.Result.LoginResult -> {
                analytics.setLoginMethod(if(result.isMagicLink)
                    FirebaseHelper.Analytics.magicLinkLogin
                else
                    FirebaseHelper.Analytics.emailLogin)

                if(result.isSavedCredential)
                    analytics.trackPageView(Analytics.smartLockSuccessfulEvent)

                onLoginSuccess()
            }
            is LoginViewModel.Result.LoginError -> {
                // A resolvable error starts its resolution. If the intent cannot be sent, login
                // still counts as successful. Other errors are shown only when the repository has
                // no current user; with a signed-in user the flow proceeds as a success.
                when(result.error) {
                    is ResolvableApiException -> {
                        try {
                            (result.error as ResolvableApiException).startResolutionForResult(this, resolutionRequestCode)
                        }
                        catch (ex: IntentSender.SendIntentException) {
                            LogUtil.error(TAG, "Error finding resolution for credential error", ex)
                            onLoginSuccess()
                        }
                    }
                    else -> {
                        if(repository.getCurrentUser() == null) {
                            showErrorAlert(result.error, getString(R.string.error_login))
                        }
                        else {
                            onLoginSuccess()
                        }
                    }
                }

                // Reset so the same error is not shown again when the observer next receives the
                // value.
                viewModel.result.value = null
            }
            is LoginViewModel.Result.FacebookNeedsMoreInfoResult -> {
                // For example, needsEmail=true and needsZipCode=false gives email mode. When
                // neither flag is set, the else branch still picks zip-code mode.
                val flowType = when {
                    result.needsEmail && result.needsZipCode -> EmailAndOrZipCodeFragment.getBothMode()
                    result.needsEmail -> EmailAndOrZipCodeFragment.getEmailMode()
                    else -> EmailAndOrZipCodeFragment.getZipcodeMode()
                }

                // The view model keeps the Facebook profile (token, name) for the sign-up; the
                // dialog only asks for what is missing, with no error and nothing prefilled.
                EmailAndOrZipCodeFragment.newInstance(flowType, null, null, null).show(
                    supportFragmentManager,
                    EmailAndOrZipCodeFragment::class.java.simpleName)

                viewModel.result.value = null
            }
            is LoginViewModel.Result.FacebookLoginError -> {
                hideProgress()

                result.error?.let { showErrorAlert(it, getString(R.string.error_message_facebook_login))}

                viewModel.result.value = null
            }
            is LoginViewModel.Result.FacebookLoginToGoldstarSuccessResult -> {
                analytics.setLoginMethod(FirebaseHelper.Analytics.facebookLogin)

                // Unlike onLoginSuccess, this path logs no userLoggedInLaterEvent, and it starts
                // MainActivity without the fade animation.
                if(fromInApp) {
                    setResult(RESULT_OK)
                    finish()
                }
                else {
                    Intent(this, MainActivity::class.java).let {
                        GeneralUtil.addDefaultFlags(it)
                        startActivity(it)
                    }
                }

                viewModel.result.value = null
            }
            is LoginViewModel.Result.FacebookLoginToFacebookSuccessResult -> {
                // Facebook itself has accepted the login; completeFacebookLogin continues the flow
                // with this activity.
                viewModel.completeFacebookLogin(this)
                viewModel.result.value = null
            }
            else -> {}
        }
    }

    /**
     * build returns the same Intent each time, so each with call changes the one intent.
     */
    class Builder(context: Context) {
        private val intent = Intent(context, LoginActivity::class.java)

        val build: Intent
            get() = intent

        fun withFromInApp(): Builder {
            intent.putExtra(fromInAppKey, true)
            return this
        }

        /**
         * Marks the launch as coming from checkout. The map is copied into a HashMap because
         * putExtra takes a Serializable, and the Map interface is not one.
         */
        fun withHoldOffers(holdOffers: Map<Int, Int>, purchaseGroupSlug: String?): Builder {
            intent.putExtra(fromCheckoutKey, true)
            intent.putExtra(holdOffersKey, HashMap(holdOffers))
            intent.putExtra(purchaseGroupSlugKey, purchaseGroupSlug)

            return this
        }
    }

    fun setHeaderText(text: CharSequence) {
        findViewById<TextView>(R.id.header)?.text = text
    }

    fun setSubheaderText(text: CharSequence) {
        findViewById<TextView>(R.id.subheader)?.setTextOrHide(text)
    }

    fun setSignUpButtonText(text: CharSequence) {
        findViewById<Button>(R.id.showSignUpViewButton)?.text = text
    }

    fun setSubheaderVisible(visible: Boolean) {
        findViewById<TextView>(R.id.subheader)?.visibility = if(visible) View.VISIBLE else View.GONE
    }

    fun setSignUpButtonVisible(visible: Boolean) {
        findViewById<Button>(R.id.showSignUpViewButton)?.visibility = if(visible) View.VISIBLE else View.GONE
    }

    // The fragments' chrome (BaseLoginFragment.onResume): the back arrow (never on a tablet, as
    // onCreate sets), the close button, and a prompt in the subheader for a login from checkout
    fun setBackVisible(visible: Boolean) {
        // Both conditions must hold, so a tablet never shows the back arrow even when a fragment
        // asks for it.
        findViewById<ImageView>(R.id.backButton)?.visibility = if(visible && !isSw600Dp(this)) View.VISIBLE else View.GONE
    }

    fun setCloseVisible(visible: Boolean) {
        findViewById<ImageView>(R.id.closeButton)?.visibility = if(visible) View.VISIBLE else View.GONE
    }

    fun setCheckoutPrompt(text: CharSequence) {
        // Only a launch built with withHoldOffers shows this prompt; otherwise the subheader is
        // left alone.
        if(fromCheckout) {
            setSubheaderText(text)
        }
    }

    /**
     * The keyboard is hidden before the swap. Only the magic-link-sent and sign-up screens go on
     * the back stack, so back returns from them; the other screens replace the current one without
     * history.
     */
    private fun replaceFragment(fragment: Fragment, addToBackStack: Boolean = false) {
        hideKeyboardThen(this, null)

        supportFragmentManager.beginTransaction().let {
            if(addToBackStack) {
                it.addToBackStack(null)
            }
            it.replace(R.id.container, fragment).commit()
        }
    }

    fun showMagicLinkLogin() {
        replaceFragment(MagicLinkLoginFragment())
    }

    fun showMagicLinkSent(email: String?) {
        replaceFragment(MagicLinkSentFragment.newInstance(email), true)
    }

    fun showEmailLogin() {
        replaceFragment(EmailLoginFragment())
    }

    fun showFacebookLogin() {
        replaceFragment(FacebookLoginFragment())
    }

    fun showSignup() {
        replaceFragment(SignupFragment(), true)
    }

    /**
     * An in-app launch returns RESULT_OK to its caller. Any other launch opens MainActivity with
     * the default flags.
     */
    fun onLoginSuccess() {
        if(fromInApp) {
            analytics.trackPageView(Analytics.userLoggedInLaterEvent)

            setResult(RESULT_OK)
            finish()
        }
        else {
            startMainActivity()
        }
    }

    /**
     * Registration is tracked before branching. A checkout launch returns at once. Otherwise
     * NewAccountFragment replaces the whole content view, where back is disabled.
     */
    fun onAccountCreated() {
        TuneUtil.trackRegistration(repository.getCurrentUser(), repository.getCurrentTerritory())

        if(fromCheckout) {
            setResult(RESULT_OK)
            finish()
        }
        else {
            hideProgress()
            showNewAccount()
        }
    }

    private fun startMainActivity() {
        Intent(this, MainActivity::class.java).let {
            GeneralUtil.addDefaultFlags(it)
            startActivity(it, ActivityOptions.makeCustomAnimation(this, R.anim.fade_in, R.anim.none).toBundle())
        }
    }

    private fun showNewAccount() {
        supportFragmentManager.beginTransaction().replace(android.R.id.content, NewAccountFragment.newInstance()).commit()
    }

    /**
     * On RESULT_OK the email and zip code from data go to the view model; either may be null,
     * depending on which fields the dialog asked for. Progress stays up while the login completes.
     * Result codes other than OK and cancelled leave progress unchanged.
     */
    fun onCredentialResult(resultCode: Int, data: Intent?) {
        if(resultCode == Activity.RESULT_OK) {
            viewModel.completeFacebookLoginWithDetails(
                this,
                true,
                data?.getStringExtra(EmailAndOrZipCodeFragment.getEmailKey()),
                data?.getStringExtra(EmailAndOrZipCodeFragment.getZipcodeKey()))

            showProgress()
        }
        else if(resultCode == Activity.RESULT_CANCELED) { //user cancelled
            hideProgress()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Every result, whatever its request code, is forwarded to the view model's
        // callbackManager.
        viewModel.callbackManager.onActivityResult(requestCode, resultCode, data)
    }
}
