/*
 * Creates an EventViewModel with the application, repository, preferences, analytics and event
 * arguments given at construction, so a ViewModelProvider can build it with those arguments.
 */
package com.garlenex.ui.detail.event

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.garlenex.analytics.Analytics
import com.garlenex.model.rest.bean.ShowInfo
import com.garlenex.repository.Repository
import com.garlenex.util.Preferences

class EventViewModelFactory(
    private val application: Application,
    private val repository: Repository,
    private val preferences: Preferences,
    private val analytics: Analytics,
    private val eventId: Int,
    private val referrer: String?,
    private val notify: Boolean,
    private val showInfo: ShowInfo?
): ViewModelProvider.NewInstanceFactory() {
    @Suppress("UNCHECKED_CAST")
    override fun <T: ViewModel> create(modelClass: Class<T>): T {
        // modelClass is ignored, so asking this factory for any other ViewModel type still returns
        // an EventViewModel, which then fails with a ClassCastException where it is used as that
        // type.
        return EventViewModel(application, repository, preferences, analytics, eventId, referrer, notify, showInfo) as T
    }
}
