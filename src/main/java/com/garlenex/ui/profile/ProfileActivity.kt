/*
 * Chooses which profile fragment to show and hosts it in the container. In test-all-screens mode
 * it shows the current user's self link with the account flag set. A deep link needs a signed-in
 * user: the href is built from the last numeric path segment, and a signed-out user gets a sign-in
 * dialog instead. After a successful sign-in, onActivityResult runs the same choice again and adds
 * the fragment. Other launches read the extras that Builder writes.
 */
package com.garlenex.ui.profile

import android.app.Activity
import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment

import com.garlenex.R
import com.garlenex.repository
import com.garlenex.ui.GoldstarFragmentActivity
import com.garlenex.ui.isTestAllScreensMode
import com.garlenex.util.showAlert

/**
 * The [FragmentActivity] for showing a [ProfileFragment].
 */
class ProfileActivity : GoldstarFragmentActivity(R.layout.activity_profile) {
    override val containerId = R.id.container

    private val loginRequestCode = 2

    override fun createInitialFragment(): Fragment? {
        return if (isTestAllScreensMode) {
            ProfileFragment.newInstance(repository.getCurrentUser()?.selfLink, true)
        } else if (isFromDeepLink()) {
            if (repository.isLoggedIn) {
                var href: String? = null
                val segments = this.intent.data!!.pathSegments
                // Scans from the end, so for segments users, 42, reviews the segment reviews fails
                // to parse and is skipped, then 42 gives baseUrl/users/42.
                for (i in segments.indices.reversed()) {
                    try {
                        val segment = segments[i]
                        val id = Integer.parseInt(segment)
                        href = "${repository.getBaseUrl()}/users/$id"
                        break
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                }
                // The alert is raised with finishActivity set, but a fragment with a null href is
                // still returned below.
                if (href == null) {
                    showAlert(getString(R.string.error_profile), finishActivity = true)
                }
                ProfileFragment.newInstance(href)
            } else {
                // Returning null adds no fragment now; the sign-in result triggers a second call.
                showSignInDialog(true, this.loginRequestCode)
                null
            }
        } else {
            // A missing user_href gives null, and a missing account flag gives false.
            ProfileFragment.newInstance(this.intent.getStringExtra("user_href"), this.intent.getBooleanExtra("account", false))
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only an OK result for loginRequestCode re-runs creation, and a null fragment adds
        // nothing.
        if (resultCode == Activity.RESULT_OK && requestCode == this.loginRequestCode) {
            this.createInitialFragment()?.let {
                this.supportFragmentManager
                        .beginTransaction()
                        .add(containerId, it)
                        .commit()
            }
        }
    }

    /**
     * The builder class for the [ProfileActivity].
     */
    class Builder(c: Context) {
        private val intent = Intent(c, ProfileActivity::class.java)

        fun build() = this.intent

        fun setUserHref(userHref: String?): Builder {
            this.intent.putExtra("user_href", userHref)
            return this
        }

        fun setAccount(): Builder {
            this.intent.putExtra("account", true)
            return this
        }
    }
}
