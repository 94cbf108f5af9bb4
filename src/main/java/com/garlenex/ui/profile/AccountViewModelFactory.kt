/*
 * Supplies ViewModelProvider with an AccountViewModel built on the given repository.
 */
package com.garlenex.ui.profile

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.garlenex.repository.Repository

class AccountViewModelFactory(
  private val repository: Repository
) : ViewModelProvider.NewInstanceFactory() {
  /**
   * modelClass is not consulted; each call returns a new AccountViewModel.
   */
  @Suppress("UNCHECKED_CAST") override fun <T : ViewModel> create(modelClass: Class<T>): T {
    return AccountViewModel(repository) as T
  }
}
