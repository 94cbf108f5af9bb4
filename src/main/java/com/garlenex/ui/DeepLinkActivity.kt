/*
 * Routes an incoming deep link without showing a screen of its own: it stores the launching
 * referrer's host, maps the intent's data URL to a target screen, tags the launch in analytics and
 * starts that screen, then finishes. resolveIntent does the mapping; Builder produces an intent
 * aimed at this activity carrying a URL as its data.
 */
package com.garlenex.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.core.app.ActivityCompat
import com.garlenex.analytics
import com.garlenex.helper.DeepLinkHelper
import com.garlenex.repository
import com.garlenex.ui.checkout.CheckoutActivity
import com.garlenex.ui.login.MagicLinkDeepLinkActivity
import com.garlenex.ui.profile.ProfileActivity
import com.garlenex.ui.redvelvet.RedVelvetActivity

class DeepLinkActivity : GoldstarBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // getReferrer returns the launching app's or site's URI when one is known; only its host
        // is stored into the API preferences.
        val referrer = ActivityCompat.getReferrer(this)

        if (referrer != null) {
            val host = referrer.host

            if (host != null) {
                repository.goldstarApi.preferences.referrer = host
            }
        }

        val dataString = intent?.dataString
        val i: Intent? = resolveIntent(dataString)

        if (i != null) {
            // Analytics is tagged only for links that resolved to a screen.
            analytics.tagDeepLinkLaunch(dataString)
            startActivity(i)
        }

        // Runs whether or not a target was found, so an unrecognized link just closes this
        // activity.
        finish()
    }

    // Maps a deep link URL to the intent of the screen that handles it
    private fun resolveIntent(s: String?): Intent? {
        // The checks run in the order written and the first match wins, so a URL matching several
        // patterns goes to the earliest branch; null input or no match returns null.
        var i: Intent? = null

        if (s != null) {
            if (DeepLinkHelper.isMainLink(s)) {
                i = MainActivity.Arguments(deepLink = s).createIntent(this)
            } else if (DeepLinkHelper.isProfileLink(s)) {
                i = Intent(this, ProfileActivity::class.java)
            } else if (DetailActivity.isDetailLink(s)) {
                i = Intent(this, DetailActivity::class.java)
            } else if (DeepLinkHelper.isHoldLink(s) || DeepLinkHelper.isCheckoutAltLink(s)) {
                i = Intent(this, CheckoutActivity::class.java)
            } else if (DeepLinkHelper.isRedVelvetLink(s)) {
                i = Intent(this, RedVelvetActivity::class.java)
            } else if (DeepLinkHelper.isMainRefreshLink(s)) {
                // The main screen starts over (MainActivity's popTopFragment), which loads it again
                i = MainActivity.Arguments(popTopFragment = true).createIntent(this)
            } else if (DeepLinkHelper.isMagicLink(s)) {
                // It reads the token and the return address from the link, set as its data below
                i = Intent(this, MagicLinkDeepLinkActivity::class.java)
            }

            // Every resolved target receives the full URL as its data so it can read the link
            // itself.
            i?.data = Uri.parse(s)
        }

        return i
    }

    /**
     * setUrl parses the URL into the intent's data and build returns that same Intent object, so
     * later setUrl calls change an intent already built.
     */
    class Builder(c: Context) {
        private val intent = Intent(c, DeepLinkActivity::class.java)

        fun setUrl(url: String): Builder {
            intent.data = Uri.parse(url)
            return this
        }

        fun build(): Intent {
            return intent
        }
    }
}
