/*
 * Builds a MailingPreferencesViewModel around the held repository for whatever class is asked,
 * cast to the requested type.
 */
package com.garlenex.ui.mailingpreferences

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.garlenex.repository.Repository

class MailingPreferencesViewModelFactory(private val repository: Repository) :
    ViewModelProvider.NewInstanceFactory() {
    override fun <T : ViewModel> create(modelClass: Class<T>) =
        (MailingPreferencesViewModel(repository) as T)
}
