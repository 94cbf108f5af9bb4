/*
 * Builds EasyCancelViewModel from the repository, analytics, purchase id and optional order id it
 * holds.
 */
package com.garlenex.ui.easycancel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.garlenex.analytics.Analytics
import com.garlenex.repository.Repository

class EasyCancelViewModelFactory(
    private val repository: Repository,
    private val analytics: Analytics,
    private val purchaseId: Int,
    private val orderId: String?) : ViewModelProvider.NewInstanceFactory() {
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Returns this view model whatever modelClass is requested; the cast is unchecked.
        return EasyCancelViewModel(repository, analytics, purchaseId, orderId) as T
    }
}
