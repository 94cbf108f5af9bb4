/*
 * Builds RushLearnMoreViewModel with the application, repository and event id that a factory with
 * no arguments could not supply.
 */
package com.garlenex.ui.rush

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.garlenex.repository.Repository

class RushLearnMoreViewModelFactory(private val application: Application,
                                    private val repository: Repository,
                                    private val eventId: Int)
    : ViewModelProvider.NewInstanceFactory() {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // The unchecked cast returns this type for any modelClass, so a request for another class
        // fails only where the result is used.
        return RushLearnMoreViewModel(application, repository, eventId) as T
    }
}
