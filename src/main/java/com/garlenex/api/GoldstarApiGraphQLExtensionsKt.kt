/*
 * Extensions on the API object that turn generated GraphQL queries and mutations into calls with
 * the app's auth and client headers, run them, and map the responses into app models. asQueryCall
 * and asMutationCall need the API as a context receiver and hand off to private builders that
 * attach the headers; awaitGraphQL then runs the call and returns its data. Each public fetch runs
 * inside runWithContext and walks a nullable response path, giving null or an empty list when any
 * link is missing. Mutations that return an errors list throw when that list is non-empty. The
 * promo-card queries go through apolloClient2 instead of the header builders.
 */
package com.garlenex.api

import android.os.Build
import com.apollographql.apollo3.ApolloCall
import com.apollographql.apollo3.api.Mutation
import com.apollographql.apollo3.api.Operation
import com.apollographql.apollo3.api.Optional
import com.apollographql.apollo3.api.Query
import com.contentful.graphQL.CategoryPromoCardsQuery
import com.contentful.graphQL.HomePromoCardsQuery
import com.garlenex.api.graphql.wrap
import com.garlenex.graphql.AutoSuggestQuery
import com.garlenex.graphql.AvailablePremiumProductsQuery
import com.garlenex.graphql.ClearSearchHistoryMutation
import com.garlenex.graphql.DiscoveryFeedSectionContentQuery
import com.garlenex.graphql.EventRushQuery
import com.garlenex.graphql.ListingsFiltersQuery
import com.garlenex.graphql.ListingsSearchQuery
import com.garlenex.graphql.ListingsSortMethodsQuery
import com.garlenex.graphql.OtherListingsAtVenueQuery
import com.garlenex.graphql.OtherListingsForArtistQuery
import com.garlenex.graphql.RecentSearchesQuery
import com.garlenex.graphql.SubscribeRushEventMutation
import com.garlenex.graphql.SuggestedSectionNamesQuery
import com.garlenex.graphql.UnlockRushEventMutation
import com.garlenex.graphql.UnsubscribeRushEventMutation
import com.garlenex.graphql.UpdatePurchaseAttendanceMutation
import com.garlenex.graphql.VenueQuery
import com.garlenex.graphql.fragment.ListingResult
import com.garlenex.graphql.fragment.RecentSearches
import com.garlenex.graphql.type.Filters
import com.garlenex.graphql.type.FindEventInput
import com.garlenex.graphql.type.SortMethod
import com.garlenex.model.rest.bean.Event
import com.garlenex.model.rest.bean.PremiumPerk
import com.garlenex.model.rest.bean.PremiumProduct
import com.garlenex.model.rest.bean.PromoCard
import com.garlenex.model.rest.bean.Rush
import com.garlenex.model.rest.bean.Venue
import com.garlenex.util.DateUtil
import com.garlenex.util.runWithContext
import java.util.Date

/**
 * Callable only where the API object is in scope, such as the extension functions below; it only
 * builds the call, and nothing is sent until awaitGraphQL.
 */
context(GoldstarApi)
fun <D : Query.Data> Query<D>.asQueryCall(): ApolloCall<D> = buildQueryCall(this)

context(GoldstarApi)
fun <D : Mutation.Data> Mutation<D>.asMutationCall(): ApolloCall<D> =
    buildMutationCall(this)

/**
 * The result can be null when the response carries no data. Every Throwable from execute() is
 * passed through wrap() and rethrown, so callers see the wrapped form, not the raw Apollo
 * exception.
 */
suspend fun <T : Operation.Data> ApolloCall<T>.awaitGraphQL(): T? {
    try {
        return execute().data
    } catch (e: Throwable) {
        throw e.wrap()
    }
}

/**
 * The headers are read when the call is built, so a new access token takes effect on the next
 * call. A null xAndroidId or referrer id is sent as an empty header value, while App-Instance-Id
 * is added only when it is non-null.
 */
private fun <D : Query.Data> GoldstarApi.buildQueryCall(query: Query<D>): ApolloCall<D> =
    apolloClient.query(query)
        .addHttpHeader("Authorization", "Token token=${preferences.accessToken}")
        .addHttpHeader("user-agent", "Android/${Build.VERSION.SDK_INT} Goldstar/${appVersion}")
        .addHttpHeader(name = "X-ANDROID-ID", xAndroidId.orEmpty())
        .addHttpHeader("Signed-Global-Referrer-Id", preferences.signedGlobalReferrerId.orEmpty())
        .addHttpHeader("X-App-Revision", "20230802")
        .addHttpHeader("Accept-Language", "en-US")
        .apply {
            preferences.appInstanceId?.let { id ->
                addHttpHeader("App-Instance-Id", id)
            }
        }

