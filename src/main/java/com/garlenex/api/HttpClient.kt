package com.garlenex.api

import com.garlenex.util.AlertUtil
import com.garlenex.util.isNotNullOrBlank
import com.google.firebase.perf.network.FirebasePerfOkHttpClient
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

open class HttpClient protected constructor(val client: OkHttpClient, private val prefs: ApiPreferences) {
    companion object {

        private var instance: HttpClient? = null

        /**
         * Only the first call creates the instance; later calls return it and ignore their client
         * and prefs arguments.
         */
        fun getOrCreate(client: OkHttpClient, prefs: ApiPreferences): HttpClient =
        instance ?: run {
            instance = HttpClient(client, prefs)
            instance!!
        }

    }


     var loggingLevel = HttpLoggingInterceptor.Level.NONE
        set(value) {
            field = value
            prefs.setNetworkLogLevel(value.ordinal)
        }

    /**
     * A non-blank body is used as the message as-is. Otherwise the text comes from the status
     * code, so 418 gives "Error 418. Try again later."
     */
    private fun errorMessage(response: ApiResponse): String = response.body?.takeIf { it.isNotNullOrBlank() }
        ?: when (response.code) {
            400 -> "Error 400: Bad request"
            401 -> "Error 401: Unauthorized"
            403 -> "Error 403: Forbidden"
            404 -> "Error 404: Not found"
            405 -> "Error 405: Method not allowed"
            406 -> "Error 406: Unacceptable"
            408 -> "Error 408: Request timed out"
            429 -> "Error 429: Too many requests. Try again later."
            500 -> "Error 500: Internal server error. Try again later."
            502 -> "Error 502: Bad gateway. Try again later."
            503 -> "Error 503: Service unavailable. Try again later."
            504 -> "Error 504: Gateway timeout. Try again later."
            599 -> "Error 599: Network connect timeout error. Try again later."
            else -> "Error ${response.code}. Try again later."
        }

    open fun execute(req: ApiRequest, produceError: ((ApiResponse, String) -> Exception?)? = null): String? = executeWithResponse(req, produceError).body

    /**
     * A failed response always throws: the produceError result if given, else an Exception whose
     * message is the error text (the body, or the status's text) and whose localized message is
     * the server's readable message in it.
     * The referrer header is saved only on success.
     */
    open fun executeWithResponse(req: ApiRequest, produceError: ((ApiResponse, String) -> Exception?)? = null): ApiResponse {
        val call = when (req.method) {
            ApiRequest.Method.POST -> client.newCall(req.build())
            ApiRequest.Method.PUT -> client.newCall(req.build())
            ApiRequest.Method.DELETE -> client.newCall(req.build())
            ApiRequest.Method.GET -> client.newCall(req.build())
        }
        // The call blocks until the response arrives and is routed through Firebase Performance so
        // it gets traced.
        return ApiResponse(FirebasePerfOkHttpClient.execute(call)).let { response ->
            if (response.isSuccessful) {
                // Persist the referrer id the server sends back, if any
                response.getHeader("Signed-Global-Referrer-Id")?.let { id ->
                    prefs.signedGlobalReferrerId = id
                }
                response
            } else
                throw (produceError?.invoke(response, errorMessage(response)) ?: object : Exception(errorMessage(response)) {
                    // the message keeps the body for AlertUtil; the localized one is its readable text
                    override fun getLocalizedMessage() = AlertUtil.toAlertError(this)?.message ?: message
                })
        }
    }
}
