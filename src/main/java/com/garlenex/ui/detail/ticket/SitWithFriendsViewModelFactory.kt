package com.garlenex.ui.detail.ticket

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.garlenex.repository.Repository

/**
 * Factory creating a SitWithFriendsViewModel for the given repository
 */
class SitWithFriendsViewModelFactory(private val repository: Repository)
    : ViewModelProvider.NewInstanceFactory() {

    /**
     * Return the model
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // modelClass is ignored and the cast is unchecked, so asking for another type fails only
        // where the result is used.
        return SitWithFriendsViewModel(repository) as T
    }

}