/**
 * Uses the same header set as buildQueryCall; editing one builder without the other makes queries
 * and mutations send different headers.
 */
private fun <D : Mutation.Data> GoldstarApi.buildMutationCall(
    mutation: Mutation<D>
): ApolloCall<D> = apolloClient.mutation(mutation)
    .addHttpHeader("Authorization", "Token token=${preferences.accessToken}")
    .addHttpHeader("user-agent", "Android/${Build.VERSION.SDK_INT} Goldstar/${appVersion}")
    .addHttpHeader(name = "X-ANDROID-ID", xAndroidId.orEmpty())
    .addHttpHeader("Signed-Global-Referrer-Id", preferences.signedGlobalReferrerId.orEmpty())
    .addHttpHeader("X-App-Revision", "20230802")
    .addHttpHeader("Accept-Language", "en-US")
    .apply {
        preferences.appInstanceId?.let { id ->
            addHttpHeader("App-Instance-Id", id)
        }
    }

/**
 * Returns normally when the response, the result or the errors list is null or empty; errors ["a",
 * "b"] throw Exception("a\n\nb").
 */
suspend fun GoldstarApi.clearRecentSearches(): Unit = runWithContext {
    ClearSearchHistoryMutation().asMutationCall().awaitGraphQL()?.clearSearchHistory?.errors?.also {
        if (it.isNotEmpty())
            throw Exception(it.joinToString("\n\n"))
    }
}

/**
 * Null nodes and null perks are dropped, and a missing perk value or priority rank becomes 0. Any
 * null along the response path gives an empty list.
 */
suspend fun GoldstarApi.getAvailablePremiumProducts(): List<PremiumProduct> = runWithContext {
    AvailablePremiumProductsQuery()
        .asQueryCall()
        .awaitGraphQL()
        ?.premium
        ?.products
        ?.nodes
        ?.filterNotNull()
        ?.map {
            PremiumProduct(
                name = it.name,
                price = it.price.toFloat(),
                perks = it.perks.nodes?.filterNotNull()?.map { perk -> PremiumPerk(perk.name, perk.value ?: 0) }.orEmpty(),
                priorityRank = it.priorityRank ?: 0,
                billingCycle = it.billingCycle,
                chargifyProductHandle = it.chargifyProductHandle,
            )
        } ?: listOf()
}

/**
 * A null nextCursor becomes an absent Optional, so the request carries no cursor. The arguments
 * are positional and must stay in the generated constructor's order; the last one is always false.
 */
suspend fun GoldstarApi.getDiscoverySectionData(
    territoryId: String,
    perPage: Int,
    listing: Int,
    full: Boolean,
    nextCursor: String?
): DiscoveryFeedSectionContentQuery.Section? = runWithContext {
    DiscoveryFeedSectionContentQuery(
        territoryId,
        Optional.presentIfNotNull(nextCursor),
        perPage,
        listing,
        full,
        false
    ).asQueryCall().awaitGraphQL()?.me?.discoveryFeed?.section
}

/**
 * Gives null, not an empty list, when the path is missing. The territory id is an Int here but a
 * String in getDiscoverySectionData.
 */
suspend fun GoldstarApi.getDiscoverySectionNames(territoryId: Int): List<SuggestedSectionNamesQuery.SuggestedSection>? =
    runWithContext {
        SuggestedSectionNamesQuery(territoryId)
            .asQueryCall().awaitGraphQL()?.me?.discoveryFeed?.suggestedSections
    }

/**
 * Promo cards for the home screen, from the promo-card GraphQL server; null territory slugs are
 * dropped.
 */
suspend fun GoldstarApi.getHomePromoCards(territories: List<String?>, startDate: Date, endDate: Date): List<PromoCard> = runWithContext {
    // A new formatter is made on each call, and both dates are formatted with it.
    val format = DateUtil.instance.isoDateTimeFormat()
    // The query goes straight to apolloClient2, so none of the headers from buildQueryCall are
    // sent. Items without the promotion fragment are skipped, and each card is built with baseUrl.
    apolloClient2.query(HomePromoCardsQuery(territories.filterNotNull(), format.format(startDate), format.format(endDate)))
        .awaitGraphQL()?.promoCardCollection?.items
        ?.mapNotNull { it?.fragments?.contentfulPromotion?.let { promotion -> PromoCard(promotion, baseUrl) } }
        ?: emptyList()
}

