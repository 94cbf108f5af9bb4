package com.garlenex.ui.detail.ticket

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

/**
 * Return the view model store of the owner given by the producer
 */
class TicketFragmentViewModelStore (private val ownerProducer : () -> Any)
    : Function0<ViewModelStore> {

    /**
     * ownerProducer must return a ViewModelStoreOwner, otherwise this cast throws a
     * ClassCastException.
     */
    override fun invoke(): ViewModelStore = (ownerProducer() as ViewModelStoreOwner).viewModelStore

}
