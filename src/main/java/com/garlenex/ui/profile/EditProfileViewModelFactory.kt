/*
 * Builds EditProfileViewModel from the given Application and Repository for a ViewModelProvider.
 */
package com.garlenex.ui.profile

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.garlenex.repository.Repository

class EditProfileViewModelFactory(
        private val app: Application,
        private val repository: Repository
) : ViewModelProvider.NewInstanceFactory() {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Ignores modelClass, so the cast holds only when EditProfileViewModel is requested.
        return EditProfileViewModel(app, repository) as T
    }
}
