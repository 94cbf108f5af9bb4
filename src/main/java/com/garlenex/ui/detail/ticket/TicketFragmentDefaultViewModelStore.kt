/*
 * Supplies, on each call, the ViewModelStore of whatever owner the producer returns; the cast
 * fails for non-owners.
 */
package com.garlenex.ui.detail.ticket

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

class TicketFragmentDefaultViewModelStore (private val ownerProducer : () -> Any)
    : Function0<ViewModelStore> {

    override fun invoke(): ViewModelStore = (ownerProducer() as ViewModelStoreOwner).viewModelStore

}