/**
 * Promo cards shown among the listings, from the promo-card GraphQL server.
 */
suspend fun GoldstarApi.getCategoryPromoCards(territories: List<String?>, startDate: Date, endDate: Date): List<PromoCard> = runWithContext {
    val format = DateUtil.instance.isoDateTimeFormat()
    // Same steps as getHomePromoCards, using the category query.
    apolloClient2.query(CategoryPromoCardsQuery(territories.filterNotNull(), format.format(startDate), format.format(endDate)))
        .awaitGraphQL()?.promoCardCollection?.items
        ?.mapNotNull { it?.fragments?.contentfulPromotion?.let { promotion -> PromoCard(promotion, baseUrl) } }
        ?: emptyList()
}

/**
 * page is always present because it is non-null. A null query, filters or sortMethod becomes
 * absent, so the server default applies. With the defaults, page 2 asks for items 13 to 24.
 */
suspend fun GoldstarApi.getListingsQL(
    page: Int,
    perPage: Int = 12,
    query: String? = null,
    filters: Filters? = null,
    sortMethod: SortMethod? = null,
    withAggregates: Boolean = false
): ListingResult? = runWithContext {
    ListingsSearchQuery(
        query = Optional.presentIfNotNull(query),
        filters = Optional.presentIfNotNull(filters),
        page = Optional.presentIfNotNull(page),
        perPage = Optional.presentIfNotNull(perPage),
        sortBy = Optional.presentIfNotNull(sortMethod),
        withAggregates = withAggregates,
        listing = true,
        full = true,
    ).asQueryCall().awaitGraphQL()?.listingsSearch?.fragments?.listingResult
}

/**
 * Gives null when the response has no data.
 */
suspend fun GoldstarApi.getListingsSortMethods(): List<ListingsSortMethodsQuery.ListingSortMethod>? = runWithContext {
    ListingsSortMethodsQuery().asQueryCall().awaitGraphQL()?.listingSortMethods
}

suspend fun GoldstarApi.getMapListingsQL(
    query: String?,
    filters: Filters?,
): ListingResult? = runWithContext {
    // Map search requests a single page of up to 250 results with the venue coordinates that the
    // markers need; sortMethod is passed as null, so it is always omitted.
    ListingsSearchQuery(
        query = Optional.presentIfNotNull(query),
        filters = Optional.presentIfNotNull(filters),
        page = Optional.presentIfNotNull(1),
        perPage = Optional.presentIfNotNull(250),
        sortBy = Optional.presentIfNotNull(null),
        withAggregates = false,
        listing = true,
        full = true,
    ).asQueryCall().awaitGraphQL()?.listingsSearch?.fragments?.listingResult
}

/**
 * Both ids go to the query positionally; each result becomes an Event through its otherListing
 * fragment, and a missing path gives an empty list.
 */
suspend fun GoldstarApi.getOtherEventsAtVenue(eventExcludeId: Int, venueId: Int): List<Event> = runWithContext {
    OtherListingsAtVenueQuery(eventExcludeId, venueId).asQueryCall().awaitGraphQL()?.listingsSearch?.results?.map {
        Event(it.fragments.otherListing)
    } ?: emptyList()
}

/**
 * Same mapping as getOtherEventsAtVenue, keyed by artist instead of venue.
 */
suspend fun GoldstarApi.getOtherEventsFromArtist(eventExcludeId: Int, artistId: Int): List<Event> = runWithContext {
    OtherListingsForArtistQuery(eventExcludeId, artistId).asQueryCall().awaitGraphQL()?.listingsSearch?.results?.map {
        Event(it.fragments.otherListing)
    } ?: emptyList()
}

/**
 * Sends only the query and filters, with nulls left absent, and returns the raw listingsSearch
 * node.
 */
suspend fun GoldstarApi.getPossibleListingsFilters(
    query: String?,
    filters: Filters?
): ListingsFiltersQuery.ListingsSearch? = runWithContext {
    ListingsFiltersQuery(
        query = Optional.presentIfNotNull(query),
        filters = Optional.presentIfNotNull(filters)
    ).asQueryCall().awaitGraphQL()?.listingsSearch
}

/**
 * Null entries are dropped; a missing path gives null, not an empty list.
 */
