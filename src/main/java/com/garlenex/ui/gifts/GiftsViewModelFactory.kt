/*
 * Lets a ViewModelProvider build GiftsViewModel with its Repository and Analytics; create returns
 * a new GiftsViewModel for any requested modelClass.
 */
package com.garlenex.ui.gifts

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.garlenex.analytics.Analytics
import com.garlenex.repository.Repository

class GiftsViewModelFactory(private val repository: Repository,
                            private val analytics: Analytics) : ViewModelProvider.NewInstanceFactory() {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return GiftsViewModel(repository, analytics) as T
    }
}
