package com.garlenex.api

import android.annotation.SuppressLint
import com.apollographql.apollo3.ApolloClient
import com.garlenex.model.helper.JsonHelper
import com.garlenex.model.rest.bean.Attendance
import com.garlenex.model.rest.bean.CreditCard
import com.garlenex.model.rest.bean.Star
import com.garlenex.model.rest.bean.User
import com.garlenex.model.rest.request.AppReviewRequest
import com.garlenex.util.runWithContext
import java.util.Locale
import okhttp3.FormBody
import okhttp3.MediaType
import okhttp3.RequestBody

open class GoldstarApi(
        val preferences: ApiPreferences,
        val httpClient: HttpClient,
        private val mediaType: MediaType?,
        val baseUrl: String?,
        @SuppressLint("HardwareIds") open val deviceId: String,
        private var apolloClient: ApolloClient,
        private val defaultApolloClient: ApolloClient,
) {
    /**
     * Returns the parsed user together with the "session_id=..." cookie value, or an empty string
     * when no matching Set-Cookie header is present.
     */
    suspend fun getAccount(): Pair<User?, String> = runWithContext {
        checkHalLinks()
        ensureUserValid()
        val request = buildGetRequest(halLinks?.accountLink)
        val response = httpClient.executeWithResponse(request) { }
        // Keeps only the "session_id=..." part of the matching Set-Cookie header
        Pair(JsonHelper.fromString(response.body, User::class.java),
                response.getHeaders("Set-Cookie")?.firstOrNull { it.contains("session_id") }?.split(";")?.firstOrNull() ?: ""
        )
    }
    suspend fun getAttendance(url: String?): Attendance? = runWithContext {
        checkHalLinks()
        val request = buildGetRequest(url)
        JsonHelper.fromString(httpClient.execute(request), Attendance::class.java)
    }

    /**
     * No HAL or user checks are made, so the caller supplies a complete URL.
     */
    suspend fun postCall(url: String?): String? = runWithContext {
        httpClient.execute(buildPostRequest(url, null))
    }

    suspend fun deleteCall(url: String?): String? = runWithContext {
        httpClient.execute(buildDeleteRequest(url))
    }

    suspend fun deleteStar(star: Star?): String? = runWithContext {
        // A null star returns null and sends no request.
        if (star == null) {
            null
        } else {
            // This method does not call checkHalLinks, so the star URL is built from whatever
            // halLinks holds at this point.
            deleteCall(halLinks?.starsLink + "/" + star.eventId)
        }
    }

    suspend fun deleteUser(id: Int): User? = runWithContext {
        checkHalLinks()
        ensureUserValid()
        val request = buildDeleteRequest(halLinks?.followsLink + "/" + id)
        JsonHelper.fromString(httpClient.execute(request), User::class.java)
    }

    suspend fun deleteCreditCard(id: Int): String? = runWithContext {
        checkHalLinks()
        ensureUserValid()
        httpClient.execute(buildDeleteRequest(halLinks?.creditCardsLink + "/" + id))
    }

    suspend fun deleteHold(id: Int): String? = runWithContext {
        checkHalLinks()
        ensureUserValid()
        httpClient.execute(buildDeleteRequest(halLinks?.holdsLink + "/" + id))
    }

    suspend fun confirmEmailChange(token: String) = runWithContext {
        ensureUserValid()
        // The URL comes from preferences.baseUrl rather than a HAL link, which is why halLinks are
        // not checked here.
        val url = "${preferences.baseUrl}/account/user_email_change/$token"
        val request = buildGetRequest(url)
        httpClient.execute(request)
    }

    suspend fun postBraintreeCreditCard(nonce: String,
                                        firstName: String,
                                        lastName: String,
                                        isDefault: Boolean): CreditCard? = runWithContext {
        checkHalLinks()
        ensureUserValid()
        val builder: FormBody.Builder = FormBody.Builder()
                .add("credit_card[nonce]", nonce)
                .add("credit_card[first_name]", firstName)
                .add("credit_card[last_name]", lastName)
                .add("credit_card[default]", isDefault.toString())
        val request = buildFormRequest(halLinks?.creditCardsLink, builder)
        JsonHelper.fromString(httpClient.execute(request), CreditCard::class.java)
    }

    suspend fun postAppReviewPerformed(result: AppReviewRequest.Result?): String? = runWithContext {
        checkHalLinks()
        // Locale.US keeps the lowercasing independent of the device locale. A null result is sent
        // as an empty string.
        val resultString = result?.name?.lowercase(Locale.US) ?: ""
        val json = JsonHelper.toJson(AppReviewRequest(resultString))
        val request = buildPostRequest(halLinks?.appReviewRequestsLink, json)
        httpClient.execute(request)
    }

    /**
     * Only checks that a token is stored, not that it is still valid.
     */
    fun hasAccessToken(): Boolean = preferences.accessToken != null

    /**
     * Every builder passes a non-null path through rewriteBaseUrl before adding the default
     * headers. A null path stays null.
     */
    fun buildBodyRequest(path: String?, body: RequestBody?): ApiRequest {
        val request = ApiRequest(path?.let { rewriteBaseUrl(it) })
        return addDefaultHeaders(request.postBody(body))
    }

    fun buildPostRequest(path: String?, body: String?): ApiRequest {
        val request: ApiRequest = ApiRequest(path?.let { rewriteBaseUrl(it) })
        return addDefaultHeaders(request.post(body))
    }

    fun buildGetRequest(path: String?): ApiRequest {
        val request: ApiRequest = ApiRequest(path?.let { rewriteBaseUrl(it) })
        return addDefaultHeaders(request)
    }

    fun buildFormRequest(path: String?, formBuilder: FormBody.Builder?): ApiRequest {
        val request: ApiRequest = ApiRequest(path?.let { rewriteBaseUrl(it) })
        return addDefaultHeaders(request.postForm(formBuilder))
    }

    fun buildDeleteRequest(path: String?): ApiRequest {
        val request: ApiRequest = ApiRequest(path?.let { rewriteBaseUrl(it) })
        return addDefaultHeaders(request.delete())
    }

}
