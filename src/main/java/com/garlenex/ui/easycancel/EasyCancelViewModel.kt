/*
 * Runs a cancel-and-refund screen for one purchase. On creation it fetches the purchase. The UI
 * then adjusts a count per claim, asks for a refund preview, and finally performs the refund.
 * Counts live in claimCounts, keyed by Claim. loadPreview copies them by claim id into
 * claimQuantities and stores the perform link and the receipt credits, which performRefund then
 * reuses, so a preview must come before a refund. Outcomes reach the UI through results.
 */
package com.garlenex.ui.easycancel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.garlenex.analytics.Analytics
import com.garlenex.helper.FirebaseHelper
import com.garlenex.model.rest.bean.Charge
import com.garlenex.model.rest.bean.Claim
import com.garlenex.model.rest.bean.Event
import com.garlenex.model.rest.bean.Purchase
import com.garlenex.model.rest.bean.Receipt
import com.garlenex.model.rest.bean.Show
import com.garlenex.repository.Repository
import com.garlenex.ui.GoldstarViewModel
import com.garlenex.ui.NonNullMutableLiveData
import com.garlenex.ui.ReactiveLiveData
import com.garlenex.util.addAllIfNotNull
import com.garlenex.util.logError

import kotlinx.coroutines.launch

class EasyCancelViewModel(
    private val repository: Repository,
    private val analytics: Analytics,
    private val purchaseId: Int,
    private val orderId: String?
) : GoldstarViewModel() {
    val purchase = MutableLiveData<Purchase?>()
    var show: Show? = null
    var event: Event? = null
    var performLink: String? = null
    var receipt: Receipt? = null
    private var refunding: Boolean = false

    /**
     * Starts with InitEasyCancelResult so observers get a defined state before any preview or
     * refund has run.
     */
    val results = ReactiveLiveData<Result>().apply {
        value = Result.InitEasyCancelResult()
    }
    /**
     * Holds the copy taken by loadPreview; performRefund sends this copy rather than the live
     * claimCounts, so count changes made after a preview need a new preview.
     */
    private var claimQuantities = hashMapOf<Int, Int>()
    val claimCounts = hashMapOf<Claim, Int>()
    var credits = arrayListOf<Charge>()
    val refundingState = NonNullMutableLiveData<Boolean>(false)

    /**
     * Keeps the plain flag and the observable state in step; isRefunding reads the flag.
     */
    fun setRefunding(b: Boolean) {
        refunding = b
        refundingState.value = b

    }


    fun hasClaimed(claim: Claim?): Boolean {
        return (claimCounts[claim] ?: 0) > 0
    }

    fun isClaimable(claim: Claim?): Boolean {
        // A null claim, or one with no entry, compares 0 < 0 and is not claimable; a claim with
        // quantity 3 and a count of 2 still is.
        return (claimCounts[claim] ?: 0) < (claim?.quantity ?: 0)
    }

    fun decrementClaim(claim: Claim) {
        // The claim must already have an entry, since !! is applied to the lookup; the count never
        // drops below 0.
        claimCounts[claim] = maxOf(0,claimCounts[claim]!! - 1)
    }

    fun getClaimQuantitiesById(): HashMap<Int, Int> {
        val map = hashMapOf<Int, Int>()
        // Re-keys the counts by claim id for the repository, so a claim with id 7 counted twice
        // becomes 7 → 2.
        claimCounts.forEach { (key, value) ->
            map[key.id] = value
        }
        return map
    }

    fun loadPreview() {
        viewModelScope.launch {
            try {
                claimQuantities = getClaimQuantitiesById()
                val preview = repository.prepareForRefund(purchase.value, claimQuantities)
                performLink = preview?.getPerformLink()
                receipt = preview?.receipt
                // Credits are rebuilt in a fresh list, so a preview without a receipt or credits
                // leaves credits empty instead of keeping the previous preview's charges.
                val new_credits = arrayListOf<Charge>()
                new_credits.addAllIfNotNull(receipt?.credits)
                credits = new_credits

                results.value = Result.EasyCancelPreviewResult()
            } catch (e: Throwable) {
                logError(this, "Error getting Easy Cancel preview", e)
                results.value = Result.EasyCancelPreviewError(e)
            }
        }

    }

    fun hasAnyClaims(): Boolean {
        return claimCounts.any { it.value > 0 }
    }

    fun isRefunding(): Boolean {
        return refunding
    }

    fun performRefund() {
        setRefunding(true)
        viewModelScope.launch {
            try {
                // Uses the link and quantities stored by the last loadPreview.
                repository.performRefund(performLink, claimQuantities)
                setRefunding(false)
                analytics.trackAccountEvent(Analytics.userPerformedEasyCancelEvent)
                results.value = Result.EasyCancelRefundResult(credits = credits, purchase = purchase.value)
            } catch (e: Throwable) {
                logError(this, "Error performing refund", e)
                results.value = Result.EasyCancelRefundError(e)
            }
        }
    }
    fun incrementClaim(claim: Claim) {
        // The claim must already have an entry, as in decrementClaim; the count is capped at
        // claim.quantity, so with quantity 2 a count of 2 stays 2.
        claimCounts[claim] = minOf(claim.quantity, claimCounts[claim]!! + 1)
    }

    init {
        viewModelScope.launch {

            try {
                // The Firebase instance id is passed with purchaseId and orderId to fetch the
                // purchase.
                val instanceId = FirebaseHelper.InstanceId.getInstanceId()
                val p = repository.getPurchase(purchaseId, orderId, instanceId)
                show = p?.show
                event = p?.event
                purchase.value = p
            } catch (e: Throwable) {
                // Errors here are only logged: purchase stays null and no Result is posted.
                logError(this, "Error loading purchase", e)
            }
        }
    }
    /**
     * Each outcome is its own class so observers can branch on type; the error variants carry the
     * caught Throwable.
     */
    sealed class Result {
        class EasyCancelRefundResult(val credits: List<Charge>, val purchase: Purchase?) : Result()
        class EasyCancelRefundError(val error: Throwable?) : Result()
        class EasyCancelPreviewResult() : Result()
        class InitEasyCancelResult(): Result()
        class EasyCancelPreviewError(val error: Throwable?): Result()
    }
}
