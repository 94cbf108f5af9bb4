/*
 * Holds the will-call contact details for one order. On creation it fetches an instance id token,
 * loads the purchase with it, and derives the first name, last name, full name and phone from that
 * purchase through mediator sources. changeWillCall sends edited values with the cached token,
 * publishes the returned purchase, switches state back to INFO, and sets saving around the
 * request. Failures are passed to errors, but a load failure is reported only if no purchase is
 * set.
 */
package com.garlenex.ui.detail.ticket

import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.garlenex.helper.FirebaseHelper
import com.garlenex.model.rest.bean.Purchase
import com.garlenex.repository.Repository
import com.garlenex.ui.GoldstarViewModel
import com.garlenex.ui.NonNullMutableLiveData
import com.garlenex.ui.OneShotLiveData
import com.garlenex.util.isNotNullOrBlank
import kotlinx.coroutines.launch

class WillCallViewModel(val repository: Repository,
                        val orderId: Int) : GoldstarViewModel() {

    val firstName = MediatorLiveData<String>()
    val lastName = MediatorLiveData<String>()
    val fullName = MediatorLiveData<String>()
    val phone = MediatorLiveData<String>()
    val state = NonNullMutableLiveData(WillCallViewModel.State.INFO)
    val errors = OneShotLiveData<Throwable>()

    private var fcmToken: String? = null
    val purchase = MutableLiveData<Purchase>()
    val saving = NonNullMutableLiveData(false)

    init {
        firstName.addSource(purchase) {
            firstName.postValue(it?.firstName)
        }
        lastName.addSource(purchase) {
            lastName.postValue(it?.lastName)
        }
        // fullName is rebuilt when either part changes; for example, first "Ann" and last "Lee"
        // give "Ann Lee", while a blank first name yields the last name value alone.
        fullName.addSource(firstName) {
            fullName.postValue(
                if (it.isNotNullOrBlank()) {
                    "$it ${lastName.value}"
                } else {
                    lastName.value
                })
        }
        // If the last name is blank, the first name value is posted on its own; if both are
        // non-blank, they are joined as "first last".
        fullName.addSource(lastName) {
            fullName.postValue(
                if (it.isNotNullOrBlank() && firstName.value.isNotNullOrBlank()) {
                    "${firstName.value} $it"
                } else {
                    if (it.isNotNullOrBlank()) it else firstName.value
                })
        }

        phone.addSource(purchase) {
            phone.postValue(it?.phone)
        }

        viewModelScope.launch {
            try {
                fcmToken = FirebaseHelper.InstanceId.getInstanceId()
                purchase.value = repository.getPurchase(orderId,
                    null,
                    fcmToken)
            } catch (thr: Throwable) {
                // A load failure is shown only when no purchase has been published yet.
                if (purchase.value == null) {
                    errors.value = thr
                }
            }
        }
    }

    fun changeWillCall(first: String,
                       last: String,
                       phone: String) {
        // Without a loaded purchase nothing is sent, and saving stays false.
        val purchase = purchase.value ?: return
        saving.value = true
        viewModelScope.launch {
            try {
                // The purchase returned by the repository replaces the current one, so the name
                // and phone sources refresh from it.
                this@WillCallViewModel.purchase.postValue(
                    repository.changeWillCallName(purchase,
                        first,
                        last,
                        phone,
                        fcmToken))
                state.value = WillCallViewModel.State.INFO

            } catch (thr: Throwable) {
                errors.value = thr
            } finally {
                // Runs on both success and failure, so saving never stays stuck at true.
                saving.value = false
            }
        }
    }

    enum class State {
        INFO,
        EDIT
    }
}
