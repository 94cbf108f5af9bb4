/*
 * Base for the login screens hosted by LoginActivity. Each subclass gets a LoginViewModel scoped
 * to the host activity, so all login fragments in that activity share one instance and its result
 * stream. On every resume the fragment pushes its back, close and prompt choices into the
 * activity's header. Subclasses override the should-show hooks to change that header, and
 * onChanged to react to results.
 */
package com.garlenex.ui.login

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import android.os.Build
import android.os.Bundle
import android.transition.Fade
import androidx.annotation.LayoutRes
import com.garlenex.R
import com.garlenex.repository
import com.garlenex.ui.fragment.GoldstarBaseFragment

abstract class BaseLoginFragment(@LayoutRes layout: Int) : GoldstarBaseFragment(layout), Observer<LoginViewModel.Result?> {

    /**
     * This is assigned only in onCreate while an activity is attached; reading it otherwise throws
     * UninitializedPropertyAccessException.
     */
    protected lateinit var viewModel: LoginViewModel

    val loginActivity: LoginActivity?
        get() = activity as? LoginActivity

    open fun shouldShowBack(): Boolean {
        return true
    }

    open fun shouldShowClose(): Boolean {
        return true
    }

    open fun shouldShowSignInPrompt(): Boolean {
        return true
    }

    open fun shouldShowCheckoutPrompt(): Boolean {
        return true
    }

    open fun shouldShowSignUpPrompt(): Boolean {
        return true
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        // Fade from android.transition needs API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            enterTransition = Fade()
        }
        super.onCreate(savedInstanceState)
        activity?.let {
            viewModel = ViewModelProvider(it, LoginViewModelFactory(it.application, repository)).get(LoginViewModel::class.java)
            viewModel.result.observe(this, this)
        }
    }

    override fun onResume() {
        super.onResume()
        loginActivity?.setBackVisible(shouldShowBack())
        loginActivity?.setCloseVisible(shouldShowClose())
        // A false hook leaves the activity's current text untouched rather than clearing it, so
        // text set by an earlier screen stays.
        if (shouldShowCheckoutPrompt()) {
            loginActivity?.setCheckoutPrompt(getString(R.string.login_to_checkout))
        }
        if (shouldShowSignInPrompt()) {
            loginActivity?.setHeaderText(getString(R.string.login_to_goldstar))
        }
        if (shouldShowSignUpPrompt()) {
            loginActivity?.setSignUpButtonText(getString(R.string.not_a_member_yet_sign_up))
        }
    }

    /**
     * This is empty by default, so a subclass reacts to results only when it overrides it.
     */
    override fun onChanged(result: LoginViewModel.Result?) {

    }

    // The step after a submit (or a started resolution) is the activity's progress view; back
    // is the form again
    protected fun goNext() {
        loginActivity?.showProgress()
    }

    protected fun goBack() {
        loginActivity?.hideProgress()
    }

}
