/*
 * Builds a TipsViewModel from the held repository and initial link, casting it to whatever model
 * class is requested.
 */
package com.garlenex.ui.detail.venue

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.garlenex.repository.Repository

class TipsViewModelFactory(
    private val repository: Repository,
    private val initialLink: String?
) :
    ViewModelProvider.NewInstanceFactory() {

  @Suppress("UNCHECKED_CAST")
  override fun <T : ViewModel> create(modelClass: Class<T>): T {
    return TipsViewModel(repository, initialLink) as T
  }
}
