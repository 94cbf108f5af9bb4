package com.garlenex.api

import okhttp3.CacheControl
import okhttp3.FormBody
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * One REST request as the API classes build it: the URL, then headers, query parameters and the
 * method with its body, turned into an OkHttp request by [build].
 */
class ApiRequest(private val url: String?) {

    enum class Method { GET, POST, PUT, DELETE }

    var method = Method.GET
        private set

    private var body: RequestBody? = null
    private val headers = mutableListOf<Pair<String, String>>()
    private val queryParameters = mutableListOf<Pair<String, String>>()
    private var cacheControl: CacheControl? = null

    /** A header with a null value is left out. */
    fun addHeader(name: String, value: String?): ApiRequest = apply {
        value?.let { headers.add(name to it) }
    }

    fun addQueryParameter(name: String, value: String): ApiRequest = apply {
        queryParameters.add(name to value)
    }

    fun addQueryParameters(parameters: Map<String, String>): ApiRequest = addQueryParameters(parameters.toList())

    fun addQueryParameters(parameters: List<Pair<String, String>>): ApiRequest = apply {
        queryParameters.addAll(parameters)
    }

    /** Skips the HTTP cache. */
    fun forceNetwork(): ApiRequest = apply {
        cacheControl = CacheControl.FORCE_NETWORK
    }

    /** POST with a JSON body; a null body posts an empty one. */
    fun post(json: String?): ApiRequest = postBody((json ?: "").toRequestBody(jsonType))

    fun postEmpty(): ApiRequest = post(null)

    fun postForm(builder: FormBody.Builder?): ApiRequest = postBody((builder ?: FormBody.Builder()).build())

    fun postBody(requestBody: RequestBody?): ApiRequest = apply {
        method = Method.POST
        body = requestBody ?: "".toRequestBody(null)
    }

    /** PUT with a form body. */
    fun setFormBody(builder: FormBody.Builder?): ApiRequest = apply {
        method = Method.PUT
        body = (builder ?: FormBody.Builder()).build()
    }

    fun delete(): ApiRequest = apply {
        method = Method.DELETE
        body = null
    }

    fun build(): Request {
        val httpUrl = requireNotNull(url) { "No URL for the request" }.toHttpUrl().newBuilder().apply {
            queryParameters.forEach { (name, value) -> addQueryParameter(name, value) }
        }.build()
        return Request.Builder().url(httpUrl).apply {
            headers.forEach { (name, value) -> addHeader(name, value) }
            cacheControl?.let { cacheControl(it) }
            method(method.name, body)
        }.build()
    }

    private companion object {
        val jsonType = "application/json; charset=utf-8".toMediaType()
    }
}
