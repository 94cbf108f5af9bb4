/*
 * Runs a three-step onboarding flow in one container: a start page, suggested categories, then
 * suggested venues. The current step is never stored; it is read from the type of fragment in the
 * container. Next swaps in the following fragment on the back stack and, when leaving a
 * suggestions step, copies that fragment's selections into lists kept across state saves. Back
 * pops the stack or, on the first step, skips onboarding. Every finish() marks the account
 * onboarded, and completing the flow also stars every selection.
 */
package com.garlenex.ui

import android.app.Activity
import android.content.pm.ActivityInfo
import android.os.Bundle
import androidx.fragment.app.Fragment
import android.view.View
import android.widget.Button

import com.garlenex.R
import com.garlenex.analytics
import com.garlenex.analytics.Analytics
import com.garlenex.app
import com.garlenex.model.rest.Starrable
import com.garlenex.model.rest.bean.Category
import com.garlenex.model.rest.bean.Star
import com.garlenex.model.rest.bean.Venue
import com.garlenex.repository
import com.garlenex.ui.fragment.onboarding.OnboardingStartFragment
import com.garlenex.ui.fragment.onboarding.SuggestedCategoriesFragment
import com.garlenex.ui.fragment.onboarding.SuggestedVenuesFragment
import com.garlenex.util.LogUtil
import com.garlenex.util.addAllIfNotNull
import com.garlenex.util.async
import com.garlenex.util.isSw600Dp

class OnboardingActivity : GoldstarBaseActivity(R.layout.activity_onboarding) {

    override fun restoreState(map: Map<String, Any?>) {
        super.restoreState(map)
        try {
            // Fills a list only when it is still empty, so entries already present are not
            // doubled; a value of the wrong type casts to null.
            if (suggestedCategories.isEmpty()) {
                suggestedCategories.addAllIfNotNull(map[categoriesKey] as? ArrayList<Category>)
            }
            if (suggestedVenues.isEmpty()) {
                suggestedVenues.addAllIfNotNull(map[venuesKey] as? ArrayList<Venue>)
            }
        }catch (error: Exception){
            LogUtil.w(TAG, "Error restoring instance state", error)
        }
    }

    override fun saveState(): MutableMap<String, Any?> {
        val map = super.saveState()
        // The lists themselves go into the map, holding the selections made so far.
        map[categoriesKey] = suggestedCategories
        map[venuesKey] = suggestedVenues
        return map
    }

    override fun onBackPressed() {
        if (getCurrentStep() != 0){
            doBackClick()
        }else {
            analytics.trackCheckoutEvent(Analytics.userSkippedOnboardingEvent)
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        analytics.trackScreenView(this, Analytics.onboardingWelcomeScreen)
        // Orientation is locked to portrait only when isSw600Dp is false.
        if (!isSw600Dp(this)) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        (findCachedViewById(R.id.prevButton) as Button?)?.setOnClickListener {
            doBackClick()
        }
        (findCachedViewById(R.id.nextButton) as Button?)?.setOnClickListener {
            doNextClick()
        }
        // After recreation the fragment manager restores the step that was showing, and the labels
        // below are set from it.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().add(R.id.container, OnboardingStartFragment.newInstance()).commit()
        }
        updateButtons(getCurrentStep())
    }

    override fun finish() {
        super.finish()
        // Bound to the application, not to this finishing activity, so the request is not
        // cancelled when the activity is destroyed.
        async(app) { repository.setAccountOnboarded() }.onError {
            LogUtil.w(TAG, "Error setting user account as onboarded", it)
        }
        // The cached user is flagged at once, without waiting for the request.
        repository.getCurrentUser()?.onboarded = true
    }

    private fun updateButtons(step: Int) {
        // Steps outside 0 to 2 leave the labels unchanged.
        when (step) {
            0 -> {
                (findCachedViewById(R.id.prevButton) as Button?)?.setText(R.string.onboarding_skip)
                (findCachedViewById(R.id.nextButton) as Button?)?.setText(R.string.next_onboarding)
            }
            1 -> {
                (findCachedViewById(R.id.prevButton) as Button?)?.setText(R.string.back)
                (findCachedViewById(R.id.nextButton) as Button?)?.setText(R.string.next_onboarding)
            }
            2 -> {
                (findCachedViewById(R.id.prevButton) as Button?)?.setText(R.string.back)
                (findCachedViewById(R.id.nextButton) as Button?)?.setText(R.string.done)
            }
        }
    }

