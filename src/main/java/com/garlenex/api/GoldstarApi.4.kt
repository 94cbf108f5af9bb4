package com.garlenex.api

import android.annotation.SuppressLint
import com.apollographql.apollo3.ApolloClient
import com.garlenex.model.exception.NoNotificationPreferencesException
import com.garlenex.model.helper.JsonHelper
import com.garlenex.model.rest.Starrable
import com.garlenex.model.rest.bean.Gift
import com.garlenex.model.rest.bean.Star
import com.garlenex.model.rest.bean.User
import com.garlenex.model.rest.request.EmailSignupRequest
import com.garlenex.model.rest.response.FeedResponse
import com.garlenex.model.rest.response.ListingsResponse
import com.garlenex.model.rest.response.NotificationRegistrationResponse
import com.garlenex.model.rest.response.PurchasesResponse
import com.garlenex.model.rest.response.UsersResponse
import com.garlenex.util.runInScope
import okhttp3.FormBody
import okhttp3.MediaType

open class GoldstarApi {

    val httpClient: HttpClient
    val preferences: ApiPreferences
    private val mediaType: MediaType?
    @SuppressLint("HardwareIds")
    private val deviceId: String?
    private var apolloClient: ApolloClient
    private val baseUrl: String?

    suspend fun getMoreFeedArticles(path: String?): FeedResponse? {
        return runInScope {
            // checkHalLinks() runs before any halLinks link is read.
            checkHalLinks()
            ensureUserValid()

            // path is joined straight onto preferences.baseUrl with no separator added, so it must
            // carry its own leading slash.
            val json = httpClient.execute(buildGetRequest(preferences.baseUrl + path))
            JsonHelper.fromString(json, FeedResponse::class.java)
        }
    }

    suspend fun postResendGift(gift: Gift?): String? {
        return runInScope {
            checkHalLinks()

            val body = FormBody.Builder()
                .add("gift[email]", gift?.email.toString())
                .build()

            httpClient.execute(buildBodyRequest(gift?.resendEmailLink, body))
        }
    }

    suspend fun getNewFollow(): UsersResponse? {
        return runInScope {
            checkHalLinks()
            ensureUserValid()

            val json = httpClient.execute(buildGetRequest(halLinks?.newFollowLink))
            JsonHelper.fromString(json, UsersResponse::class.java)
        }
    }

    suspend fun postReview(rating: Float, review: String?, url: String?): String? {
        return runInScope {
            checkHalLinks()
            ensureUserValid()

            val body = FormBody.Builder()
                .add("attendance[rating]", rating.toInt().toString())
                .add("attendance[review]", review ?: "")
                // asks the server to treat this POST as a PUT
                .add("_method", "put")

            httpClient.execute(buildFormRequest(url, body))
        }
    }

    suspend fun getNextListings(path: String?, territoryId: Int): ListingsResponse? {
        return runInScope {
            checkHalLinks()

            // Each page is fetched with forceNetwork(), and territory_id is added as a query
            // parameter on top of whatever path already holds.
            val request = buildGetRequest(path)
                .forceNetwork()
                .addQueryParameter("territory_id", territoryId.toString())
            val json = httpClient.execute(request)
            JsonHelper.fromString(json, ListingsResponse::class.java)
        }
    }

    suspend fun postSignup(email: String?, password: String?, name: String?): String? {
        return runInScope {
            // Unlike the account calls, signup skips ensureUserValid().
            checkHalLinks()

            val request = EmailSignupRequest(
                email,
                password,
                name
            )

            httpClient.execute(buildPostRequest(halLinks?.signupLink, JsonHelper.toJson(request)))
        }
    }

    @Throws(NoNotificationPreferencesException::class)
    suspend fun getNotificationRegistrations(id: String?): NotificationRegistrationResponse? {
        return runInScope {
            checkHalLinks()
            ensureUserValid()

            val json = httpClient.executeWithErrorHandler(buildGetRequest(halLinks?.notificationRegistrationsLink + "/" + id)) {
                throw NoNotificationPreferencesException()
            }
            JsonHelper.fromString(json, NotificationRegistrationResponse::class.java)
        }
    }

    suspend fun postStar(starrable: Starrable): Star? {
        return runInScope {
            checkHalLinks()
            ensureUserValid()

            val body = FormBody.Builder()
                .add("starrable_id", starrable.starId().toString())
                .add("starrable_type", starrable.starType())

            val json = httpClient.execute(buildFormRequest(halLinks?.starsLink, body))
            JsonHelper.fromString(json, Star::class.java)
        }
    }

    suspend fun getPastPurchases(path: String?): PurchasesResponse? {
        return runInScope {
            checkHalLinks()
            ensureUserValid()

            // A non-null path, such as a later page, wins; null falls back to the first page from
            // halLinks.
            val json = httpClient.execute(buildGetRequest(path ?: halLinks?.pastPurchasesLink))
            JsonHelper.fromString(json, PurchasesResponse::class.java)
        }
    }

    suspend fun postUserBlocked(id: String?): User? {
        return runInScope {
            checkHalLinks()
            ensureUserValid()

            val url = id
            // id is used as the full request URL, and the POST body is an empty string.
            val json = httpClient.execute(buildPostRequest(url, ""))
            JsonHelper.fromString(json, User::class.java)
        }
    }
}
