/*
 * Creates a LoginViewModel from the stored application and repository for every request, whatever
 * class is asked for.
 */
package com.garlenex.ui.login

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.garlenex.repository.Repository

class LoginViewModelFactory(
        private val application: Application,
        private val repository: Repository
) : ViewModelProvider.NewInstanceFactory() {
    @Suppress("unchecked_cast")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return LoginViewModel(application, repository) as T
    }
}
