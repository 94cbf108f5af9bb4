/*
 * Routes a user into checkout for a show. A logged-out user is shown the login screen, with the
 * calling fragment as its result target. A logged-in user gets either a web checkout or the native
 * checkout, chosen by a remote config flag. If a logged-in user's show has no link, nothing
 * happens.
 */
package com.garlenex.helper

import androidx.fragment.app.Fragment
import com.garlenex.model.rest.bean.ShowInfo
import com.garlenex.repository.Repository
import com.garlenex.ui.CheckoutWebViewFragment
import com.garlenex.ui.MainActivity
import com.garlenex.ui.checkout.CheckoutParentFragment
import com.garlenex.ui.login.LoginParentFragment
import com.garlenex.util.commitFragment

object CheckoutHelper {
    fun startCheckout(
            repository: Repository,
            activity: MainActivity,
            fragment: Fragment,
            showInfo: ShowInfo
    ) {
        if (!repository.isLoggedIn) {
            LoginParentFragment.newInstance()
                    .apply {
                        // request code under which the login result is delivered to the fragment
                        setTargetFragment(fragment, 321)
                        addToParentManager(activity.supportFragmentManager)
                    }
        } else {
            // The flag is read at each call rather than kept here, so both checkout paths must
            // stay usable.
            if (FirebaseHelper.RemoteConfig.isUseWebviewCheckout) {
                showInfo.showLink?.also { showLink ->
                    activity.supportFragmentManager.commitFragment(CheckoutWebViewFragment.newInstance(showLink, showInfo.seatingChartLink))
                }
            } else {
                showInfo.showLink?.also { showLink ->
                    CheckoutParentFragment.newInstance(showHref = showLink, showId = showInfo.showId)
                            .attachToManager(activity.supportFragmentManager)
                }
            }
        }
    }
}
