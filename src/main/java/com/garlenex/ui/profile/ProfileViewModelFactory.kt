/*
 * Builds a ProfileViewModel from the four properties set on the factory beforehand. Because
 * repository and analytics are lateinit, create throws if either is still unset, and modelClass is
 * not consulted.
 */
package com.garlenex.ui.profile

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.garlenex.analytics.Analytics
import com.garlenex.repository.Repository

class ProfileViewModelFactory : ViewModelProvider.NewInstanceFactory() {

    lateinit var repository: Repository
    lateinit var analytics: Analytics
    var isCurrentUser: Boolean = false
    var profileId: String? = null

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        @Suppress("UNCHECKED_CAST")
        return ProfileViewModel(
            repository = repository,
            analytics = analytics,
            isCurrentUser = isCurrentUser,
            profileId = profileId
        ) as T
    }
}
