/*
 * Supplies ReceiptViewModel with the repository to viewModels; it returns that model for any
 * requested class.
 */
package com.garlenex.ui.detail.ticket

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.garlenex.repository.Repository

class ReceiptViewModelFactory(
    private val repository: Repository
) : ViewModelProvider.NewInstanceFactory() {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return ReceiptViewModel(repository) as T
    }
}
