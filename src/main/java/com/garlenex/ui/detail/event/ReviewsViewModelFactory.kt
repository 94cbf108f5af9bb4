/*
 * Builds a ReviewsViewModel from the held repository and baseUrl whatever class is requested. The
 * unchecked cast depends on the caller asking for ReviewsViewModel.
 */
package com.garlenex.ui.detail.event

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.garlenex.repository.Repository

class ReviewsViewModelFactory(
    private val repository: Repository,
    private val baseUrl:String?
) : ViewModelProvider.NewInstanceFactory() {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return ReviewsViewModel(
            repository = this.repository,
            baseUrl = this.baseUrl
        ) as T
    }
}
