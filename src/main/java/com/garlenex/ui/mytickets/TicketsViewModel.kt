package com.garlenex.ui.mytickets

import android.app.Application
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.garlenex.helper.SavedTicketManager
import com.garlenex.model.rest.bean.Hold
import com.garlenex.model.rest.bean.Purchase
import com.garlenex.model.rest.bean.User
import com.garlenex.repository.Repository
import com.garlenex.ui.GoldstarAppViewModel
import com.garlenex.ui.NoRedunduncyLiveData
import com.garlenex.ui.NonNullMutableLiveData
import com.garlenex.util.addAllIfNotNull
import com.garlenex.util.logError
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class TicketsViewModel(
        application: Application,
        private val repository: Repository,
        private val filterId: String?) :
        GoldstarAppViewModel(application) {

    val upcomingTickets = MutableLiveData<List<TicketItem>>()
    val pastTickets = MutableLiveData<List<TicketItem>>()
    val holdTickets = MutableLiveData<List<TicketItem>>()

    val upcomingCount = NoRedunduncyLiveData<Int?>()
    val pastCount = NoRedunduncyLiveData<Int?>()
    val holdsCount = NoRedunduncyLiveData<Int?>()

    val upcomingLoading = NonNullMutableLiveData(false)
    val pastLoading = NonNullMutableLiveData(false)
    val holdsLoading = NonNullMutableLiveData(false)

    val upcomingError = MutableLiveData<Throwable?>()
    val pastError = MutableLiveData<Throwable?>()
    val holdsError = MutableLiveData<Throwable?>()

    /**
     * Holds are not counted. This stays true until an upcoming or past load sets a value, even an
     * error placeholder.
     */
    val isEmpty get() = (upcomingTickets.value == null && pastTickets.value == null)

    private var upcomingNextLink: String? = null
    private var pastNextLink: String? = null
    private var upcomingJob: Job? = null
    private var pastJob: Job? = null

    fun refresh() {
        // A model of the older tickets screens reloads only its own list.
        if (listType != null) {
            loadList(true)
            return
        }
        // With a filter id set, refresh loads nothing.
        if(null != filterId)
            return
        loadUpcomingPurchases(true)
        loadPastPurchases(true)
        loadHolds()
    }

    fun loadHolds() {
        // A call made while holds are loading is dropped, not queued.
        if (holdsLoading.value) return
        holdsLoading.value = true
        holdsError.value = null

        viewModelScope.launch {
            try {
                // A null response or a null holds list counts as zero holds.
                val data = repository.getHolds()?.holds?.map { TicketItem(hold = it) } ?: mutableListOf()
                holdsCount.value = data.size
                // An empty result is shown as one blank TicketItem, so the list is never empty
                // once set. The count still reads 0.
                holdTickets.value = if(data.isNotEmpty()) {
                    data
                }
                else {
                    listOf(TicketItem())
                }
            } catch (e: Throwable) {
                logError("Error getting holds", t = e)
                holdTickets.value = listOf(TicketItem())
                holdsError.value = e
            }
            finally {
                holdsLoading.value = false
            }
        }
    }

    fun loadPastPurchases(refresh: Boolean = false) {
        // A refresh is dropped while one is loading. A next-page load is dropped while any job for
        // this list is running.
        if (refresh && pastLoading.value || !refresh && pastJob != null)
            return

        if (refresh) { // if refresh requested
            pastJob?.cancel() // cancel old job
            pastNextLink = null // clear old link to get fresh data
            pastLoading.value = true // start loading
            pastError.value = null // clear error
        }

        // With no next link there is no further page, so paging stops here.
        if (!refresh && pastNextLink == null)
            return

        pastJob = viewModelScope.launch {
            try {
                val data = repository.getPastPurchases(pastNextLink)

                // A refresh cancels this job. This check keeps a superseded page from overwriting
                // the count, the link and the list.
                if (!isActive) return@launch // launch was cancelled

                // A null response counts as 0 entries and clears the next link, which ends paging.
                pastCount.value = data?.totalEntries ?: 0
                pastNextLink = data?.nextLink
                val newData = data?.purchases?.map { TicketItem(purchase = it) }

                // if refresh required then create new list with newData else append data to current list
                val mutableList = pastTickets.value?.toMutableList() ?: mutableListOf()
                if (refresh) // if refresh required then remove all old data from current list
                    mutableList.clear()
                mutableList.addAllIfNotNull(newData)

                pastTickets.value = if(mutableList.isNotEmpty()) {
                    mutableList
                }
                else {
                    listOf(TicketItem())
                }
            } catch (e: Throwable) {
                logError("Error getting past purchases", t = e)
                pastTickets.value = listOf(TicketItem())
                pastError.value = e
            } finally {
                // A job cancelled by a refresh leaves the new job and its spinner alone.
                if (isActive) {
                    pastJob = null
                    pastLoading.value = false
                }
            }
        }
    }

    fun loadUpcomingPurchases(refresh: Boolean = false) {
        // A refresh is dropped while one is loading. A next-page load is dropped while any job for
        // this list is running.
        if (refresh && upcomingLoading.value || !refresh && upcomingJob != null)
            return

        if (refresh) { // if refresh requested
            upcomingJob?.cancel() // cancel old job
            upcomingNextLink = null // clear old link to get fresh data
            upcomingLoading.value = true // start loading
            upcomingError.value = null // clear error
        }

        if (!refresh && upcomingNextLink == null)
            return

        upcomingJob = viewModelScope.launch {
            try {
                // Expired saved tickets are removed before the fetch. If removal throws, the
                // saved-ticket fallback below runs instead.
                SavedTicketManager.deleteExpiredTickets(getApplication())
                val data = repository.getUpcomingPurchases(upcomingNextLink)
                // A refresh cancels this job. This check keeps a superseded page from overwriting
                // the count, the link and the list.
                if (!isActive) return@launch // launch was cancelled

                upcomingCount.value = data?.totalEntries ?: 0
                upcomingNextLink = data?.nextLink
                val newData = data?.purchases?.map { TicketItem(purchase = it) }

                // if refresh required then create new list with newData else append data to current list
                val mutableList = upcomingTickets.value?.toMutableList() ?: mutableListOf()
                if (refresh) // if refresh required then remove all old data from current list
                    mutableList.clear()
                mutableList.addAllIfNotNull(newData)

                upcomingTickets.value = if(mutableList.isNotEmpty()) {
                    // Two blank items follow the real ones. On refresh, 5 purchases become a list
                    // of 7, and no purchases gives 3 blanks.
                    mutableList.apply {
                        add(TicketItem())
                        add(TicketItem())
                    }
                }
                else {
                    listOf(TicketItem(), TicketItem(), TicketItem())
                }
            } catch (e: Throwable) {
                logError("Error getting upcoming purchases", t = e)
                // When the fetch fails, saved tickets replace the list and the count. The error is
                // published only if reading them also fails.
                try {
                    // try loading saved tickets
                    val data = SavedTicketManager.getAllTickets(getApplication()).map { TicketItem(purchase = it.purchase) }
                    upcomingCount.value = data.size
                    // The saved-ticket list gets no trailing blank items. An empty one becomes a
                    // single blank item.
                    upcomingTickets.value = if(data.isNotEmpty()) {
                        data
                    }
                    else {
                        listOf(TicketItem())
                    }
                } catch (e: Throwable) {
                    logError("Error getting saved tickets", t = e)
                    upcomingTickets.value = listOf(TicketItem())
                    upcomingError.value = e
                }
            } finally {
                // A job cancelled by a refresh leaves the new job and its spinner alone.
                if (isActive) {
                    upcomingJob = null
                    upcomingLoading.value = false
                }
            }
        }
    }

    /**
     * This does nothing unless both lists are loaded and the id is among the upcoming tickets. The
     * item is moved to the top of past.
     */
    fun moveUpcomingToPast(id: Int) {
        val upcomingList = upcomingTickets.value ?: return
        val pastList = pastTickets.value ?: return
        val index = upcomingList.indexOfFirst { it.purchase?.id == id }
        if(index == -1) return

        val newUpcomingList = upcomingList.toMutableList()
        val item = newUpcomingList.removeAt(index)
        upcomingTickets.value = newUpcomingList
        // A count that is still null stays null.
        upcomingCount.value = upcomingCount.value?.let { it - 1 }

        val newPastList = pastList.toMutableList()
        newPastList.add(0, item)
        pastTickets.value = newPastList
        pastCount.value = pastCount.value?.let { it + 1 }
    }

    // Older tickets screens (MyTicketsFragment): one list a model, picked by setup; each load is
    // posted to results, and a further page is appended to the list that results already carry
    val results = MutableLiveData<Result>()
    private var listType: Type? = null
    private var listUser: User? = null
    private val listPurchases = ArrayList<Purchase>()
    private var listNextLink: String? = null
    private var listJob: Job? = null

    /**
     * Picks the list this model shows: [type] of the signed-in user, or the past purchases of
     * [user] when one is given. The first call loads it (holds load through refreshHolds); later
     * calls, as after a configuration change, keep what is loaded.
     */
    fun setup(type: Type, user: User?) {
        if (listType != null) return
        listType = type
        listUser = user
        if (type != Type.HOLDS) loadList(true)
    }

    /**
     * The next page of the list; nothing while a load runs or once the last page is in.
     */
    fun loadMore() = loadList(false)

    /**
     * Holds come as one list, not paged; a null response counts as none.
     */
    fun refreshHolds() {
        viewModelScope.launch {
            results.value = try {
                Result.HoldSuccess(repository.getHolds()?.holds ?: listOf())
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                logError("Error getting holds", t = e)
                Result.Error(e)
            }
        }
    }

    private fun loadList(refresh: Boolean) {
        val type = listType ?: return
        if (type == Type.HOLDS) {
            if (refresh) refreshHolds()
            return
        }
        // A refresh replaces a running load; a further page waits for it.
        if (listJob?.isActive == true && !refresh) return
        if (!refresh && listNextLink == null) return
        listJob?.cancel()
        val link = if (refresh) null else listNextLink
        val user = listUser
        listJob = viewModelScope.launch {
            try {
                val data = when {
                    type == Type.UPCOMING_PURCHASES -> repository.getUpcomingPurchases(link)
                    user != null -> repository.getPastPurchasesForUser(user)
                    else -> repository.getPastPurchases(link)
                }
                listNextLink = data?.nextLink
                if (refresh) listPurchases.clear()
                listPurchases.addAllIfNotNull(data?.purchases)
                results.value = if (type == Type.UPCOMING_PURCHASES) {
                    Result.UpcomingPurchaseSuccess(listPurchases, refresh)
                } else {
                    Result.PastPurchaseSuccess(listPurchases, refresh)
                }
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                logError("Error getting purchases", t = e)
                results.value = Result.Error(e)
            }
        }
    }

    /**
     * The list a ticket screen shows; an enum, so it can travel in a Bundle as a Serializable.
     */
    enum class Type {
        UPCOMING_PURCHASES,
        PAST_PURCHASES,
        HOLDS
    }

    /**
     * One load of a list. isNewList is false when the tickets are a further page of the list
     * already shown.
     */
    sealed class Result {
        class UpcomingPurchaseSuccess(val tickets: List<Purchase>, val isNewList: Boolean) : Result()
        class PastPurchaseSuccess(val tickets: List<Purchase>, val isNewList: Boolean) : Result()
        class HoldSuccess(val holds: List<Hold>) : Result()
        class Error(val error: Throwable?) : Result()
    }
}
