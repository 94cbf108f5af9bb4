/*
 * Holds the easy-cancel state for one activity: the purchase, the per-claim ticket selection, and
 * the preview and refund results. initialize must run first, because repository and analytics are
 * only assigned there. getEasyCancelPreview snapshots the selection as an id-to-quantity map and
 * stores the receipt credits and the perform link. performRefund then sends that same snapshot to
 * the perform link. Outcomes are emitted on resultLiveData as Result subclasses.
 */
package com.garlenex.ui.checkout.easycancel

import android.app.Application

import com.garlenex.analytics.Analytics
import com.garlenex.model.rest.bean.Charge
import com.garlenex.model.rest.bean.Claim
import com.garlenex.model.rest.bean.Event
import com.garlenex.model.rest.bean.Purchase
import com.garlenex.model.rest.bean.Receipt
import com.garlenex.model.rest.bean.Show
import com.garlenex.model.rest.response.EasyCancelPreviewResponse
import com.garlenex.repository.Repository
import com.garlenex.ui.GoldstarViewModel
import com.garlenex.ui.ReactiveLiveData
import com.garlenex.util.LogUtil
import com.garlenex.util.addAllIfNotNull

class EasyCancelViewModel(app: Application) : GoldstarViewModel(app) {

    val resultLiveData = ReactiveLiveData<Result>()

    private lateinit var analytics: Analytics
    private lateinit var repository: Repository

    // Arguments
    var show: Show? = null
        private set
    var event: Event? = null
        private set
    var purchase: Purchase? = null
        private set
    var isUnlimitedComps = false
        private set
    var performLink: String? = null
    var receipt: Receipt? = null

    var isRefundInProgress: Boolean = false

    /**
     * Snapshot taken at preview time; the refund sends this snapshot, not the current claimMap.
     */
    private var quantitiesById: HashMap<Int, Int> = HashMap()

    /**
     * Selected count per claim; increment and decrement keep each value between 0 and
     * claim.quantity.
     */
    val claimMap: HashMap<Claim, Int> = HashMap()

    var credits: ArrayList<Charge> = ArrayList()


    fun initialize(repository: Repository,
                   analytics: Analytics,
                   purchase: Purchase?,
                   isUnlimitedComps: Boolean) {

        this.repository = repository
        this.analytics = analytics

        this.isUnlimitedComps = isUnlimitedComps
        this.purchase = purchase
        this.show = purchase?.show
        this.event = purchase?.event

        // Tells observers the arguments are set.
        resultLiveData.emit(Result.InitEasyCancelResult())
    }

    /**
     * Claims with id 7 at 2 and id 9 at 0 give {7=2, 9=0}; zero entries are kept.
     */
    fun buildQuantitiesById(): HashMap<Int, Int> {
        val quantities = HashMap<Int, Int>()
        claimMap.entries.forEach { entry: Map.Entry<Claim, Int> ->
            quantities.put(entry.key.id, entry.value)
        }
        return quantities
    }

    /**
     * Returns at the first positive count; an empty map gives false.
     */
    fun hasSelectedQuantity(): Boolean {
        claimMap.entries.forEach {
            if (it.value > 0) {
                return true
            }
        }
        return false
    }

    fun getEasyCancelPreview() {
        quantitiesById = buildQuantitiesById()
        repository.getEasyCancelPreview(purchase, quantitiesById)
                .onSuccess { response: EasyCancelPreviewResponse? ->
                    performLink = response?.performLink
                    receipt = response?.receipt

                    // A fresh list replaces credits instead of mutating the earlier one.
                    val newCredits = ArrayList<Charge>()
                    newCredits.addAllIfNotNull(receipt?.credits)
                    credits = newCredits

                    resultLiveData.emit(Result.EasyCancelPreviewResult())
                }
                .onError { e: Throwable? ->
                    LogUtil.logError(TAG, "Error getting Easy Cancel preview", e)
                    resultLiveData.emit(Result.EasyCancelPreviewError(e))
                }
                .subscribe(this)
    }

    fun performRefund() {
        // Stays true while the refund request runs; only the success path clears it.
        isRefundInProgress = true
        // Uses the perform link and snapshot from the last successful preview, so a preview must
        // come first.
        repository.performEasyCancelRefund(performLink, quantitiesById)
                .onSuccess {
                    isRefundInProgress = false
                    analytics.trackEvent(Analytics.easyCancelRefundEvent())
                    // The credits come from the preview receipt, not from the refund response.
                    resultLiveData.emit(Result.EasyCancelRefundResult(credits, purchase))
                }
                .onError { e: Throwable? ->
                    LogUtil.logError(TAG, "Error performing refund", e)
                    resultLiveData.emit(Result.EasyCancelRefundError(e))
                }
                .subscribe(this)
    }

    /**
     * Allowed while the stored count is below the claim's quantity (2 of 3 gives true); a null
     * claim gives a maximum of 0 and so false.
     */
    fun canIncrement(claim: Claim?): Boolean {
        val currentQuantity = claimMap.get(claim) ?: 0
        val maxQuantity = claim?.quantity ?: 0
        return currentQuantity < maxQuantity
    }

    fun canDecrement(claim: Claim?): Boolean {
        val currentQuantity = claimMap.get(claim) ?: 0
        return currentQuantity > 0
    }

    /**
     * Unlimited comps jump straight to the full quantity; otherwise the count rises by one, capped
     * at claim.quantity (3 of 3 stays 3). The claim must already be in claimMap.
     */
    fun incrementQuantity(claim: Claim) {
        if (isUnlimitedComps) {
            claimMap.put(claim, claim.quantity)
        } else {
            claimMap.put(claim, minOf(claim.quantity, claimMap.get(claim)!!.plus(1)))
        }
    }

    /**
     * Unlimited comps drop straight to 0; otherwise the count falls by one, floored at 0. The
     * claim must already be in claimMap.
     */
    fun decrementQuantity(claim: Claim) {
        if (isUnlimitedComps) {
            claimMap.put(claim, 0)
        } else {
            claimMap.put(claim, maxOf(0, claimMap.get(claim)!!.minus(1)))
        }
    }

    /**
     * Closed set of outcomes, so observers can handle every kind of emission.
     */
    sealed class Result {
        class InitEasyCancelResult : Result()
        class EasyCancelPreviewResult : Result()
        class EasyCancelPreviewError(val error: Throwable?) : Result()
        class EasyCancelRefundResult(val credits: List<Charge>, val purchase: Purchase?) : Result()
        class EasyCancelRefundError(val error: Throwable?) : Result()
    }
}