suspend fun GoldstarApi.getRecentSearches(): List<RecentSearches.Result>? = runWithContext {
    RecentSearchesQuery()
        .asQueryCall()
        .awaitGraphQL()
        ?.me
        ?.searchQueries
        ?.fragments
        ?.recentSearches
        ?.results
        ?.filterNotNull()
}

/**
 * The Rush is built from the fragment together with the eventId that was asked for.
 */
suspend fun GoldstarApi.getRushForEvent(eventId: Int): Rush? = runWithContext {
    EventRushQuery(eventId)
        .asQueryCall()
        .awaitGraphQL()
        ?.event
        ?.rush
        ?.fragments
        ?.rushResult
        ?.run {
            Rush(this, eventId)
        }
}

/**
 * The term is always present because it is non-null, and at most 3 suggestions are requested. The
 * whole Data is returned, so callers pick the fields they need.
 */
suspend fun GoldstarApi.getSearchSuggestions(
    term: String,
    territoryId: Int
): AutoSuggestQuery.Data? = runWithContext {
    AutoSuggestQuery(
        term = Optional.presentIfNotNull(term),
        territoryId = territoryId,
        first = Optional.presentIfNotNull(3),
        listing = false,
        full = false
    ).asQueryCall()
        .awaitGraphQL()
}

/**
 * Only the first result's venue is used; empty results or a missing fragment give null.
 */
suspend fun GoldstarApi.getVenueQL(id: Int): Venue? = runWithContext {
    VenueQuery(id).asQueryCall()
        .awaitGraphQL()
        ?.listingsSearch
        ?.results?.firstOrNull()?.venue?.fragments?.venueResult?.run {
            Venue(this)
        }
}

suspend fun GoldstarApi.setPurchaseAttended(purchaseId: Int, attended: Boolean): UpdatePurchaseAttendanceMutation.Data? = runWithContext {
    // Runs before the mutation, so if checkHalLinks throws, the mutation is never sent.
    checkHalLinks()
    UpdatePurchaseAttendanceMutation(
        purchaseId = purchaseId,
        attended = attended
    )
        .asMutationCall()
        .awaitGraphQL()
        .also {
            // A non-empty errors list throws; otherwise the Data is returned as is, and it may be
            // null.
            it?.updatePurchaseAttendance?.errors?.apply {
                if (isNotEmpty()) throw Exception(joinToString("\n\n"))
            }
        }
}

/**
 * The errors are checked before the rush is read, so a response with both errors and a rush throws
 * instead of returning the rush.
 */
suspend fun GoldstarApi.subscribeToRushEvent(eventId: Int): Rush? = runWithContext {
    SubscribeRushEventMutation(FindEventInput(Optional.presentIfNotNull(eventId)))
        .asMutationCall()
        .awaitGraphQL()
        ?.subscribeRushEvent
        ?.also {
            it.errors?.apply {
                if (isNotEmpty()) throw Exception(joinToString("\n\n"))
            }
        }
        ?.rush
        ?.fragments
        ?.rushResult
        ?.run {
            Rush(this, eventId)
        }
}

suspend fun GoldstarApi.unlockRushForEvent(
    eventId: Int
): Rush? = runWithContext {
    // The eventId is always wrapped as present in FindEventInput. Errors are checked and the Rush
    // is built the same way as in subscribeToRushEvent.
    UnlockRushEventMutation(FindEventInput(Optional.presentIfNotNull(eventId)))
        .asMutationCall()
        .awaitGraphQL()
        ?.unlockRushEvent
        ?.also {
            it.errors?.apply {
                if (isNotEmpty()) throw Exception(joinToString("\n\n"))
            }
        }
        ?.rush
        ?.fragments
        ?.rushResult
        ?.run {
            Rush(this, eventId)
        }
}

suspend fun GoldstarApi.unsubscribeToRushEvent(
    eventId: Int
): Rush? = runWithContext {
    // Follows the same flow as unlockRushForEvent; a missing rush fragment gives null, not an
    // error.
    UnsubscribeRushEventMutation(FindEventInput(Optional.presentIfNotNull(eventId)))
        .asMutationCall()
        .awaitGraphQL()
        ?.unsubscribeRushEvent
        ?.also {
            it.errors?.apply {
                if (isNotEmpty()) throw Exception(joinToString("\n\n"))
            }
        }
        ?.rush
        ?.fragments
        ?.rushResult
        ?.run {
            Rush(this, eventId)
        }
}
