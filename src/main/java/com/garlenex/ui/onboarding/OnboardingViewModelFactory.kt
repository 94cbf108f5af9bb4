/*
 * Builds an OnboardingViewModel with the given repository for every request, ignoring modelClass
 * and casting unchecked to the requested type.
 */
package com.garlenex.ui.onboarding

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.garlenex.repository.Repository

class OnboardingViewModelFactory(private val repository: Repository) : ViewModelProvider.NewInstanceFactory() {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>) = OnboardingViewModel(repository) as T
}
