/*
 * Pages through tips from the repository, appending each page to the tips LiveData and posting any
 * failure to the error LiveData. The first request uses the initial link and later ones use the
 * next link from the previous response, while the loading and hasMore flags block overlapping or
 * further requests.
 */
package com.garlenex.ui.detail.venue

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.garlenex.model.rest.bean.Tip
import com.garlenex.repository.Repository
import com.garlenex.ui.GoldstarViewModel
import com.garlenex.util.logError
import kotlinx.coroutines.launch

class TipsViewModel(private val repository: Repository, private val initialLink: String?) : GoldstarViewModel() {

    val tips = MutableLiveData<List<Tip>>()
    val error = MutableLiveData<Throwable>()
    private var nextLink: String? = null
    private var loading = false
    private var hasMore = true

    fun loadTips() {
        // Repeated load-more calls start nothing while a request runs or after the last page.
        if (loading || !hasMore) {
            return
        }

        loading = true
        viewModelScope.launch {
            try {
                val response = repository.getTips(
                    if (tips.value == null) {
                        initialLink
                    } else {
                        nextLink
                    }
                )

                val newTips = response?.tips ?: emptyList()
                nextLink = response?.getNextLink()
                // An empty page or an absent next link ends paging.
                if (newTips.isEmpty() || nextLink == null) {
                    hasMore = false
                }

                val tips = tips.value?.toMutableList() ?: mutableListOf()
                tips.addAll(newTips)
                this@TipsViewModel.tips.value = tips
            } catch (e: Throwable) {
                logError("Error getting tips", e)
                error.value = e
                // After a failure no later call requests again.
                hasMore = false
            } finally {
                loading = false
            }
        }
    }

}
