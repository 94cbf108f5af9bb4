/*
 * Builds comp queues from an unlimited-comps response and checks whether a user may use comps. A
 * refresh empties both caller-owned lists in place, then refills them with sorted items, and
 * upcoming items are interleaved with date headers.
 */
package com.garlenex.helper

import com.garlenex.model.data.CompQueueItem
import com.garlenex.model.rest.bean.CompOffer
import com.garlenex.model.rest.bean.User
import com.garlenex.model.rest.response.UnlimitedCompsResponse

internal object CompHelper {
	fun refreshCompQueues(resp: UnlimitedCompsResponse, upcomingQueue: MutableList<CompQueueItem>, purchasedQueue: MutableList<CompQueueItem.QueuedCompQueueItem>) {
		upcomingQueue.clear()
		purchasedQueue.clear()
		purchasedQueue.addAll(buildQueuedCompItems(resp.purchasedCompOffers))
		upcomingQueue.addAll(buildUpcomingCompItems(resp.upcomingCompOffers))
	}
	
	private fun buildUpcomingCompItems(offers: List<CompOffer>): List<CompQueueItem> = offers.map {CompQueueItem.UpcomingCompQueueItem(it)}.toMutableList<CompQueueItem>().let {
		val dateList = mutableSetOf<CompQueueItem>()
		// Adds one header per show date of offers the user has not purchased. Collecting into a
		// set drops equal headers, and the later sort places them by the items' ordering.
		it.filter{(it as? CompQueueItem.UpcomingCompQueueItem)?.compOffer?.userPurchased == false }.map {CompQueueItem.DateHeaderCompQueueItem((it as CompQueueItem.UpcomingCompQueueItem).showDate) }.toCollection(dateList)
		it.addAll(dateList)
		it.sort()
		it
	}
	
	private fun buildQueuedCompItems(offers: List<CompOffer>): List<CompQueueItem.QueuedCompQueueItem> {
		return offers.map {
			// Marks each purchased offer object itself as userPurchased.
			it.userPurchased = true
			CompQueueItem.QueuedCompQueueItem(it)
		}.toMutableList().let {
			it.sort()
			it
		}
	}
	
	/**
	 * Elvis binds tighter than >, so this reads (count ?: 0) > 0. A null user, zero tokens or no
	 * membership gives false; for example, 3 tokens with membership gives true.
	 */
	fun isEligibleForComps(user: User?): Boolean = user?.compTokenCount ?: 0 > 0 && user?.hasRedVelvetMembership ?: false
}
