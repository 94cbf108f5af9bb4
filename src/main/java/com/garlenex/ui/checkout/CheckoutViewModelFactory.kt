/*
 * Passes the application, repository, analytics and premium flag into each CheckoutViewModel it
 * makes. create ignores modelClass and always returns a new CheckoutViewModel, so the cast to T
 * fits only requests for that class.
 */
package com.garlenex.ui.checkout

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.garlenex.analytics.Analytics
import com.garlenex.repository.Repository

class CheckoutViewModelFactory(private val app: Application,
                               private val repository: Repository,
                               private val analytics: Analytics,
                               private val isPremiumInCheckout: Boolean): ViewModelProvider.NewInstanceFactory() {
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        @Suppress("UNCHECKED_CAST")
        return CheckoutViewModel(
            app,
            repository,
            analytics,
            isPremiumInCheckout
        ) as T
    }

}
