package com.garlenex.api

import android.annotation.SuppressLint
import android.content.ContentResolver
import android.net.Uri
import android.webkit.MimeTypeMap
import com.apollographql.apollo3.ApolloClient
import com.garlenex.model.helper.JsonHelper
import com.garlenex.model.rest.bean.User
import com.garlenex.model.rest.response.InventoriesResponse
import com.garlenex.model.rest.response.ListingsResponse
import com.garlenex.model.rest.response.MagicLinkCreationWithHoldResponse
import com.garlenex.model.rest.response.MailingSubscriptionResponse
import com.garlenex.util.isNotNullOrBlank
import com.garlenex.util.runWithContext
import com.garlenex.util.substringAfterLastDot
import okhttp3.FormBody
import okhttp3.Headers.Companion.headersOf
import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.asRequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import java.io.ByteArrayOutputStream
import java.io.File

open class GoldstarApi protected constructor(
        val httpClient: HttpClient,
        val preferences: ApiPreferences,
        private val mediaType: MediaType?,
        @field:SuppressLint("HardwareIds")
        private val deviceId: String) {
    private var apolloClient = ApolloClient.Builder()
            .build()

    private val apolloClient2 = ApolloClient.Builder()
            .build()

    private val baseUrl: String? = null

    suspend fun postMagicLinkWithHold(email: String?, offerCounts: Map<Int, Int>, purchaseGroup: String?): MagicLinkCreationWithHoldResponse? = runWithContext {
        checkHalLinks()
        val formBuilder = FormBody.Builder()
        // A null email is sent as an empty field rather than left out.
        formBuilder.add("email", email ?: "")

        // Each entry becomes a bracketed key such as offers[12]=3, one field per offer id.
        offerCounts.forEach { (offerId, count) ->
            formBuilder.add("offers[$offerId]", count.toString())
        }

        if (purchaseGroup != null) {
            formBuilder.add("purchase_group_slug", purchaseGroup)
        }

        httpClient.execute(
                buildFormRequest(halLinks?.magicLinksCheckoutsLink, formBuilder)
        ).let { JsonHelper.fromString(it, MagicLinkCreationWithHoldResponse::class.java) }?.apply {
            // The hold link exists only in the app: it is set only when the response parses, from
            // the base URL and the parsed holdId, e.g. base/holds/17.
            this.holdLink = "${preferences.getBaseUrl()}/holds/$holdId"
        }
    }


    suspend fun postNotificationRegistration(territoryId: Int, deviceToken: String?): String = runWithContext {
        checkHalLinks()
        ensureUserValid()

        val formBuilder = FormBody.Builder()
                .add("territory_id", territoryId.toString())
                .add("platform", "android")

        // A null token is still sent, as an empty value.
        formBuilder.add("device_token", deviceToken ?: "")

        httpClient.execute(
                buildFormRequest(
                        halLinks?.notificationRegistrationsLink,
                        formBuilder
                )
        )
    }

    suspend fun getInventories(
            url: String?
    ): InventoriesResponse? = runWithContext {
        checkHalLinks()
        val request = buildGetRequest(url)
        JsonHelper.fromString(httpClient.execute(request), InventoriesResponse::class.java)
    }

    suspend fun postProfilePhoto(contentResolver: ContentResolver, uri: Uri?): String? = runWithContext {
        checkHalLinks()
        ensureUserValid()
        // Returns null only after the HAL links and user checks have run.
        if (uri == null) return@runWithContext null

        val inputStream = contentResolver.openInputStream(uri)
        val bytes = ByteArrayOutputStream().use { buffer ->
            var nRead: Int
            val data = ByteArray(1024)

            // Throws if the resolver gives no stream for this uri.
            nRead = inputStream!!.read(data)
            while (nRead != -1) {
                buffer.write(data, 0, nRead)
                nRead = inputStream.read(data)
            }

            buffer.toByteArray()
        }

        var fileName = uri.lastPathSegment
        // Names without an extension take one from the MIME type, falling back to jpg, so
        // image/png turns "photo" into "photo.png".
        val extension = fileName.substringAfterLastDot()
        if (extension.isNullOrBlank()) {
            val mimeType = MimeTypeMap.getSingleton().getExtensionFromMimeType(contentResolver.getType(uri))
                    ?: "jpg"
            val mimeTypeExtension = ".${mimeType}"
            fileName += mimeTypeExtension
        }

        val multipartBody = MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addPart(
                        headersOf("Content-Disposition", "form-data; name=\"image\"; filename=\"$fileName\""),
                        bytes.toRequestBody(mediaType, 0, bytes.size)
                )
                .build()

        httpClient.execute(buildBodyRequest(halLinks?.profilePhotoLink, multipartBody))
    }

    suspend fun getListings(
            url: String?,
            territoryId: Int,
            query: String?,
            fromDate: String?,
            toDate: String?,
            nePoint: Pair<Double, Double>?,
            swPoint: Pair<Double, Double>?,
            extraParameters: ArrayList<Pair<String, String>> = ArrayList(),
            page: Int = 0,
            perPage: Int = 0
    ): ListingsResponse? = runWithContext {
        checkHalLinks()

        // A caller-supplied url, such as a next-page link, takes precedence over the listings
        // link.
        val request = buildGetRequest(url ?: halLinks?.listingsLink)
                .forceNetwork()

        val params = mutableListOf<Pair<String, String>>()
        // Zero means no territory, so the parameter is left out.
        if (territoryId != 0) {
            params.add(
                    Pair("territory_id", territoryId.toString())
            )
        }
        if (query.isNotNullOrBlank()) {
            params.add(Pair("q", query!!))
        }
        // Dates are sent only as a pair; one alone is dropped, and the same holds for the two map
        // corners.
        if (fromDate != null && toDate != null) {
            params.add(Pair("from_date", fromDate))
            params.add(Pair("to_date", toDate))
        }
        if (nePoint != null && swPoint != null) {
            params.add(Pair("ne_point[latitude]", nePoint.first.toString()))
            params.add(Pair("ne_point[longitude]", nePoint.second.toString()))
            params.add(Pair("sw_point[latitude]", swPoint.first.toString()))
            params.add(Pair("sw_point[longitude]", swPoint.second.toString()))
        }

        // Extra parameters go after the built ones and are not checked for duplicate keys.
        params.addAll(extraParameters)
        // page and per_page are sent only together; with the default page 0 neither is added.
        if (page > 0) {
            params.add(Pair("page", page.toString()))

            // if per_page isn't populated yet, see if we need to initialize it
            var calculatedSize = perPage
            if (calculatedSize == 0) {
                // A zero perPage becomes 250 when map bounds are given, otherwise 20.
                calculatedSize = if (nePoint != null && swPoint != null) 250 else 20
            }

            params.add(Pair("per_page", calculatedSize.toString()))
        }

        request.addQueryParameters(params)

        httpClient.execute(request).let {
            JsonHelper.fromString(it, ListingsResponse::class.java)
        }
    }

    suspend fun postProfilePhotoFile(file: File?): String? = runWithContext {
        checkHalLinks()
        ensureUserValid()
        if (file == null) return@runWithContext null

        // Only the last path segment is used as the upload name, e.g. "/a/b/me.jpg" gives
        // "me.jpg".
        val filePath = file.path.split(File.separator)

        val multipartBody = MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addPart(
                        headersOf("Content-Disposition", "form-data; name=\"image\"; filename=\"${filePath.last()}\""),
                        file.asRequestBody(mediaType)
                )
                .build()

        httpClient.execute(buildBodyRequest(halLinks?.profilePhotoLink, multipartBody))
    }

    suspend fun getMailingSubscriptions(
        user: User?
    ): MailingSubscriptionResponse? = runWithContext {
        checkHalLinks()
        ensureUserValid()

        val request = buildGetRequest(user?.mailingListSubscriptionsLink)

        val json = httpClient.execute(request)

        JsonHelper.fromString(
            json,
            MailingSubscriptionResponse::class.java
        )
    }

    suspend fun postPushNotificationTracker(
            json: JSONObject
    ) {
        // Only checks the HAL links; nothing is sent.
        runWithContext {
            checkHalLinks()
        }
    }
}
