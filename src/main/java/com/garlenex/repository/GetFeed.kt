/*
 * Fetches feed pages while keeping a cache in step: a cursor appends the next page's articles to
 * the cached feed, and no cursor replaces the cache, falling back to it on failure.
 */
package com.garlenex.repository

import com.garlenex.model.rest.response.FeedResponse
import com.garlenex.util.addAllIfNotNull
import com.garlenex.util.logError

internal suspend fun getFeed(cursor: String?, repository: Repository): FeedResponse? {
    var response: FeedResponse?
    if (cursor != null) {
        response = repository.goldstarApi.getMoreFeedArticles(cursor)

        val cachedResponse = repository.feedCache.read()
        if (cachedResponse != null) {
            // Merges into the cached copy so the cache holds every loaded page; a null response
            // adds no articles.
            cachedResponse.articles = cachedResponse.articles.toMutableList().apply { addAllIfNotNull(response?.articles) }
            repository.feedCache.write(cachedResponse)
        } else {
            repository.feedCache.write(response)
        }

    } else {
        try {
            response = repository.goldstarApi.getFeed()
            repository.feedCache.write(response)
        } catch (e: Exception) {
            // Cached data is returned with loadMore cleared; with no cache, the original error is
            // rethrown.
            response = repository.feedCache.read()
            if (response != null) {
                response.loadMore = null
                repository.logError("Error getting feed, using cached response", e)

            } else {
                throw e
            }
        }
    }
    return response
}
