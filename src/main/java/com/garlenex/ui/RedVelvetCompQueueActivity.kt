/*
 * Routes a comp offer either to the event detail screen or to a sign-up screen, and serves plan
 * details to callers. In onCreate, a signed-out user is sent to sign in first. A member is
 * forwarded to DetailActivity with the offer's event, show and offer ids, and this activity then
 * finishes. Anyone else gets RedVelvetCompSignupFragment in the container, along with a background
 * fetch of the user and info. getCycle, getPrice and subscribe answer through callbacks, either
 * from the cached plansResponse or after refreshPlans fills it. Both responses survive recreation
 * through saveState and restoreState.
 */
package com.garlenex.ui

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.transition.ChangeBounds
import android.transition.ChangeClipBounds
import android.transition.ChangeImageTransform
import android.transition.ChangeTransform
import android.transition.Slide
import android.transition.TransitionSet

import com.garlenex.R
import com.garlenex.model.rest.bean.CompOffer
import com.garlenex.model.rest.response.RedVelvetPlansResponse
import com.garlenex.model.rest.response.RedVelvetResponse
import com.garlenex.repository
import com.garlenex.ui.detail.event.EventFragment
import com.garlenex.ui.fragment.unlimitedcomps.RedVelvetCompSignupFragment
import com.garlenex.ui.redvelvet.RedVelvetSelection
import com.garlenex.util.LogUtil
import com.garlenex.util.applyDefaults
import com.garlenex.util.async
import com.garlenex.util.getDrawableCompat
import com.garlenex.util.isSw600Dp
import com.garlenex.util.tint

class RedVelvetCompQueueActivity : GoldstarBaseActivity(R.layout.activity_red_velvet_comp_queue) {
    /**
     * Set by loadRedVelvetData or restoreState; stays null until one of them succeeds.
     */
    var redVelvetResponse: RedVelvetResponse? = null
    /**
     * Cache for the plan getters; while it is null, each getter triggers a fresh fetch instead of
     * answering at once.
     */
    private var plansResponse: RedVelvetPlansResponse? = null

    // Persisted state
    private val infoKey = "redVelvetInfo"
    private val plansKey = "redVelvetPlans"

    /**
     * The as? casts yield null for missing or mistyped entries instead of throwing, so a state
     * without these keys leaves both fields null and plans are refetched on demand.
     */
    override fun restoreState(map: Map<String, Any?>) {
        super.restoreState(map)
        try {
            redVelvetResponse = map[infoKey] as? RedVelvetResponse
            plansResponse = map[plansKey] as? RedVelvetPlansResponse
        } catch (e: Exception) {
            LogUtil.logError(
                TAG,
                "Error restoring instance state",
                e
            )
        }
    }

    override fun saveState(): MutableMap<String, Any?> {
        return super.saveState().apply {
            put(infoKey, redVelvetResponse)
            put(plansKey, plansResponse)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // On wide screens the toolbar is hidden; otherwise it shows no title and uses the logo as
        // its up indicator.
        if (isSw600Dp(this)) {
            hideToolbar()
        } else {
            setSupportActionBar(getToolbar())
            supportActionBar?.setDisplayShowTitleEnabled(false)
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
            supportActionBar?.setHomeAsUpIndicator(
                getDrawableCompat(
                    R.drawable.ic_rv_logo_new
                )?.tint(-1)
            )
        }

        if (!repository.isLoggedIn) {
            // Sign in first; the result either recreates or closes this screen
            showSignInDialog(true, getRequestCode())
        } else {
            // With overlap off, this window's slide-in waits for the calling window's exit
            // transition to end.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Turn off overlap
                window.allowEnterTransitionOverlap = false
                window.allowReturnTransitionOverlap = false

                // Turn on transitions
                window.enterTransition = Slide().applyDefaults()

                // Shared element transition
                val sharedTransition =
                    TransitionSet()
                        .addTransition(ChangeBounds())
                        .addTransition(ChangeTransform())
                        .addTransition(ChangeClipBounds())
                        .addTransition(ChangeImageTransform())
                window.sharedElementEnterTransition = sharedTransition
            }

            val user = repository.getCurrentUser()
            // The == true check treats a null user the same as a non-member.
            if (user?.hasRedVelvetMembership == true) {
                val offer =
                    intent.getParcelableExtra<CompOffer>(
                        RedVelvetCompSignupFragment.EXTRA_COMP
                    )

                val url: String = "${repository.getBaseUrl()}/events/${offer?.eventId}"
                val bundle: Bundle =
                    Bundle().apply {
                        putString(DetailActivity.hrefKey, url)
                        // Missing offer fields fall back to 0 for ids, while the date and time
                        // pass through as null.
                        putInt(DetailActivity.idKey, offer?.eventId ?: 0)
                        putInt(EventFragment.compShowIdKey, offer?.showId ?: 0)
                        putInt(EventFragment.compOfferIdKey, offer?.id ?: 0)
                        putSerializable(EventFragment.eventTypeKey, EventFragment.EventType.RED_VELVET)
                        putString(EventFragment.showDateKey, offer?.showDate)
                        putString(EventFragment.showTimeKey, offer?.showTime)
                    }

                val intent: Intent =
                    DetailActivity.Builder(this).extras(
                        bundle
                    ).build()

                startActivity(intent)
                // Finishing here means going back from the detail screen skips this routing
                // screen.
                finish()
            } else {
                // The fragment is added only on a fresh start or when recreation left the
                // container empty, so a restored fragment is not duplicated; the info fetch runs
                // only alongside that add.
                if (savedInstanceState == null || supportFragmentManager.findFragmentById(
                        R.id.container
                    ) == null
                ) {
                    val offer: CompOffer = if (isTestAllScreensMode) {
                        CompOffer.createMockCompOffer()
                    } else {
                        intent.getParcelableExtra(
                            RedVelvetCompSignupFragment.EXTRA_COMP
                        )
                    }
                    supportFragmentManager.beginTransaction().add(
                        R.id.container,
                        RedVelvetCompSignupFragment.newInstance(
                            offer
                        )
                    ).commit()
                    loadRedVelvetData()
                }
            }
        }
    }

