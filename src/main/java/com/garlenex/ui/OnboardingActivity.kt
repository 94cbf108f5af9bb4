package com.garlenex.ui

import android.app.Activity
import android.content.pm.ActivityInfo
import android.os.Bundle
import androidx.fragment.app.Fragment
import android.view.View
import android.widget.Button

import com.garlenex.R
import com.garlenex.analytics.Analytics
import com.garlenex.model.rest.bean.Category
import com.garlenex.model.rest.bean.Venue
import com.garlenex.ui.fragment.onboarding.OnboardingStartFragment
import com.garlenex.ui.fragment.onboarding.SuggestedCategoriesFragment
import com.garlenex.ui.fragment.onboarding.SuggestedVenuesFragment
import com.garlenex.util.LogUtil
import com.garlenex.util.addAllTo
import com.garlenex.util.isTablet

class OnboardingActivity : GoldstarBaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_onboarding

    override fun restoreInstanceState(map: Map<String, Any?>) {
        super.restoreInstanceState(map)
        try {
            // Restored entries are added only when the list is still empty, so entries already
            // present win. A value of another type becomes null through as?, and its elements are
            // not checked.
            if (suggestedCategories.isEmpty()) {
                suggestedCategories.addAllTo(map[categoriesKey] as? ArrayList<Category?>)
            }
            if (suggestedVenues.isEmpty()) {
                suggestedVenues.addAllTo(map[venuesKey] as? ArrayList<Venue?>)
            }
        }catch (error: Exception){
            LogUtil.w(TAG, "Error restoring instance state", error)
        }
    }

    override fun saveInstanceState(): MutableMap<String, Any> {
        val map = super.saveInstanceState()
        map[categoriesKey] = suggestedCategories
        map[venuesKey] = suggestedVenues
        return map
    }

    override fun onBackPressed() {
        // Back steps back through the flow; at step 0 it counts as skipping onboarding.
        if (getCurrentStep() != 0){
            doBackClick()
        }else {
            analytics.trackEvent(Analytics.onboardingSkippedEvent())
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        analytics.trackScreen(this, Analytics.onboardingScreen())
        if (!isTablet(this)) {
            // Phones are held in portrait; tablets may rotate.
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        (findCachedViewById(R.id.prevButton) as Button?)?.setOnClickListener {
            doBackClick()
        }
        (findCachedViewById(R.id.nextButton) as Button?)?.setOnClickListener {
            doNextClick()
        }
        if (savedInstanceState == null) {
            supportFragmentManager.a().a(R.id.container, OnboardingStartFragment.newInstance()).d()
        }
        // The buttons are set from the restored fragment, so their labels match after recreation.
        updateButtons(getCurrentStep())
    }

    override fun finish() {
        // This runs on every finish, including a skip. A server error is only logged, and the
        // local user is marked onboarded either way.
        super.finish()
        repository.markOnboarded().onError {
            LogUtil.w(TAG, "Error setting user account as onboarded", it)
        }.execute(this)
        repository.currentUser()?.onboarded = true
    }

    private fun updateButtons(step: Int) {
        // A step outside 0..2 leaves the labels as they are.
        when (step) {
            0 -> {
                (findCachedViewById(R.id.prevButton) as Button?)?.setText(R.string.skip)
                (findCachedViewById(R.id.nextButton) as Button?)?.setText(R.string.next)
            }
            1 -> {
                (findCachedViewById(R.id.prevButton) as Button?)?.setText(R.string.back)
                (findCachedViewById(R.id.nextButton) as Button?)?.setText(R.string.next)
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
                analytics.trackEvent(Analytics.onboardingSkippedEvent())
                finish()
            }
            else -> {
                // Each forward step adds one back-stack entry, so this returns exactly one step,
                // hence step - 1.
                supportFragmentManager.c()
                updateButtons(step - 1)
            }
        }
    }

    private fun doNextClick() {
        val step = getCurrentStep()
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
        // Choices are read from the fragment that is being left. Only selected entries with a
        // non-null value are kept, and they replace any earlier choices.
        if (step == 1) {
            val fragment = supportFragmentManager.a(R.id.container)
            val categoryFragment = fragment as? SuggestedCategoriesFragment
            if (categoryFragment != null) {
                suggestedCategories.clear()
                suggestedCategories.addAll(categoryFragment.categories.filter { it.isSelected && it.category != null }.map {
                    it.category!!
                })
            }
        } else if (step == 2) {
            val fragment = supportFragmentManager.a(R.id.container)
            val venueFragment = fragment as? SuggestedVenuesFragment
            if (venueFragment != null) {
                suggestedVenues.clear()
                suggestedVenues.addAll(venueFragment.venues.filter { it.isSelected && it.venue != null }.map {
                    it.venue!!
                })
            }
        }
        // After step 2 there is no next fragment. The collected choices are then starred, the
        // outcome is tracked and the activity closes.
        if (nextFragment != null) {
            supportFragmentManager.a().b(R.id.container, nextFragment).a(null as String?).d()
            updateButtons(step + 1)
        }else {
            // Star requests are started and not awaited before finish() below.
            suggestedCategories.forEach {
                repository.star(it).onSuccess {star->
                    saveStar(it, star)
                }.execute(this)
            }
            suggestedVenues.forEach {
                repository.star(it).onSuccess {star->
                    saveStar(it, star)
                }.execute(this)
            }
            if (suggestedCategories.isNotEmpty()){
                analytics.trackEvent(Analytics.onboardingCategoriesStarredEvent())
            }else{
                analytics.trackEvent(Analytics.onboardingCategoriesSkippedEvent())
            }
            if (suggestedVenues.isNotEmpty()){
                analytics.trackEvent(Analytics.onboardingVenuesStarredEvent())
            }else{
                analytics.trackEvent(Analytics.onboardingVenuesSkippedEvent())
            }
            setResult(Activity.RESULT_OK)
            finish()
        }
    }

    /**
     * The step is read from the fragment in the container, with no separate counter, so it
     * survives recreation. An empty container also counts as step 0.
     */
    private fun getCurrentStep(): Int = when (supportFragmentManager.a(R.id.container)) {
        is SuggestedCategoriesFragment -> 1
        is SuggestedVenuesFragment -> 2
        else -> 0
    }

    override fun findCachedViewById(i: Int): View? {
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
    private val categoriesKey = "categoriesToSuggest"
    private val venuesKey = "venuesToSuggest"
    private val suggestedCategories = arrayListOf<Category>()
    private val suggestedVenues = arrayListOf<Venue>()

}
