/*
 * Builds a TicketViewModel from values fixed when the factory is made, so the provider can create
 * it with the ticket id, optional URL and flags.
 */
package com.garlenex.ui.detail.ticket

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.garlenex.repository.Repository

/**
 * Factory creating a TicketViewModel with the given arguments
 */
class TicketViewModelFactory(
    private val app: Application,
    private val repository: Repository,
    private val isCompact: Boolean,
    private val isOwner: Boolean,
    private val ticketId: Int,
    private val ticketUrl: String?)
    : ViewModelProvider.NewInstanceFactory() {

    /**
     * Return the model
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: java.lang.Class<T>): T {
        // modelClass is ignored, so a request for any other ViewModel type fails where the caller
        // uses the result.
        return TicketViewModel(app, repository, isCompact, isOwner, ticketId, ticketUrl) as T
    }

}
