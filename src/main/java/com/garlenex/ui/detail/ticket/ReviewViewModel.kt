/*
 * Posts a review for href on viewModelScope and reports the progress, the result or the thrown
 * error through three LiveData fields.
 */
package com.garlenex.ui.detail.ticket

import androidx.lifecycle.viewModelScope
import com.garlenex.repository.Repository
import com.garlenex.ui.GoldstarViewModel
import com.garlenex.ui.NonNullMutableLiveData
import com.garlenex.ui.OneShotLiveData
import kotlinx.coroutines.launch

class ReviewViewModel(private val repository: Repository, private val href: String?): GoldstarViewModel() {
    val submitting = NonNullMutableLiveData(false)
    val submitted = OneShotLiveData<Any>()
    val error = OneShotLiveData<Throwable>()

    fun submitReview(rating: Float, reviewText: String?) {
        // This is set before launch so observers lock the controls at once; finally clears it
        // after both success and failure.
        submitting.value = true

        viewModelScope.launch {
            try {
                repository.postReview(rating, reviewText, href)
                submitted.value = true
            } catch (t: Throwable) {
                error.value = t
            } finally {
                submitting.value = false
            }
        }
    }
}
