/*
 * Builds a ReviewViewModel from the given repository and href, whatever class is asked for, so the
 * unchecked cast only holds for ReviewViewModel.
 */
package com.garlenex.ui.detail.ticket

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.garlenex.repository.Repository

class ReviewViewModelFactory(private val repository: Repository, private val href: String?): ViewModelProvider.NewInstanceFactory() {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        @Suppress("UNCHECKED_CAST")
        return ReviewViewModel(repository, href) as T
    }
}
