package com.garlenex.ui.login

import android.os.Bundle
import android.view.View
import com.garlenex.R
import kotlinx.android.synthetic.main.fragment_login_facebook.*

class FacebookLoginFragment : BaseLoginFragment() {

    override fun shouldShowCheckoutPrompt() = false

    override fun getLayoutId() = R.layout.fragment_login_facebook

    override fun onViewCreated(v: View, savedInstanceState: Bundle?) {
        super.onViewCreated(v, savedInstanceState)
        showMagicLinkLoginViewButton?.setOnClickListener {
            loginActivity?.showMagicLinkLoginView()
        }
        showPasswordLoginViewButton?.setOnClickListener {
            loginActivity?.showPasswordLoginView()
        }
        loginWithFacebookButton?.setOnClickListener {
            viewModel.loginWithFacebook(activity, true)
        }
    }

    // Set in onResume so the shared title is restored each time this view returns to the front.
    override fun onResume() {
        super.onResume()
        val title = getString(R.string.login_with_your_facebook_account)
        loginActivity?.setLoginTitle(title)
    }

}
