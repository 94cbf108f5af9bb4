/*
 * Builds a RushViewModel from the dependencies and options held by this factory, so a
 * ViewModelProvider can create one with limit, filter and showAll values that a no-argument
 * factory could not pass.
 */
package com.garlenex.ui.rush

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.garlenex.analytics.Analytics
import com.garlenex.repository.Repository
import com.garlenex.util.Preferences

/**
 * View model factory.
 */
class RushViewModelFactory(
    private val application: Application,
    private val repository: Repository,
    private val preferences: Preferences,
    private val analytics: Analytics,
    private val limit: Int = 0,
    private val filter: String? = null,
    private val showAll: Boolean = false) : ViewModelProvider.NewInstanceFactory() {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // The cast is unchecked: a RushViewModel is returned whatever modelClass is requested.
        return RushViewModel(application, repository, preferences, analytics,  limit, filter, showAll) as T
    }
}
