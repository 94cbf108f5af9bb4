/*
 * Builds a WillCallViewModel from the stored repository and order id for any requested class,
 * relying on an unchecked cast to the requested type.
 */
package com.garlenex.ui.detail.ticket

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.garlenex.repository.Repository

class WillCallViewModelFactory(private val repository: Repository,
                               private val orderId: Int) : ViewModelProvider.NewInstanceFactory() {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        @Suppress("UNCHECKED_CAST")
        return WillCallViewModel(repository, orderId) as T
    }
}
