package com.garlenex.repository

import androidx.lifecycle.MutableLiveData
import com.garlenex.api.GoldstarApi
import com.garlenex.api.HttpClient
import com.garlenex.api.getVenueQL
import com.garlenex.api.bigcommerce.BigCommerceApi
import com.garlenex.api.bigcommerce.BillingAddress
import com.garlenex.api.sift.SiftApi
import com.garlenex.database.Database
import com.garlenex.model.GoldstarEnvironment
import com.garlenex.model.exception.UserUnauthorizedException
import com.garlenex.model.rest.bean.Event
import com.garlenex.model.rest.bean.User
import com.garlenex.model.rest.bean.Venue
import com.garlenex.model.rest.response.MailingSubscriptionResponse
import com.garlenex.model.rest.response.PurchasesResponse
import com.garlenex.util.runWithContext
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

open class Repository private constructor(
	private val coroutineDispatcher: CoroutineDispatcher,
	private val database: Database,
	private val accessToken: String,
	private val httpClient: HttpClient,
	private val goldstarApi: GoldstarApi,
	private val siftApi: SiftApi,
	private val preferences: RepositoryPreferences
) : CoroutineScope {
	/** Mutable live data that can be observed for changes to the [user] **/
	private val userLiveData: MutableLiveData<User> = MutableLiveData()
	val unauthorizedEvents: MutableLiveData<UserUnauthorizedException> = MutableLiveData()
	private var bigCommerceApi: BigCommerceApi? = null
	private var enabled: Boolean = false
	private var sessionId: String? = null
	/**
	 * The context holds only the dispatcher and no Job, so coroutines launched here have no parent
	 * job.
	 */
	override val coroutineContext: CoroutineContext
		get() = coroutineDispatcher

	suspend fun unregisterPushNotifications(token: String?): String? = runWithContext {
		goldstarApi.unregisterForNotifications(token)
	}

	suspend fun getEmailPreferences(): MailingSubscriptionResponse? = runWithContext {
		goldstarApi.getMailingSubscriptions(getCurrentUser())
	}

	/** Falls back to the cached purchases when the request fails and the cache is not empty **/
	suspend fun getUpcomingPurchases(token: String?): PurchasesResponse? = runWithContext {
		try {
			goldstarApi.getUpcomingPurchases(token).also {
				// A null response saves an empty list. The flag records whether the request
				// carried a token.
				database.saveUpcomingPurchases(it?.purchases ?: listOf(), token != null)
			}
		} catch (t: Exception) {
			// Fall back to the cached purchases only when the cache has entries. An empty cache
			// rethrows the original request error.
			database.getUpcomingPurchases()
				.also {
					if (it.isEmpty()) throw t
				}.also {
					logFailure("Error getting upcoming purchases, using cached response", t)
				}.let {
					PurchasesResponse(
						totalSize = it.size,
						purchases = it
					)
				}
		}
	}

	suspend fun updateAccountInfo(
		firstname: String?,
		lastname: String?,
		email: String?,
		password: String?,
		phoneNumber: String?,
		postalCode: String?
	) = runWithContext {
		setUser(goldstarApi.putAccount(firstname, lastname, email, password, phoneNumber, postalCode))
	}

	/** Gets the current environment this repository is bound to **/
	fun getEnvironment(): GoldstarEnvironment = goldstarApi.getPreferences().host

	suspend fun getUser(sessionId: String?): User? = runWithContext {
		goldstarApi.getUser(sessionId)
	}

	suspend fun getEvent(eventId: Int, slug: String?, update: Boolean, updateConditional: Boolean): Event? = runWithContext {
		eventLoader(
			eventId = eventId,
			slug = slug,
			updateOnline = update,
			updateConditional = updateConditional,
			repository = this@Repository
		)
	}

	fun getPushToken() = sessionId

	suspend fun updateBigCommerceBillingInfo(billingAddress: BillingAddress): BillingAddress? =
			runWithContext {
		// Returns null without a request until a BigCommerce client is set.
		bigCommerceApi?.updateBillingInfo(billingAddress)
	}

	suspend fun getEvent(slug: String?, updateOnline: Boolean): Event? =
		runWithContext {
			val event = goldstarApi.getEvent(slug, updateOnline)
			// The refresh runs in this repository's scope without being awaited, so the event is
			// returned before the refresh finishes.
			launch { refreshEvent(event) }
			return@runWithContext event
		}

	/** Attempts to get the venue from the database, then from GraphQL (for a positive id), then from the web.
	 * A venue not found in the database is saved there. **/
	suspend fun getVenue(venueId: Int, slug: String?): Venue? = runWithContext {
		// A database hit is also passed to cacheVenue, but only results from GraphQL or the web
		// are saved to the database.
		logMessage("Getting venue $venueId from database")
		(database.getVenueById(venueId)
			?: ((if (venueId > 0) {
				logMessage("Venue $venueId DNE in db, trying GraphQL")
				goldstarApi.getVenueQL(venueId)
			} else null)
				?: getVenue(
					(slug ?: "${getApiBaseUrl()}/venues/$venueId")
						.also { logMessage("Venue $venueId DNE in db, trying the web: $it") }
				)).also { database.saveVenue(it) })
			.also { cacheVenue(it) }
	}

}