    private fun doBackClick() {
        val step = getCurrentStep()
        when (step) {
            0 -> {
                analytics.trackCheckoutEvent(Analytics.userSkippedOnboardingEvent)
                finish()
            }
            else -> {
                // popBackStack runs asynchronously, so the container still holds the old fragment
                // here; the labels are set from step - 1 rather than read back.
                supportFragmentManager.popBackStack()
                updateButtons(step - 1)
            }
        }
    }

    private fun doNextClick() {
        val step = getCurrentStep()
        // Example: on step 0 the categories page comes next, on step 1 the venues page, and on
        // step 2 there is none, which completes the flow.
        val nextFragment: Fragment? = when (step) {
            0 -> {
                SuggestedCategoriesFragment.newInstance()
            }
            1 -> {
                SuggestedVenuesFragment.newInstance()
            }
            else -> {
                null
            }
        }
        // The step is read before any transaction, so these branches harvest the page being left.
        if (step == 1) {
            val fragment = supportFragmentManager.findFragmentById(R.id.container)
            val categoryFragment = fragment as? SuggestedCategoriesFragment
            if (categoryFragment != null) {
                // Clearing first means going back and forward again replaces earlier picks instead
                // of adding to them. Example: three suggestions, two selected but one of those
                // without a category, leaves one category.
                suggestedCategories.clear()
                suggestedCategories.addAll(categoryFragment.categories.filter { it.isSelected && it.category != null }.map {
                    it.category!!
                })
            }
        } else if (step == 2) {
            val fragment = supportFragmentManager.findFragmentById(R.id.container)
            val venueFragment = fragment as? SuggestedVenuesFragment
            if (venueFragment != null) {
                suggestedVenues.clear()
                // Same harvest for venues: only selected entries with a non-null venue are kept.
                suggestedVenues.addAll(venueFragment.venues.filter { it.isSelected && it.venue != null }.map {
                    it.venue!!
                })
            }
        }
        if (nextFragment != null) {
            // Added to the back stack so back, via popBackStack, returns to this page.
            supportFragmentManager.beginTransaction().replace(R.id.container, nextFragment).addToBackStack(null as String?).commit()
            updateButtons(step + 1)
        }else {
            // Star requests are started and not awaited before finish() below (bound to the
            // application, so finishing does not cancel them).
            suggestedCategories.forEach {
                async(app) {
                    val star = repository.like(it)
                    saveStar(it, star)
                }
            }
            suggestedVenues.forEach {
                async(app) {
                    val star = repository.like(it)
                    saveStar(it, star)
                }
            }
            // Analytics records starred or skipped separately for categories and venues, based on
            // whether any were selected.
            if (suggestedCategories.isNotEmpty()){
                analytics.trackCheckoutEvent(Analytics.userStarredSuggestedCategoriesEvent)
            }else{
                analytics.trackCheckoutEvent(Analytics.userSkippedSuggestedCategoriesEvent)
            }
            if (suggestedVenues.isNotEmpty()){
                analytics.trackCheckoutEvent(Analytics.userStarredSuggestedVenuesEvent)
            }else{
                analytics.trackCheckoutEvent(Analytics.userSkippedSuggestedVenuesEvent)
            }
            // RESULT_OK is set only on completion; the skip path sets no result.
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    /**
     * The start page and an empty container both count as step 0.
     */
    private fun getCurrentStep(): Int = when (supportFragmentManager.findFragmentById(R.id.container)) {
        is SuggestedCategoriesFragment -> 1
        is SuggestedVenuesFragment -> 2
        else -> 0
    }

    /** Keeps [star] on the item it stars and records the starring. */
    private fun saveStar(starrable: Starrable, star: Star?) {
        starrable.star = star
        star(star)
    }

    /**
     * Caches lookups by id; a null result is stored but looked up again on the next call.
     */
    private fun findCachedViewById(i: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![i]
        if (view == null) {
            view = findViewById(i)
            viewCache!![i] = view
        }
        return view
    }

    private var viewCache: HashMap<Int, View?>? = null
    /**
     * Keys for the two selection lists in the state map.
     */
    private val categoriesKey = "categoriesToSuggest"
    private val venuesKey = "venuesToSuggest"
    private val suggestedCategories = arrayListOf<Category>()
    private val suggestedVenues = arrayListOf<Venue>()

}
