/*
 * Drives the Red Velvet membership screen through one LiveData of state snapshots. initialize must
 * run before loading or saving, because the repository and analytics are late-initialized.
 * loadRedVelvetInfo builds the state from the user, membership info, plans and stored cards.
 * saveRedVelvetSelection then reads that state, resolves the chosen plan name, and either changes
 * or buys a plan for the default card, publishing progress, an error or a finished marker.
 */
package com.garlenex.ui.redvelvet

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.garlenex.analytics.Analytics
import com.garlenex.model.rest.bean.CreditCard
import com.garlenex.model.rest.bean.RedVelvetPlan
import com.garlenex.repository.Repository
import com.garlenex.ui.GoldstarAppViewModel
import com.garlenex.ui.checkout.CreditCardUtil
import com.garlenex.util.LogUtil
import com.garlenex.util.async

class RedVelvetViewModel(app: Application) : GoldstarAppViewModel(app) {
    val stateLiveData: MutableLiveData<RedVelvetState> = MutableLiveData()
    /**
     * Set by the screen; NONE makes a save finish with no server call.
     */
    var selection: RedVelvetSelection = RedVelvetSelection.NONE
    /**
     * The default card used for saving comes from this shared holder.
     */
    private val creditCardUtil = CreditCardUtil.getInstance()
    private lateinit var repository: Repository
    private lateinit var analytics: Analytics
    var trackingEnabled: Boolean = false
        private set

    /**
     * True until the first load publishes a state, so the caller knows to load.
     */
    fun isStateMissing(): Boolean {
        return stateLiveData.value == null
    }

    fun initialize(repository: Repository, analytics: Analytics, trackingEnabled: Boolean) {
        this.repository = repository
        this.analytics = analytics
        this.trackingEnabled = trackingEnabled
    }

    fun loadRedVelvetInfo() {
        // If any fetch throws, onError replaces everything with a state that carries only
        // initError.
        async(this) {
            stateLiveData.value = RedVelvetState().apply {
                account = repository.fetchUser()
                redVelvetInfo = repository.fetchRedVelvetInfo()
                redVelvetPlans = repository.fetchRedVelvetPlans()
                val ccs = repository.getCreditCards()?.creditCards
                // A null card list skips setCards, so the holder keeps any cards it already had.
                ccs?.let { creditCardUtil.setCards(it) }
                ccs?.apply {
                    // A single card with none marked as default becomes the default one
                    if (this.firstOrNull { it.isDefaultCard } == null && size == 1) {
                        creditCardUtil.selectFirstDefault()
                    }
                }
            }
        }.onError {
            LogUtil.error(javaClass.simpleName, "Error getting Red Velvet Info", it)
            stateLiveData.value = RedVelvetState(initError = it)
        }
    }

    fun saveRedVelvetSelection() {
        // Without a default card the save returns silently, even for NONE, and no finished state
        // is published.
        val user = getDefaultCreditCard() ?: return

        if (selection == RedVelvetSelection.NONE) {
            stateLiveData.value = stateLiveData.value?.copy(redVelvetFinishedState = RedVelvetFinishedState.FinishedWithNoSelection())
            return
        }

        // The flag is raised before the name check, so a missing name must clear it again.
        stateLiveData.value = stateLiveData.value?.copy(isProcessingRedVelvet = true)

        val rvPlansResponse = stateLiveData.value?.redVelvetPlans
        val planName = selection.getPlanNameFor(rvPlansResponse)
        if (planName == null) {
            stateLiveData.value = stateLiveData.value?.copy(isProcessingRedVelvet = false, processingError = RuntimeException("Error with Red Velvet plan info, try again later."))
            return
        }
        val account = stateLiveData.value?.account

        async(this) {
            // Members change plans, and cancelling passes the name "cancel"; non-members buy with
            // the landing-page source.
            if (account != null && account.hasRedVelvetMembership) {
                if (selection != RedVelvetSelection.CANCEL) {
                    analytics.trackRedVelvetPlanChange(planName)
                } else {
                    analytics.trackPageView(Analytics.RED_VELVET_CANCEL)
                }
                repository.changeRedVelvetPlan(user.id, planName)
            } else {
                analytics.trackRedVelvetSignUp(planName, RedVelvetPlan.Source.LANDING_PAGE.toString().toLowerCase())
                repository.purchaseRedVelvetPlan(user.id, planName, RedVelvetPlan.Source.LANDING_PAGE)
            }
            // Only the finished marker changes here, and its flag is true only for CANCEL.
            stateLiveData.value = stateLiveData.value?.copy(redVelvetFinishedState = RedVelvetFinishedState.FinishedWithSelection(selection == RedVelvetSelection.CANCEL))
        }.onError {
            // A failure clears the flag and keeps the loaded data, so the user can retry.
            stateLiveData.value = stateLiveData.value?.copy(isProcessingRedVelvet = false, processingError = it)
        }
    }

    fun getDefaultCreditCard(): CreditCard? {
        return creditCardUtil.getDefaultCard()
    }
}
