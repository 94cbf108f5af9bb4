/*
 * Shows a centered, indeterminate progress spinner while the token from an incoming magic link is
 * sent to LoginViewModel, then acts on the login result it observes. The token and redirect URL
 * are read from the link only on a fresh start. On recreation they are restored from the saved
 * Bundle, and the login call is not made again. On success, MainActivity is launched with the
 * redirect URL and this activity finishes. On error, an alert about an expired link is shown.
 */
package com.garlenex.ui.login

import android.content.res.ColorStateList
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.activity.viewModels
import androidx.lifecycle.Observer
import com.garlenex.R
import com.garlenex.helper.DeepLinkHelper
import com.garlenex.preferences
import com.garlenex.repository
import com.garlenex.ui.GoldstarBaseActivity
import com.garlenex.ui.MainActivity
import com.garlenex.util.getThemeColor
import com.garlenex.util.isSw600Dp
import com.garlenex.util.dpToPx
import com.garlenex.util.showErrorAlert

class MagicLinkDeepLinkActivity : GoldstarBaseActivity(), Observer<LoginViewModel.LoginResult?> {

    private var token: String? = null
    private var redirectUrl: String? = null
    private val tokenKey = "token"
    private val redirectUrlKey = "redirectUrl"

    private val viewModel: LoginViewModel by viewModels {
        LoginViewModelFactory(application, repository)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // OR-ing the light-status-bar flag into the current flags keeps any flags already set,
        // rather than replacing them.
        this.window.decorView.systemUiVisibility =
                (this.window.decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR)
        // The activity is its own observer, bound to its lifecycle, so results go to onChanged
        // only while it is started.
        viewModel.loginResult.observe(this, this)

        val frameLayout = FrameLayout(this)
        val progressBar = ProgressBar(this)
        progressBar.indeterminateTintList = ColorStateList.valueOf(getThemeColor(R.attr.colorPrimary))
        progressBar.isIndeterminate = true
        val layoutParams = FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        )
        layoutParams.gravity = Gravity.CENTER
        progressBar.layoutParams = layoutParams
        // On screens of at least 600dp smallest width, the spinner is given a minimum of 76dp each
        // way, converted to pixels.
        if (isSw600Dp(this)) {
            val size = dpToPx(76)
            progressBar.minimumWidth = size
            progressBar.minimumHeight = size
        }
        frameLayout.addView(progressBar)

        setContentView(frameLayout)
        // Restoring here, before the intent is handled, means a recreated activity still has its
        // token and redirect URL even though the callback below skips the link.
        savedInstanceState?.let { bundle ->
            token = bundle.getString(tokenKey)
            redirectUrl = bundle.getString(redirectUrlKey)
        }
        DeepLinkHelper.handleIntent(this) { intentUri ->
            if (savedInstanceState == null) {
                token = DeepLinkHelper.lastPathSegment(intentUri)
                redirectUrl = DeepLinkHelper.buildReturnToUrl(intentUri)
                viewModel.loginWithMagicLink(token)
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(tokenKey, token)
        outState.putString(redirectUrlKey, redirectUrl)
    }

    override fun onChanged(result: LoginViewModel.LoginResult?) {
        when (result) {
            is LoginViewModel.LoginResult.MagicLinkLoginSuccess -> {
                // A redirect URL taken from the link wins. The stored magic-link redirect is used
                // only when that URL is null.
                MainActivity.Arguments(redirectUrl ?: preferences.getMagicLinkRedirect(), true).launch(this)
                finish()
            }
            is LoginViewModel.LoginResult.MagicLinkLoginError -> {
                showErrorAlert(result.error, getString(R.string.error_expired_magic_link), true)
            }
            else -> {}
        }
    }
}
