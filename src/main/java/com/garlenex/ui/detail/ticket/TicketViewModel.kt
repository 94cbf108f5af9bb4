/*
 * Loads a purchase through the repository and publishes it in purchaseLiveData, which drives
 * everything else here. Two mediators watch that purchase and fetch the purchase group and
 * attendance the first time a purchase arrives while they still hold no value. After each purchase
 * load the purchase is written to disk through MobileTicketHelper, and the result is reported in
 * qrCodeDownloadLiveData. loadPurchase must run first, because every other load and action reads
 * links from the current purchase and does nothing useful without one.
 */
package com.garlenex.ui.detail.ticket

import android.app.Application
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.garlenex.helper.FirebaseHelper
import com.garlenex.model.rest.bean.Attendance
import com.garlenex.model.rest.bean.Purchase
import com.garlenex.model.rest.response.PurchaseGroupsResponse
import com.garlenex.repository.Repository
import com.garlenex.ui.GoldstarAppViewModel
import com.garlenex.ui.NonNullMutableLiveData
import com.garlenex.ui.OneShotLiveData
import com.garlenex.util.isNotNullOrBlank
import com.garlenex.util.logDebug
import com.garlenex.util.logError
import kotlinx.coroutines.launch

/**
 * When isPreview is true, disk saving is skipped and both ticket download and will-call report
 * false.
 */
