/*
 * Creates an InitViewModel from the given Application, Repository and Analytics, whatever
 * modelClass is requested, so it should only be used for InitViewModel.
 */
package com.garlenex.ui.main

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.garlenex.analytics.Analytics
import com.garlenex.repository.Repository

class InitViewModelFactory(private val app: Application, private val repository: Repository, private val analytics: Analytics) : ViewModelProvider.NewInstanceFactory() {

	override fun <T : ViewModel> create(modelClass: Class<T>): T {
		@Suppress("UNCHECKED_CAST")
		return InitViewModel(app, repository, analytics) as T
	}
}
