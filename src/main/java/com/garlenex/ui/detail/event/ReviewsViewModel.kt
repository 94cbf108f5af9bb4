/*
 * Loads reviews one page at a time from the repository and publishes the growing list through
 * reviews. Each loadReviews call builds a URL from baseUrl with page and per_page parameters. The
 * loading flag means only one request runs at once. A short page ends paging. A failure posts the
 * throwable once through error and also stops further loads.
 */
package com.garlenex.ui.detail.event

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.garlenex.model.rest.bean.Review
import com.garlenex.repository.Repository
import com.garlenex.ui.GoldstarViewModel
import com.garlenex.ui.OneShotLiveData
import com.garlenex.util.logError
import kotlinx.coroutines.launch

class ReviewsViewModel(
    private val repository: Repository,
    private val baseUrl:String?
) : GoldstarViewModel() {

    private var loading = false

    val reviews = MutableLiveData<List<Review>>()
    val error = OneShotLiveData<Throwable>()

    private val pageSize = 10
    private var page = 1
    private var hasMore = true

    fun loadReviews() {
        // Calls made while a request is in flight, or after the last page, return at once.
        if(loading || !hasMore){ return }

        loading = true
        val url = "${this@ReviewsViewModel.baseUrl}?page=${this@ReviewsViewModel.page}&per_page=${this@ReviewsViewModel.pageSize}"

        viewModelScope.launch{
            try {
                val response = this@ReviewsViewModel.repository.getReviews(url)
                val getReviews = response?.reviews ?: listOf()
                // A page shorter than pageSize, e.g. 7 of 10, is taken as the last one.
                if(getReviews.size < this@ReviewsViewModel.pageSize) {
                    this@ReviewsViewModel.hasMore = false
                }

                if(this@ReviewsViewModel.page == 1) {
                    this@ReviewsViewModel.reviews.value = getReviews
                } else {
                    // Later pages are appended to the current list, so observers always receive
                    // the full accumulated list.
                    val merged = this@ReviewsViewModel.reviews.value?.toMutableList() ?: mutableListOf()
                    merged.addAll(getReviews)
                    this@ReviewsViewModel.reviews.value = merged
                }

                // The page only advances after a successful response, so page 2 is requested only
                // once page 1 has arrived.
                ++this@ReviewsViewModel.page
            } catch (t:Throwable){
                logError("Error getting reviews", t)
                this@ReviewsViewModel.error.value = t
                this@ReviewsViewModel.hasMore = false
            } finally {
                this@ReviewsViewModel.loading = false
            }

        }
    }
}
