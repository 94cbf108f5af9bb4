/*
 * Builds LikeViewModel instances from the given repository, user id and first page link, casting
 * the result to whatever ViewModel type is requested.
 */
package com.garlenex.ui.likes

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.garlenex.repository.Repository

class LikeViewModelFactory(
    private val repository: Repository,
    private val userId: String?,
    private val firstPageLink: String? = null
) : ViewModelProvider.NewInstanceFactory() {
    override fun <T : ViewModel> create(modelClass: Class<T>) =
        LikeViewModel(repository, userId, firstPageLink) as T

}
