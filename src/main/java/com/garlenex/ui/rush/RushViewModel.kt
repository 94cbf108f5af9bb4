/*
 * Drives a rush ticket screen by publishing the background, the action sheet, a created hold and
 * any error as LiveData. loadEvent fills the private event and rush, then picks the first
 * background and sheet. unlockAfterShare stores the unlocked rush and shows a confirmation whose
 * callback reopens the sheet. The sheet moves from the waiting room or showtime list to quantity
 * selection through selectShow, which records offerId. selectQuantity needs that offerId before it
 * can create a hold.
 */
package com.garlenex.ui.rush

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.garlenex.analytics.Analytics
import com.garlenex.analytics.SegmentHelper
import com.garlenex.model.rest.bean.Event
import com.garlenex.model.rest.bean.Hold
import com.garlenex.model.rest.bean.Rush
import com.garlenex.repository.Repository
import com.garlenex.ui.GoldstarAppViewModel
import com.garlenex.util.DateUtil
import com.garlenex.util.Preferences
import com.garlenex.util.logDebug
import com.garlenex.util.logError
import kotlinx.coroutines.launch
import java.util.Date

class RushViewModel(
    application: Application,
    private val repository: Repository,
    preferences: Preferences,
    analytics: Analytics,
    private val eventId: Int,
    private val eventSlug: String?,
    private val forceRefresh: Boolean
) : GoldstarAppViewModel(application) {
    /**
     * The public LiveData below reads each lazy backing field when the view model is built, so
     * every one exists from construction.
     */
    private val mutableBackground by lazy { MutableLiveData<RushBackground>() }
    val background: LiveData<RushBackground> = mutableBackground

    private val mutableActionSheet by lazy { MutableLiveData<RushActionSheet?>() }
    val actionSheet: LiveData<RushActionSheet?> = mutableActionSheet

    private val mutableHold by lazy { MutableLiveData<Hold?>() }
    val hold: LiveData<Hold?> = mutableHold

    private val mutableError by lazy { MutableLiveData<Throwable>() }
    val error: LiveData<Throwable> = mutableError

    private val mutableEvent by lazy { MutableLiveData<Event?>() }
    private val mutableRush by lazy { MutableLiveData<Rush?>() }
    /**
     * Holds the id of the first offer of the last selected show. It stays null until selectShow
     * runs, or when that show has no offers, and selectQuantity does nothing while it is null.
     */
    private var offerId : Int? = null

    private fun showUnlockConfirmation(rush: Rush) {
        // The time is taken when the confirmation appears, not when the callback runs, so the
        // active check uses that earlier moment.
        val checkedAt = Date()
        mutableBackground.value = RushBackground.UnlockConfirmation {
            // A rush that is neither open nor counting down at that moment closes the sheet.
            // Otherwise the background clears and the sheet is rebuilt as dismissable.
            if (!isActiveAt(checkedAt)) {
                mutableActionSheet.value = RushActionSheet.Close
                return@UnlockConfirmation
            } else {
                mutableBackground.value = RushBackground.Transparent
                updateSheetState(true)
            }
        }
    }

    /**
     * This is recomputed on each read. A missing fuzzyTime becomes an empty string, and an
     * unloaded rush gives an empty list.
     */
    private val showTimeItems
        get() : List<RushShowSelectionFragment.ShowTimeDisplayItem> =
            mutableRush.value?.shows?.map { RushShowSelectionFragment.ShowTimeDisplayItem(it.id, it.fuzzyTime ?: "") }
                ?: listOf()

    fun selectQuantity(quantity: Int) {
        val offerId = this.offerId ?: return
        // A single offer is held with the chosen count. For example, offerId 12 and quantity 2
        // give the map {12: 2}.
        val offers = mapOf(offerId to quantity)
        viewModelScope.launch {
            try {
                val hold = repository.createHold(offers, null, false)
                mutableHold.value = hold
            } catch (error: Throwable) {
                logError("Error selecting ticket offers", error)
                // On failure hold keeps its previous value and only error changes.
                mutableError.value = error
            }
        }
    }

    fun selectShow(showId: Int, dismissable: Boolean = false, showFooter : Boolean = true) {
        val rush = mutableRush.value
        // An id that is not among the loaded rush's shows returns without touching the sheet or
        // offerId.
        val show = (rush?.shows ?: listOf()).firstOrNull { it.id == showId } ?: return
        val offer = show.offers.firstOrNull()
        offerId = offer?.id
        // fuzzyTime is parsed as an ISO date-time and reformatted for display. A show without one
        // gets an empty date line.
        val date = show.fuzzyTime?.let {DateUtil.instance.isoDateTimeFormat().parse(it)}?.let { DateUtil.instance.dateTimeFormat().format(it) } ?: ""
        val title = "${eventTitle}${System.lineSeparator()}$date"
        mutableActionSheet.value = RushActionSheet.QuantitySelection(
            allowedQuantities = offer?.allowedQuantities ?: listOf(),
            headerString = title,
            dismissable = dismissable,
            showFooter = showFooter
        )
        val helper = SegmentHelper()
        // The sheet is already set here, so a missing event skips only the analytics call.
        val event = mutableEvent.value ?: return
        helper.trackShowTimeSelected(event, show, isRushTicket = true)
    }

    fun showLearnMore() {
        // Emit the learn-more sheet once, then restore the sheet that was showing
        val currentSheet = mutableActionSheet.value
        mutableActionSheet.value = RushActionSheet.LearnMore(eventId)
        // setValue notifies active observers at once, so each sees LearnMore before the earlier
        // sheet comes back.
        mutableActionSheet.value = currentSheet
    }

    fun unlockAfterShare(platform: RushSharePlatform?) {
        viewModelScope.launch {
            try {
                logDebug("Unlocking rush for event ${eventId}")
                val rush = repository.unlockRushForEvent(eventId)
                // A null result leaves the rush, background and sheet as they were.
                if ( rush != null ) {
                    mutableRush.value = rush
                    showUnlockConfirmation(rush)
                }
            } catch (error: Throwable) {
                logError("Error unlocking rush", error)
                mutableError.value = error
            }
        }
    }

    fun clearHold() {
        mutableHold.value = null
    }

    fun onShowtimesRequested() {
        showShowtimes(dismissable = false)
    }

    fun loadEvent() {
        viewModelScope.launch {
            try {
                logDebug("Getting event ${eventId} or ${eventSlug}")
                // With eventId 0 no rush is loaded yet, so setInitialBackground shows the splash
                // and updateSheetState returns early.
                if ( eventId > 0 ) {
                    mutableEvent.value =
                        repository.getEventById(eventId, eventSlug, forceRefresh, updateConditional = false)
                    mutableRush.value = repository.getRushForEvent(false, eventId)
                }
                // Background and sheet come from the first fetch only. The later slug and
                // refreshed-rush results update the data but do not recompute them.
                setInitialBackground()
                updateSheetState(dismissable = false)
                mutableEvent.value = repository.getEventBySlug(eventSlug, forceRefresh)
                mutableRush.value = repository.getRushForEvent(true, eventId)
            } catch (error: Throwable) {
                logError("Error getting event", error)
                mutableError.value = error
            }
        }
    }

    private fun showShowtimes(dismissable: Boolean = false) {
        val items = showTimeItems
        // With exactly one showtime the list is skipped, and its quantity sheet is shown without a
        // footer.
        if (items.size == 1) {
            selectShow(items[0].showId, showFooter = false, dismissable = dismissable)
        } else {
            mutableActionSheet.value =
                RushActionSheet.ShowtimeSelection(
                    showTimeItems,
                    eventTitle,
                    dismissable
                )
        }
    }

    private fun updateSheetState(dismissable: Boolean) {
        val rush = mutableRush.value ?: return
        val date = Date()
        // Checks run in order: locked clears the sheet, countdown shows the waiting room, and open
        // shows showtimes. Any other state leaves the sheet unchanged.
        if (!rush.isUnlocked) {
            mutableActionSheet.value = null
        } else if (rush.isInCountdown(date)) {
            // Title and subtitle appear only when the sheet is dismissable, which is the path
            // after unlocking.
            mutableActionSheet.value = RushActionSheet.WaitingRoom(
                initialMilliseconds = rush.millisecondsUntilOpen(date),
                displayTitle = dismissable,
                displaySubtitle = dismissable
            )
        } else if (rush.isOpenForPurchase(date)) {
            showShowtimes(dismissable)
        }
    }

    private fun setInitialBackground() {
        val checkedAt = Date()
        mutableBackground.value = if ( isActiveAt(checkedAt) ) {
            RushBackground.Transparent
        } else {
            // An inactive or missing rush shows the splash, and its callback opens the
            // share-to-unlock sheet.
            RushBackground.Splash {
                mutableActionSheet.value = RushActionSheet.ShareToUnlock
            }
        }
    }

    private fun isActiveAt(date:Date) : Boolean {
        // With no rush loaded, the rush counts as inactive.
        val rush = mutableRush.value ?: return false
        return rush.isOpenForPurchase(date) || rush.isInCountdown(date)
    }

    fun returnToShowtimes():Boolean {
        // Returns true only when it replaced a quantity sheet with the showtime list. A single
        // showtime returns false because no list was shown to go back to.
        if (mutableActionSheet.value !is  RushActionSheet.QuantitySelection) {
            return false
        } else if (showTimeItems.size == 1) {
            return false
        } else {
            mutableActionSheet.value = RushActionSheet.ShowtimeSelection(showTimeItems, eventTitle, false)
        }
        return true

    }

    fun getShareText() : String {
        // The event title and link fall back to empty strings when no event is loaded.
        return "I've unlocked Rush for ${eventTitle} on @example_tickets ${eventSelfLink}"
    }

    private val eventTitle
        get() = mutableEvent.value?.titleAsPlainText ?: ""

    val eventSelfLink
        get() = mutableEvent.value?.selfLink ?: ""

    val eventImageUrl
        get() = mutableEvent.value?.imageUrl
}
