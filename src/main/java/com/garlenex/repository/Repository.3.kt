package com.garlenex.repository

import android.util.Log
import com.garlenex.api.GoldstarApi
import com.garlenex.api.HttpClient
import com.garlenex.api.getListingsSortMethods
import com.garlenex.api.bigcommerce.BigCommerceApi
import com.garlenex.api.sift.SiftApi
import com.garlenex.database.Database
import com.garlenex.graphql.ListingsSortMethodsQuery
import com.garlenex.graphql.fragment.ListingResult
import com.garlenex.graphql.type.DateRangeArgument
import com.garlenex.graphql.type.FloatRangeArgument
import com.garlenex.graphql.type.SortMethod
import com.garlenex.model.rest.bean.CreditCard
import com.garlenex.model.rest.bean.Fulfillment
import com.garlenex.model.rest.bean.Hold
import com.garlenex.model.rest.bean.Show
import com.garlenex.model.rest.bean.Territory
import com.garlenex.model.rest.request.CheckoutGiftAttributesRequest
import com.garlenex.model.rest.response.CheckoutResponse
import com.garlenex.model.rest.response.MagicLinkCreationWithHoldResponse
import com.garlenex.util.runWithContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * The Repository is its own CoroutineScope, and logout launches its database cleanup in it.
 */
class Repository(
    private val goldstarApi: GoldstarApi,
    private val siftApi: SiftApi,
    private val httpClient: HttpClient,
    private val database: Database,
    private val preferences: RepositoryPreferences
) : CoroutineScope {
    private var bigCommerceApi: BigCommerceApi? = null

    suspend fun createMagicLink(email: String?): String =
        runWithContext {
            goldstarApi.postMagicLink(email)
        }

    suspend fun getListingsSortMethods(): List<ListingsSortMethodsQuery.ListingSortMethod> =
        runWithContext {
            goldstarApi.getListingsSortMethods()
        }

    suspend fun getListingsQL(
        address: String?,
        availability: List<DateRangeArgument>?,
        bounds1: Pair<Double, Double>?,
        bounds2: Pair<Double, Double>?,
        eventTypes: List<Int>?,
        keywords: List<String>?,
        page: Int,
        regions: List<Int>?,
        priceRanges: List<FloatRangeArgument>?,
        sortMethod: SortMethod?,
        showsPerPage: Int,
        forceRefresh: Boolean
    ): ListingResult {
        return runWithContext {
            // The address parameter is sent as formatted_address.
            goldstarApi.getListingsQL(
                availability = availability,
                bounds1 = bounds1,
                bounds2 = bounds2,
                formatted_address = address,
                eventTypes = eventTypes,
                keywords = keywords,
                page = page,
                regions = regions,
                priceRanges = priceRanges,
                sortMethod = sortMethod,
                showsPerPage = showsPerPage,
                forceRefresh = forceRefresh
            )
        }
    }

    /**
     * Performs a refund
     */
    suspend fun performRefund(
        email: String?,
        refundMap: Map<Int, Int>
    ): String =
        runWithContext {
            goldstarApi.postEasyCancelPerform(email, refundMap)
        }

    suspend fun deleteCreditCard(number: Int): String =
        runWithContext {
            goldstarApi.deleteCreditCard(number)
        }

    suspend fun performCheckout(
        hold: Hold?,
        show: Show?,
        fulfillment: Fulfillment?,
        creditCard: CreditCard?,
        coupon: String?,
        isGift: Boolean,
        names: List<String>,
        giftAttributes: CheckoutGiftAttributesRequest?,
        quantity: Int,
        receiverName: String?,
        receiverEmail: String?,
        customMessage: String?
    ): CheckoutResponse =
        runWithContext {
            val response = goldstarApi.postCheckout(
                hold,
                show,
                fulfillment,
                creditCard,
                coupon,
                isGift,
                names,
                giftAttributes,
                quantity,
                receiverName,
                receiverEmail,
                customMessage
            )
            // The checkout has already succeeded here, so a failed account refresh is only logged.
            // The caller still gets the checkout response.
            try {
                // Passing true forces the refresh, so account data reflects the new purchase.
                refreshAccount(true)
            } catch (e: Throwable) {
                logFailure("Account refresh failed", e)
            }
            response
        }

    suspend fun performBigCommerceCheckout(
        email: String?,
        family_name: String?,
        given_name: String?,
        number: String?,
        orderId: String?
    ): Int? = runWithContext {
        // When bigCommerceApi is null, no request is made and the result is null, so callers must
        // handle null as well as the API's own result.
        bigCommerceApi?.performCheckout(email, family_name, given_name, number, orderId)
    }

    suspend fun createMagicLinkWithHold(
        email: String?,
        orders: Map<Int, Int>,
        referralCode: String?
    ): MagicLinkCreationWithHoldResponse =
        runWithContext {
            goldstarApi.postMagicLinkWithHold(email, orders, referralCode)
        }

    fun logout() {
        goldstarApi.getPreferences().clear()
        preferences.clearCachedFeed()
        setUser(null)
        // Only the database cleanup runs asynchronously in this scope, so logout returns before
        // the rows are gone. Preferences, the cached feed and the user are cleared before it
        // returns.
        launch {
            try {
                // The deletes share one try, so if one throws, the ones after it are skipped. The
                // error is logged and not rethrown.
                database.deleteAllHolds()
                database.deleteAllPurchases()
                database.deleteCategories()
                database.deleteTerritories()
            } catch (e: Throwable) {
                Log.e("Goldstar", "Error clearing database", e)
            }
        }
    }

    suspend fun getLocationTerritory(): Territory? =
        runWithContext {
            database.getCurrentTerritory()
        }
}
