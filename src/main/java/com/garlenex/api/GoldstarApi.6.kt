package com.garlenex.api

import android.annotation.SuppressLint
import com.apollographql.apollo3.ApolloClient
import com.garlenex.model.helper.JsonHelper
import com.garlenex.model.rest.Starrable
import com.garlenex.model.rest.bean.HalLinks
import com.garlenex.model.rest.bean.MailingList
import com.garlenex.model.rest.bean.Show
import com.garlenex.model.rest.bean.User
import com.garlenex.model.rest.bean.Venue
import com.garlenex.model.rest.response.ReviewsResponse
import com.garlenex.model.rest.response.StarsResponse
import com.garlenex.util.withBackgroundContext
import okhttp3.FormBody
import okhttp3.MediaType

/**
 * The lateinit fields must be assigned before any request method runs; reading them earlier throws
 * UninitializedPropertyAccessException.
 */
open class GoldstarApi {

    private var baseUrl: String? = null
    private var mediaType: MediaType? = null
    @SuppressLint("HardwareIds")
    private lateinit var deviceId: String
    private lateinit var preferences: ApiPreferences
    private lateinit var httpClient: HttpClient
    lateinit var apolloClient: ApolloClient
    var halLinks: HalLinks? = null

    suspend fun putNotificationRegistration(registrationId: String?, lifecycle: Boolean, promotional: Boolean): String {
        return withBackgroundContext {
            checkHalLinks()
            ensureUserValid()
            // Booleans are sent as "true" or "false".
            val builder = FormBody.Builder()
                .add("lifecycle_preference", lifecycle.toString())
                .add("promotional_preference", promotional.toString())
            httpClient.execute(createFormRequest("${halLinks?.notificationRegistrationsLink}/$registrationId", builder))
        }
    }

    suspend fun getReviews(path: String?): ReviewsResponse {
        return withBackgroundContext {
            checkHalLinks()
            val request = buildGetRequest(path)
            JsonHelper.fromString(httpClient.execute(request), ReviewsResponse::class.java)
        }
    }

    suspend fun putResetPassword(url: String?, password: String?): String {
        return withBackgroundContext {
            checkHalLinks()
            // The same value is sent as password and confirmation, so the two always match.
            val builder = FormBody.Builder()
                .add("user[password]", password.toString())
                .add("user[password_confirmation]", password.toString())
            httpClient.execute(createFormRequest(url, builder))
        }
    }

    suspend fun getShow(path: String?): Show {
        return withBackgroundContext {
            checkHalLinks()
            JsonHelper.fromString(httpClient.execute(buildGetRequest(path)), Show::class.java)
        }
    }

    suspend fun putUpdateMailingSubscriptions(user: User?, mailingLists: List<MailingList>): String {
        return withBackgroundContext {
            checkHalLinks()
            ensureUserValid()
            val builder = FormBody.Builder()
            // Each list adds an id and an is_subscribed field under the repeated mailing_lists[]
            // key, in that order, so the pairs line up. An empty list sends an empty form.
            for (mailingList in mailingLists) {
                builder.add("mailing_lists[][id]", mailingList.id.toString())
                builder.add("mailing_lists[][is_subscribed]", if (mailingList.isSubscribed) "1" else "0")
            }
            httpClient.execute(createFormRequest(user?.mailingListSubscriptionsLink, builder))
        }
    }

    suspend fun getStars(starrableType: String?, path: String?): StarsResponse {
        return withBackgroundContext {
            checkHalLinks()
            ensureUserValid()
            // An explicit path, such as a paging link, takes precedence over the root stars link.
            val request = buildGetRequest(path ?: halLinks?.starsLink)
            // With no type given, stars of every type are requested.
            starrableType?.let {
                request.addQueryParameter("starrable_types[]", it)
            }
            JsonHelper.fromString(httpClient.execute(request), StarsResponse::class.java)
        }
    }

    suspend fun refreshLinks(): HalLinks? {
        return withBackgroundContext {
            // Captured before the links are replaced, so a change of API root can be detected
            // after the refresh.
            val currentSelfLink = halLinks?.selfLink
            val response = httpClient.execute(buildGetRequest("${preferences.baseUrl}/suppliers/links"))
            // A response that parses to null keeps the previous links rather than clearing them.
            halLinks = JsonHelper.fromString(response, HalLinks::class.java) ?: halLinks
            // A new API root needs a new GraphQL client
            if (currentSelfLink != halLinks?.selfLink) {
                apolloClient = createApolloClient("${halLinks?.selfLink}graphql")
            }
            halLinks
        }
    }

    suspend fun getStarsCreatedFor(starrables: List<Starrable>): StarsResponse {
        return withBackgroundContext {
            checkHalLinks()
            ensureUserValid()
            val request = buildGetRequest(halLinks?.starsCreatedForLink)
            starrables.forEach { starrable ->
                starrable.queryKey?.let {
                    request.addQueryParameter(it, starrable.starId().toString())
                }
            }
            JsonHelper.fromString(httpClient.execute(request), StarsResponse::class.java)
        }
    }

    suspend fun getStarsCreatedForVenue(venue: Venue): StarsResponse {
        return withBackgroundContext {
            checkHalLinks()
            ensureUserValid()
            val request = buildGetRequest(halLinks?.starsCreatedForLink)
            request.addQueryParameter("venues[]", venue.id.toString())
            JsonHelper.fromString(httpClient.execute(request), StarsResponse::class.java)
        }
    }

}
