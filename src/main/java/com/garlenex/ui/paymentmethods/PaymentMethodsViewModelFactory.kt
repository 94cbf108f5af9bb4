/*
 * Supplies PaymentMethodsViewModel, built from the given repository and application, to the
 * fragment's activityViewModels.
 */
package com.garlenex.ui.paymentmethods

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.garlenex.repository.Repository

class PaymentMethodsViewModelFactory(private val repository: Repository, private val app: Application) : ViewModelProvider.NewInstanceFactory() {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // modelClass is not checked. The cast to T holds when PaymentMethodsViewModel is the
        // requested type.
        return PaymentMethodsViewModel(repository, app) as T
    }
}
