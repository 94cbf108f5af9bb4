package com.garlenex.api

import okhttp3.Response

/**
 * A finished REST response: status, headers and the body read as text (the OkHttp response is
 * closed once the body is read).
 */
class ApiResponse(response: Response) {
    val code: Int = response.code
    val isSuccessful: Boolean = response.isSuccessful
    private val headers = response.headers
    val body: String? = response.use { it.body?.string() }

    fun getHeader(name: String): String? = headers[name]

    /** Null when the response has no header of that name. */
    fun getHeaders(name: String): List<String>? = headers.values(name).takeIf { it.isNotEmpty() }
}