    /**
     * fetchUser runs before fetchRedVelvetInfo in the same block; an error from either goes to
     * onError and is only logged, leaving redVelvetResponse as it was.
     */
    private fun loadRedVelvetData() {
        async(this) {
            repository.fetchUser()
            redVelvetResponse = repository.fetchRedVelvetInfo()
        }
            .onError { LogUtil.logError(TAG, "Error getting RV info", it) }
    }

    // Get cycle or price (return immediately if available, fetch otherwise)
    fun getCycle(callback: (cost: String?) -> Unit) {
        // Answers synchronously when plans are cached; otherwise the callback runs after
        // refreshPlans, and never if that fetch fails.
        when (plansResponse) {
            null -> {
                refreshPlans(true, callback)
            }
            else -> {
                callback(plansResponse?.plans?.monthly?.cycle)
            }
        }
    }

    /**
     * Same flow as getCycle, but reads the monthly price; passing false makes refreshPlans pick
     * the price too.
     */
    fun getPrice(callback: (cost: String?) -> Unit) {
        when (plansResponse) {
            null -> {
                refreshPlans(false, callback)
            }
            else -> {
                callback(plansResponse?.plans?.monthly?.price)
            }
        }
    }

    /**
     * The plan a comp sign-up subscribes to: the monthly plan, whose price the sign-up shows (null
     * when the plans hold none). Like getPrice, it answers at once from fetched plans, else after
     * fetching them, and not at all when the fetch fails.
     */
    fun subscribe(callback: (planId: String?) -> Unit) {
        when (plansResponse) {
            null -> {
                // The refreshed price handed to the lambda is ignored; the plan name is read from
                // plansResponse, which refreshPlans has just assigned.
                refreshPlans(false) { callback(RedVelvetSelection.MONTHLY.getPlanNameFor(plansResponse)) }
            }
            else -> {
                callback(RedVelvetSelection.MONTHLY.getPlanNameFor(plansResponse))
            }
        }
    }

    /**
     * forCycle picks the field: true gives plans.monthly.cycle and false gives
     * plans.monthly.price. Each call fetches again and overwrites the cache; a failed fetch skips
     * the callback.
     */
    private fun refreshPlans(forCycle: Boolean, callback: (cost: String?) -> Unit) {
        async(this) {
            plansResponse = repository.fetchRedVelvetPlans()
            callback(
                if (forCycle) plansResponse?.plans?.monthly?.cycle
                else plansResponse?.plans?.monthly?.price
            )
        }
            .onError { LogUtil.logError(TAG, "Error refreshing RV plans", it) }
    }

    /**
     * Handles the sign-in started in onCreate: RESULT_OK recreates the activity so onCreate runs
     * again as a logged-in user, and any other result closes it.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == Companion.requestCode) {
            if (resultCode == RESULT_OK) {
                recreate()
            } else {
                finish()
            }
        }
    }

    companion object {
        /**
         * Passed to showSignInDialog and matched in onActivityResult.
         */
        private var requestCode = 3

        fun getRequestCode(): Int {
            return requestCode
        }
    }

    /**
     * Builds the launch intent; setOffer stores the offer under the same extra key that onCreate
     * reads back.
     */
    class Builder(c: Context) {
        private val intent: Intent =
            Intent(
                c,
                RedVelvetCompQueueActivity::class.java
            )

        fun setOffer(offer: CompOffer?): Builder {
            intent.putExtra(RedVelvetCompSignupFragment.EXTRA_COMP, offer)
            return this
        }

        fun build(): Intent {
            return intent
        }
    }
}
