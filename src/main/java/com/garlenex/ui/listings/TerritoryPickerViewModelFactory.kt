/*
 * Gives ViewModelProvider a TerritoryPickerViewModel built from the given Application and
 * Repository, returning that type whatever modelClass asks for.
 */
package com.garlenex.ui.listings

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.garlenex.repository.Repository

class TerritoryPickerViewModelFactory(private val app: Application, private val repository: Repository) : ViewModelProvider.NewInstanceFactory() {

    override fun <T: ViewModel> create(modelClass: Class<T>): T {
        return TerritoryPickerViewModel(app, repository) as T
    }

}
