/*
 * Backs the onboarding screens: on creation it fetches categories and suggested venues from the
 * repository, pairs each with any existing like from LikesPresenter, and publishes them through
 * LiveData. Day-of-week and notification choices take one of two paths, fixed by isGuest when the
 * view model is built. A guest's choices collect in the OnboardingForm, while a logged-in user's
 * days are written onto the repository user and pushed at once. Liked suggestions always collect
 * in the form and are sent, with a guest's days and notification choice, only when sendDelayedForm
 * is called.
 */
package com.garlenex.ui.onboarding

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.garlenex.model.data.SuggestedCategoryItem
import com.garlenex.model.data.SuggestedVenueItem
import com.garlenex.notification.NotificationHelper
import com.garlenex.presenter.LikesPresenter
import com.garlenex.repository.Repository
import com.garlenex.ui.GoldstarViewModel
import com.garlenex.util.ignoreValues
import com.garlenex.util.logError
import kotlinx.coroutines.launch

class OnboardingViewModel(private val repository: Repository) : GoldstarViewModel() {

    val likesPresenter = LikesPresenter(repository)

    val suggestedCategories = MutableLiveData<List<SuggestedCategoryItem>>()

    val suggestedVenues = MutableLiveData<List<SuggestedVenueItem>>()

    /**
     * Read once at construction, so a login during onboarding does not switch paths.
     */
    val isGuest = !repository.isLoggedIn

    val form = OnboardingForm()

    /**
     * Both loads start their own coroutines on viewModelScope, so the lists arrive asynchronously
     * and either can fail alone.
     */
    init {
        loadSuggestedCategories()
        loadSuggestedVenues()
    }

    fun addDayOfWeek(day: Int) {
        if (isGuest) {
            form.daysOfWeekPreferences.add(day)
        } else {
            // Goes through a set so a day already present is not added twice: stored [1, 3] plus 3
            // stays {1, 3}.
            val days = dayOfWeekPreferences.toMutableSet()
            days.add(day)

            repository.getUser()?.dayOfWeekPreferences = ArrayList(days.toList())

            updateDayOfWeekPreferences()
        }
    }

    val isAllDaysSelected: Boolean
        get() {
            // Counts entries rather than checking which days they are; seven entries, such as 0 to
            // 6, count as all.
            return dayOfWeekPreferences.size == 7
        }

    fun clearDayOfWeek() {
        if (isGuest) {
            form.daysOfWeekPreferences.clear()
        } else {
            // Clears the list the getter hands back, then pushes whatever the getter reports
            // afterward.
            dayOfWeekPreferences.clear()

            updateDayOfWeekPreferences()
        }
    }

    val dayOfWeekPreferences: ArrayList<Int>
        get() {
            if (isGuest) {
                return ArrayList(form.daysOfWeekPreferences)
            } else {
                val dayPrefs = repository.getUser()?.dayOfWeekPreferences ?: ArrayList()

                // -1 means every day is selected
                if (dayPrefs.contains(-1)) {
                    // Expands the marker: stored [-1] is replaced with 0 to 6, a push is launched,
                    // and the re-read list is returned.
                    selectAllDays()
                    return repository.getUser()?.dayOfWeekPreferences ?: dayPrefs
                }

                return dayPrefs
            }
        }

    fun isDaySelected(day: Int): Boolean {
        return dayOfWeekPreferences.contains(day)
    }

    fun removeDayOfWeek(day: Int) {
        if (isGuest) {
            form.daysOfWeekPreferences.remove(day)
        } else {
            // Removes from the list the getter hands back; the push below then reads the getter
            // again.
            dayOfWeekPreferences.remove(day)

            updateDayOfWeekPreferences()
        }
    }

