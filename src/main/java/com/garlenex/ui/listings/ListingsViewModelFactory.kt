/*
 * Builds ListingsViewModel instances for a ViewModelProvider, passing in the application,
 * repository and analytics this factory was constructed with.
 */
package com.garlenex.ui.listings

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.garlenex.analytics.Analytics
import com.garlenex.repository.Repository

class ListingsViewModelFactory(
        private val app: Application,
        private val repository: Repository,
        private val analytics: Analytics
) : ViewModelProvider.NewInstanceFactory() {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // modelClass is not checked: every request yields a new ListingsViewModel cast to T.
        return ListingsViewModel(app, repository, analytics) as T
    }
}
