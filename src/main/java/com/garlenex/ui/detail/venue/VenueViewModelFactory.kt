/*
 * Every requested class gets a VenueViewModel built from this factory's repository, id and link,
 * through an unchecked cast.
 */
package com.garlenex.ui.detail.venue

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.garlenex.repository.Repository

class VenueViewModelFactory(private val repository: Repository, private var venueId: Int, private val selfLink: String?): ViewModelProvider.NewInstanceFactory() {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return VenueViewModel(repository, venueId, selfLink) as T
    }
}