class TicketViewModel(
    app: Application,
    private val repository: Repository,
    val isPreview: Boolean,
    hasOrderNumber: Boolean,
    private val purchaseId: Int = 0,
    private val purchaseCode: String? = null
) :
    GoldstarAppViewModel(app) {

    /**
     * Holds the image URLs from the last successful disk save and stays null until a save returns
     * a result.
     */
    var savedFilePaths: List<String>? = null
    val purchaseLiveData = MutableLiveData<Purchase>()
    val errorLiveData = MutableLiveData<Throwable>()

    val purchaseGroupLiveData: MediatorLiveData<PurchaseGroupsResponse> =
        MediatorLiveData<PurchaseGroupsResponse>().apply {
            // Every purchase emission triggers this, but the group is fetched only while the
            // mediator is still empty, so later purchases do not refresh it.
            addSource(purchaseLiveData) { onPurchaseGroupObserved(this, it) }
        }

    val attendanceLiveData: MediatorLiveData<Attendance> = MediatorLiveData<Attendance>().apply {
        // Uses the same lazy rule as the purchase group: attendance loads only while this mediator
        // has no value.
        addSource(purchaseLiveData) { onPurchaseAttendanceObserved(this, it) }
    }

    val deleteReviewLiveData = OneShotLiveData<DeleteReviewResult>()

    val changeWillCallLiveData = MutableLiveData<ChangeWillCallResult>()

    val qrCodeDownloadLiveData = MutableLiveData<QrCodeDownloadResult>()

    val loadingLiveData = NonNullMutableLiveData(false)

    val resendResultLiveData = OneShotLiveData<Result<Boolean>>()
    var ticketText = ""

    val giftSentLiveData = NonNullMutableLiveData(false)

    private fun onPurchaseGroupObserved(
        purchaseGroupMediatorLiveData: MediatorLiveData<PurchaseGroupsResponse>,
        purchase: Purchase?
    ) {
        if (purchaseGroupMediatorLiveData.value == null) {
            loadPurchaseGroup()
        }
    }

    private fun onPurchaseAttendanceObserved(
        liveData: MediatorLiveData<Attendance>,
        purchase: Purchase?
    ) {
        if (liveData.value == null) {
            loadAttendance()
        }
    }

    /**
     * A null result from the helper posts nothing, so observers of qrCodeDownloadLiveData only
     * ever see successes from this path, and the snackbar flag follows the helper's created flag.
     */
    private suspend fun savePurchaseToDisk() {
        if (isPreview) {
            return
        }
        val purchase = this@TicketViewModel.purchaseLiveData.value
        val savedUris =
            MobileTicketHelper.savePurchaseToDisk(getApplication<Application>(), purchase)
        if (savedUris != null) {
            this@TicketViewModel.savedFilePaths = savedUris.imageUrls
            this@TicketViewModel.qrCodeDownloadLiveData.postValue(
                QrCodeDownloadResult(
                    success = true,
                    shouldShowSnackbar = savedUris.created
                )
            )
        }
    }

    /**
     * Download is refused for a missing purchase, preview, "online_redemption" or "delivery"
     * fulfillment (any case), will-call, mobile tickets, a null or blank link, an MLB show or a
     * gifted purchase. For example, a purchase with fulfillment "DELIVERY" returns false at the
     * first check.
     */
    fun canDownloadTickets(): Boolean {
        val purchase = this.purchaseLiveData.value ?: return false
        if (isPreview || purchase.fulfillmentMethod.equals(
                "online_redemption",
                ignoreCase = true
            ) || purchase.fulfillmentMethod.equals("delivery", ignoreCase = true) || purchase.isWillCall() || purchase.isMobileTicket()
        ) {
            return false
        }
        val downloadTicketsLink = purchase.downloadTicketsLink
        val isBlank = downloadTicketsLink == null || downloadTicketsLink.isBlank()
        if (isBlank) {
            return false
        }
        val show = purchase.show
        return if (show != null && show.isMlbTicket()) {
            false
        } else {
            purchase.gift == null
        }
    }

    fun isWillCallAvailable(): Boolean {
        // Elvis binds tighter than &&, so this reads as not preview and will-call, and a missing
        // purchase gives false.
        return !isPreview && purchaseLiveData.value?.isWillCall() ?: false
    }

    fun resendGiftEmail() {
        // The finally block clears the loading flag on both success and failure, so a spinner
        // cannot stay on after an error.
        viewModelScope.launch {
            try {
                loadingLiveData.value = true

                val purchaseValue: Purchase? = this@TicketViewModel.purchaseLiveData.value

                // Passes the gift as is, so a purchase without a gift still reaches the repository
                // with null.
                repository.resendGiftEmail(purchaseValue?.gift)

                resendResultLiveData.value = Result.success(true)

            } catch (e: Throwable) {
                logError("Error resending gift email", e)
                resendResultLiveData.value = Result.failure(e)
            } finally {
                loadingLiveData.value = false
            }
        }
    }

    fun deleteReview() {
        viewModelScope.launch {
            try {
                val attendanceLink = purchaseLiveData.value?.attendanceLink
                // Posts a zero rating with empty text to the attendance link, then reloads
                // attendance so the mediator shows the updated state.
                repository.postReview(0f, "", attendanceLink)
                deleteReviewLiveData.value = DeleteReviewResult(success = true)
                loadAttendance()
            } catch (throwable: Throwable) {
                deleteReviewLiveData.value =
                    DeleteReviewResult(success = false, error = throwable)
            }
        }
    }


    fun loadAttendance() {
        // Without a purchase or attendance link this returns before launching, and a failed fetch
        // is only logged, so the previous attendance value remains.
        val attendanceLink = purchaseLiveData.value?.attendanceLink ?: return
        viewModelScope.launch {
            try {
                attendanceLiveData.value = repository.getAttendance(attendanceLink)
            } catch (throwable: Throwable) {
                logError("Error getting attendance info", throwable)
            }
        }
    }

    fun hasGiftSentDate(): Boolean {
        val sentOn = purchaseLiveData.value?.gift?.sentOn
        return sentOn.isNotNullOrBlank()
    }

    fun loadPurchase() {
        viewModelScope.launch {
            try {
                val instanceId = FirebaseHelper.InstanceId.getInstanceId()
                logDebug("Getting purchase $purchaseId, or $purchaseCode")
                // With a positive id, the purchase is fetched and saved twice: first by id, then
                // by code. The second result overwrites the first.
                if (purchaseId > 0) {
                    val purchaseById =
                        repository.getPurchase(purchaseId, purchaseCode, instanceId)
                    purchaseLiveData.value = purchaseById
                    savePurchaseToDisk()
                }
                val purchaseAndSessionId =
                    repository.fetchPurchaseAndSessionId(purchaseCode, instanceId)
                purchaseLiveData.value = purchaseAndSessionId.first
                // The second element of the returned pair becomes the ticket text, or an empty
                // string when it is null.
                ticketText = purchaseAndSessionId.second ?: ""
                savePurchaseToDisk()
            } catch (throwable: Throwable) {
                logError("Error getting purchase", throwable)
                // The error is surfaced only when no purchase was ever set. For example, if the
                // fetch by id succeeds and the fetch by code fails, the failure is only logged.
                if (purchaseLiveData.value == null) {
                    errorLiveData.value = throwable
                }
            }
        }
    }

    fun loadPurchaseGroup() {
        val purchaseGroupLink = purchaseLiveData.value?.purchaseGroupLink ?: return
        viewModelScope.launch {
            try {
                purchaseGroupLiveData.value = repository.getPurchaseGroups(purchaseGroupLink)
            } catch (throwable: Throwable) {
                logError("Error getting purchase group", throwable)
            }
        }
    }
}
