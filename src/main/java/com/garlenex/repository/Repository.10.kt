package com.garlenex.repository

import androidx.lifecycle.MutableLiveData
import com.garlenex.api.GoldstarApi
import com.garlenex.api.HttpClient
import com.garlenex.api.bigcommerce.BigCommerceApi
import com.garlenex.api.getDiscoverySectionData
import com.garlenex.api.getDiscoverySectionNames
import com.garlenex.api.sift.SiftApi
import com.garlenex.api.unlockRushForEvent
import com.garlenex.database.Database
import com.garlenex.graphql.SuggestedSectionNamesQuery
import com.garlenex.model.exception.NotLoggedInException
import com.garlenex.model.exception.UserUnauthorizedException
import com.garlenex.model.graphql.adapter.ContentSectionResponse
import com.garlenex.model.rest.bean.Category
import com.garlenex.model.rest.bean.Event
import com.garlenex.model.rest.bean.Rush
import com.garlenex.model.rest.bean.Star
import com.garlenex.model.rest.bean.Territory
import com.garlenex.model.rest.bean.User
import com.garlenex.model.rest.response.TipsResponse
import com.garlenex.util.runWithContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlin.coroutines.CoroutineContext

open class Repository: CoroutineScope {

    private var job: Job = Job()

    /**
     * Coroutines started with launch here run on the IO dispatcher under job, so cancelling job
     * also cancels work still in flight, such as section prefetches.
     */
    override val coroutineContext: CoroutineContext = Dispatchers.IO + job

    private var user: User? = null
    private lateinit var accessToken : String
    private lateinit var unauthorizedEvents: MutableLiveData<UserUnauthorizedException>
    private lateinit var httpClient: HttpClient
    private lateinit var goldstarApi: GoldstarApi
    private lateinit var siftApi: SiftApi
    private lateinit var database: Database
    private lateinit var preferences: RepositoryPreferences
    private var bigCommerceApi: BigCommerceApi? = null

    suspend fun getTerritories() : List<Territory>? {
        return runWithContext {
            // Territories are fetched from the API only while the database has none; after that
            // the stored copy is served.
            if(database.hasTerritories()) {
                database.getTerritories()
            } else {
                // A null API response becomes an empty list, which is saved and returned.
                goldstarApi.getTerritories()?.territories.orEmpty().apply {
                    database.saveTerritories(this)
                }
            }
        }
    }

    @Throws(NotLoggedInException::class)
    suspend fun unlike(star: Star?) : String? {
        return runWithContext {
            // When not logged in, no request is sent and NotLoggedInException is thrown.
            if(isLoggedIn()){
                goldstarApi.deleteStar(star)
            } else {
                throw NotLoggedInException()
            }
        }
    }

    suspend fun getDiscoverySectionData(
        territoryId: String,
        listing: Int,
        perPage: Int,
        full: Boolean,
        nextCursor: String?
    ) : ContentSectionResponse? {
        return runWithContext {
            val content = goldstarApi.getDiscoverySectionData(
                territoryId,
                perPage,
                listing,
                full,
                nextCursor
            )?.content

            val discoveryResults = content?.fragments?.discoveryResults?.results
            // Missing page info is read as no next page, and a missing count as zero.
            val hasNextPage = content?.pageInfo?.hasNextPage ?: false
            val totalCount = content?.totalCount ?: 0
            val cursor = content?.pageInfo?.endCursor

            // Check whether the list contains Events or Categories.
            val dataType = discoveryResults?.firstOrNull()?.__typename

            // Only the first result's __typename decides how the whole list is mapped. An empty or
            // null list gives a null type, so this logs and returns null.
            when(dataType) {
                "Category" -> discoveryResults?.mapNotNull { it.asCategory }?.map {Category(it)}.orEmpty().let {
                    ContentSectionResponse.CategoryData(it, totalCount, hasNextPage, cursor)
                }
                "Event", "Listing" ->
                    (discoveryResults?.map { Event(it.fragments.discoveryResults) } ?: emptyList()).let { events ->
                        try {
                            // A failure while loading likes is only logged; the events are still
                            // returned.
                            getLikesCreatedFor(events)
                        } catch(t: Throwable) {
                            logFailure("Error checking which events are liked", t)
                        }

                        // The prefetch is not awaited, so the response is returned before it
                        // completes.
                        launch {
                            prefetchDiscoverySection(events)
                        }
                        ContentSectionResponse.EventData(events, hasNextPage, totalCount, cursor)
                    }
                else -> {
                    logFailure("Unknown content type: $dataType")
                    null
                }
            }
        }
    }

    suspend fun getTerritoryAtCurrentLocation(latitude: Double, longitude: Double) : Territory? =
        runWithContext {
            goldstarApi.getCurrentTerritory(latitude, longitude).apply {
                database.removeTerritory(this)
            }
        }

    suspend fun unlockRushForEvent(eventId: Int): Rush? = runWithContext {
        goldstarApi.unlockRushForEvent(eventId).apply {
            setRush(this)
        }
    }

    suspend fun getDiscoverySectionNames(territoryId: Int) : List<SuggestedSectionNamesQuery.SuggestedSection>? {
        return runWithContext {
            goldstarApi.getDiscoverySectionNames(territoryId)
        }
    }

    suspend fun getTips(territoryId: String?) : TipsResponse? = runWithContext {
        goldstarApi.getTips(territoryId)
    }
}
