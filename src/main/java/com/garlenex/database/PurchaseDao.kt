/*
 * Room data-access object for purchases, combining generated queries with transactional helpers.
 * The upserts look a purchase up by id, then either merge it into the stored row or insert it. The
 * expired and active lists load every stored purchase and filter in memory, comparing each show's
 * parsed expiry with the current time.
 */
package com.garlenex.database

import android.arch.persistence.room.Dao
import android.arch.persistence.room.Delete
import android.arch.persistence.room.Insert
import android.arch.persistence.room.Query
import android.arch.persistence.room.Transaction
import android.arch.persistence.room.Update
import com.garlenex.model.rest.bean.Purchase
import com.garlenex.util.DateUtil
import java.util.Date

@Dao abstract class PurchaseDao {
	@Query
	abstract fun getAllPurchases(): List<Purchase>

	@Query
	abstract fun findPurchaseByKey(key: String): Purchase?

	@Query
	abstract fun findPurchaseById(id: Int): Purchase?

	@Insert
	abstract fun insertPurchase(purchase: Purchase)

	@Update
	abstract fun updatePurchase(purchase: Purchase)

	@Delete
	abstract fun deletePurchases(purchases: List<Purchase>)

	/**
	 * Returns the stored object after merging when the id already exists, otherwise the argument
	 * as inserted; null in gives null out. The transaction keeps the lookup and the write
	 * together.
	 */
	@Transaction
	open fun upsertPurchase(purchase: Purchase?): Purchase? {
		if (purchase != null) {
			val p = findPurchaseById(purchase.id)
			if (p != null) {
				p.merge(purchase)
				updatePurchase(p)
				return p
			} else {
				insertPurchase(purchase)
			}
		}
		return purchase
	}

	@Transaction
	open fun upsertPurchases(purchases: List<Purchase>) {
		purchases.forEach { upsertPurchase(it) }
	}

	@Transaction
	open fun deleteAllPurchases() {
		deletePurchases(getAllPurchases())
	}

	// Purchases whose show expiry date is unparseable are left out
	@Transaction
	open fun getExpiredPurchases(): List<Purchase> {
		val today = Date()
		val sdf = DateUtil.standardDateTimeFormatter
		return getAllPurchases().filter {
			try {
				it.show?.expiresAt.let {
					sdf.parse(it) as Date
				}.let {
					// An expiry exactly equal to now counts as expired here, while the active
					// filter uses a strict >, so each parseable purchase lands in exactly one of
					// the two lists.
					it.time <= today.time
				}
			} catch (ex: Exception) {
				false
			}
		}
	}

	// Purchases whose show expiry date is unparseable are left out
	@Transaction
	open fun getActivePurchases(): List<Purchase> {
		val today = Date()
		val sdf = DateUtil.standardDateTimeFormatter
		return getAllPurchases().filter {
			try {
				it.show?.expiresAt.let {
					sdf.parse(it) as Date
				}.let {
					it.time > today.time
				}
			} catch (ex: Exception) {
				false
			}
		}
	}
}