    fun sendDelayedForm() {
        // Copied before launching, so edits made after this call do not change what is sent.
        val days = form.daysOfWeekPreferences.toList() // Copy of the selected days.

        // The day push and the likes run in separate coroutines, so a failure in one does not stop
        // the other.
        viewModelScope.launch {
            try {
                repository.setDayOfWeekPreferences(days.toIntArray())
            } catch (e: Throwable) {
                logError("Error setting days of the week", e)
            }
        }

        viewModelScope.launch {
            // Each like is attempted separately; a failing one is logged and the loop moves on to
            // the next.
            form.suggestionsToLike.forEach { suggestion ->
                try {
                    likesPresenter.like(suggestion)
                } catch (e: Throwable) {
                    logError("Error creating star", e)
                }
            }
        }

        // Applied synchronously, with the single form flag driving both lifecycle and promotional
        // notifications.
        NotificationHelper.setPushNotificationsEnabled(
            lifecycleEnabled = form.areNotificationsEnabled,
            promotionalEnabled = form.areNotificationsEnabled,
            force = true
        )
    }

    fun selectAllDays() {
        if (isGuest) {
            form.daysOfWeekPreferences.addAll(listOf(0, 1, 2, 3, 4, 5, 6))
        } else {
            repository.getUser()?.dayOfWeekPreferences = ArrayList(listOf(0, 1, 2, 3, 4, 5, 6))
            updateDayOfWeekPreferences()
        }
    }

    fun setNotificationsEnabled(isEnabled: Boolean) {
        if (isGuest) {
            // A guest's choice is held until sendDelayedForm, while a logged-in user's takes
            // effect right away.
            form.areNotificationsEnabled = isEnabled
        } else {
            NotificationHelper.setPushNotificationsEnabled(
                lifecycleEnabled = isEnabled,
                promotionalEnabled = isEnabled,
                force = true
            )
        }
    }

    fun setCategorySelected(category: SuggestedCategoryItem, isSelected: Boolean) {
        // Items without a category are ignored; selections on either path wait in the form until
        // sendDelayedForm.
        category.category?.let { c ->
            if (isSelected) {
                form.suggestionsToLike.add(c)
            } else {
                form.suggestionsToLike.remove(c)
            }
        }
    }

    fun setVenueSelected(venue: SuggestedVenueItem, isSelected: Boolean) {
        venue.venue?.let { v ->
            if (isSelected) {
                form.suggestionsToLike.add(v)
            } else {
                form.suggestionsToLike.remove(v)
            }
        }
    }

    fun updateDayOfWeekPreferences() {
        if (!isGuest) {
            viewModelScope.launch {
                try {
                    // Read inside the coroutine, so the push reflects the preferences when it
                    // runs, not when it was scheduled.
                    val days = dayOfWeekPreferences

                    repository.setDayOfWeekPreferences(days.toIntArray())
                    ignoreValues("Set days of week: $days")
                } catch (e: Throwable) {
                    logError("Error setting days of the week", e)
                }
            }
        }
    }

    fun loadSuggestedCategories() {
        viewModelScope.launch {
            try {
                val categories = repository.getCategories()
                val suggestedCategories = categories.map { category ->
                    val like = likesPresenter.getLikeForStarrable(category)
                    // The third argument records whether a like already exists for this category.
                    SuggestedCategoryItem(category, like, like != null)
                }

                this@OnboardingViewModel.suggestedCategories.value = suggestedCategories
            } catch (e: Throwable) {
                logError("Error getting suggested categories", e)
            }
        }
    }

    fun loadSuggestedVenues() {
        viewModelScope.launch {
            try {
                // If the repository returns no venue list, the LiveData is set to null rather than
                // to an empty list.
                val suggestedVenues = repository.getSuggestedVenues()?.venues
                val suggestedVenueItems = suggestedVenues?.map { venue ->
                    val like = likesPresenter.getLikeForStarrable(venue)
                    SuggestedVenueItem(venue, like, like != null)
                }

                // Assigned through value, which works because viewModelScope runs on the main
                // thread by default.
                this@OnboardingViewModel.suggestedVenues.value = suggestedVenueItems
            } catch (e: Throwable) {
                logError("Error getting suggested venues", e)
            }
        }
    }

}
