/*
 * Resolves the owner again on each call and returns its ViewModelStore; the cast throws if the
 * owner is not a ViewModelStoreOwner.
 */
package com.garlenex.ui.detail.event

import androidx.lifecycle.ViewModelStore
import androidx.lifecycle.ViewModelStoreOwner

class ViewModelStoreProvider(
    private val ownerProducer: () -> Any
) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore {
        return (ownerProducer() as ViewModelStoreOwner).viewModelStore
    }
}
