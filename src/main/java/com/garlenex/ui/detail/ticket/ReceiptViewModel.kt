/*
 * Loads the receipts behind an href through the repository in viewModelScope and publishes either
 * the list or the thrown error as LiveData.
 */
package com.garlenex.ui.detail.ticket

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.garlenex.model.rest.bean.Receipt
import com.garlenex.repository.Repository
import com.garlenex.ui.GoldstarViewModel
import kotlinx.coroutines.launch

class ReceiptViewModel(
    private val repository: Repository
) : GoldstarViewModel() {

    val receipts = MutableLiveData<List<Receipt>>()
    val error = MutableLiveData<Throwable>()

    fun fetchReceipts(href: String?) {
        viewModelScope.launch {
            try {
                val res = repository.getReceipts(href)
                // A null response still sets an empty list, so hasNoReceipts turns false and no
                // refetch follows.
                receipts.value = res?.receipts ?: emptyList()
            } catch (t: Throwable) {
                error.value = t
            }
        }
    }

    fun hasNoReceipts(): Boolean = receipts.value == null
}
