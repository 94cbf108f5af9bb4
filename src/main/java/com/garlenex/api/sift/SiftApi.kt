/*
 * Sends account-creation, login and page-view events as JSON POSTs to one events endpoint, each
 * built from a request class plus an API key read from string resources. Every call runs inside
 * runWithContext and returns whatever HttpClient.execute yields. One shared instance is handed out
 * through obtain.
 */
package com.garlenex.api.sift

import android.content.Context
import com.garlenex.api.ApiRequest
import com.garlenex.api.HttpClient
import com.garlenex.R
import com.garlenex.model.helper.JsonHelper
import com.garlenex.util.runWithContext
import org.json.JSONObject

class SiftApi private constructor (context: Context, val httpClient: HttpClient) {
    private val apiKey: String = context.getString(R.string.sift_rest_api_key)
    private val endpoint: String = "https://api.siftscience.com/v205/events"

    suspend fun postCreateAccount(userId: String, userEmail: String?, postalCode: String?): String? = runWithContext {
        val data = CreateAccountRequest(
            apiKey = apiKey,
            userId = userId,
            userEmail = userEmail,
            postalCode = postalCode
        )

        val request = ApiRequest(endpoint)
            .post(JsonHelper.toJson(data))
        return@runWithContext httpClient.execute(request)
    }

    suspend fun postLogin(userId: String): String? = runWithContext {
        val data = LoginRequest(
            apiKey = apiKey,
            userId = userId
        )

        val request = ApiRequest(endpoint)
            .post(JsonHelper.toJson(data))

        return@runWithContext httpClient.execute(request)
    }

    suspend fun postPageView(userId: String, viewName: String, properties: Map<String, String>?): String? = runWithContext {
        val data = PageViewRequest(
            userId = userId,
            apiKey = apiKey,
            viewName = viewName
        )

        // Round-trips through JSONObject so extra properties join the top level. A property whose
        // key matches an existing field, such as view_name, replaces that field's value.
        val json = JSONObject(JsonHelper.toJson(data))
        properties?.entries?.forEach {
            json.put(it.key, it.value)
        }

        val request = ApiRequest(endpoint)
            .post(json.toString())

        return@runWithContext httpClient.execute(request)
    }

    companion object {
        private lateinit var instance: SiftApi

        fun obtain(context: Context, client: HttpClient): SiftApi {
            // Only the first call's context and client are used; later arguments are ignored.
            if (!::instance.isInitialized) {
                instance = SiftApi(context.applicationContext, client)
            }
            return instance
        }
    }
}
