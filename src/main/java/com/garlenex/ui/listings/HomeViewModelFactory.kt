package com.garlenex.ui.listings

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.garlenex.repository.Repository

class HomeViewModelFactory(private val repository: Repository) : ViewModelProvider.NewInstanceFactory() {

    /**
     * Always builds a HomeViewModel, whatever modelClass is asked for; the cast is unchecked, so
     * this factory serves only that class.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return HomeViewModel(repository) as T
    }
}
