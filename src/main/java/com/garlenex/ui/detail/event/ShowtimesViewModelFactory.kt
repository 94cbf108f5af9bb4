/*
 * Supplies the repository, event id and optional href to ShowtimesViewModel, which needs
 * constructor arguments.
 */
package com.garlenex.ui.detail.event

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.garlenex.repository.Repository

class ShowtimesViewModelFactory(private val repository: Repository,
                                private val eventId: Int,
                                private val eventHref: String?)
    : ViewModelProvider.NewInstanceFactory() {
    /**
     * Returns a ShowtimesViewModel whatever class is requested.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
            ShowtimesViewModel(repository, eventId, eventHref) as T
}
