package com.garlenex.api

import com.garlenex.model.helper.JsonHelper
import com.garlenex.model.rest.bean.Purchase
import com.garlenex.model.rest.bean.User
import com.garlenex.model.rest.response.PostalCodesResponse
import com.garlenex.model.rest.response.PurchaseGroupsResponse
import com.garlenex.model.rest.response.ReceiptResponse
import com.garlenex.util.runWithContext
import okhttp3.FormBody

class GoldstarApi {

  val preferences: ApiPreferences

  suspend fun getPostalCodes(latitude: Double, longitude: Double): PostalCodesResponse = runWithContext {
    checkHalLinks()

    val request = buildGetRequest(halLinks?.postalCodes)
        .addQueryParameter("lat", latitude.toString())
        .addQueryParameter("long", longitude.toString())

    val body = httpClient.execute(request)

    JsonHelper.fromString(body, PostalCodesResponse::class.java)
  }

  suspend fun getPostalCodes(query: String?): PostalCodesResponse = runWithContext {
    checkHalLinks()

    val request = buildGetRequest(halLinks?.postalCodes)

    // A null query leaves out "q" entirely.
    if (query != null) {
      request.addQueryParameter("q", query)
    }

    val body = httpClient.execute(request)

    JsonHelper.fromString(body, PostalCodesResponse::class.java)
  }

  fun buildPutRequest(path: String?, builder: FormBody.Builder?): ApiRequest {
    // A null path gives a request with a null URL.
    return prepareRequest(ApiRequest(path?.let { buildUrl(it) }).setFormBody(builder))
  }

  //#region Purchases

  suspend fun getPurchaseAndSessionId(path: String?, deviceId: String?): Pair<Purchase?, String> = runWithContext {
    checkHalLinks()

    val request = buildGetRequest(path)
        .addQueryParameter("device_id", deviceId ?: "")
        .addQueryParameter("device_os", "android")

    // Full response rather than body only, because the session id is read from its headers. For
    // "session_id=abc; Path=/" the id is "session_id=abc". With no matching header it is "".
    val response = httpClient.executeForResponse(request)
    val purchase = JsonHelper.fromString(response.body, Purchase::class.java)

    // Session id is the first part of the Set-Cookie header that carries it
    val sessionId = response.getHeaders("Set-Cookie")
        ?.firstOrNull { it.contains("session_id") }
        ?.split(";")
        ?.firstOrNull() ?: ""

    Pair(purchase, sessionId)
  }

  suspend fun getPurchaseGroups(path: String?): PurchaseGroupsResponse = runWithContext {
    checkHalLinks()

    val body = httpClient.execute(buildGetRequest(path))

    JsonHelper.fromString(body, PurchaseGroupsResponse::class.java)
  }

  //#endregion

  //#region Receipts

  suspend fun getReceipts(path: String?): ReceiptResponse = runWithContext {
    checkHalLinks()

    val body = httpClient.execute(buildGetRequest(path))

    JsonHelper.fromString(body, ReceiptResponse::class.java)
  }

  //#endregion

  //#region Accounts

  suspend fun putAccount(
      name: String?,
      postalCode1: String?,
      postalCode2: String?,
      postalCode3: String?,
      email: String?,
      password: String?
  ): User? = runWithContext {
    checkHalLinks()
    ensureUserValid()

    val body = FormBody.Builder().apply {
      name?.let { add("account[name]", it) }
      // Repeating the "[]" key sends the codes as a list; null codes are skipped, so the list
      // holds only the non-null codes, in order.
      postalCode1?.let { add("account[postal_codes][]", it) }
      postalCode2?.let { add("account[postal_codes][]", it) }
      postalCode3?.let { add("account[postal_codes][]", it) }
      email?.let { add("account[email]", it) }
      password?.let { add("account[password]", it) }
    }

    val s = httpClient.execute(buildPutRequest(halLinks?.accountLink, body))

    JsonHelper.fromString(s, User::class.java)
  }

  suspend fun putAccountDayOfWeekPreferences(days: IntArray): String = runWithContext {
    checkHalLinks()
    ensureUserValid()

    val body = FormBody.Builder().apply {
      if (days.isNotEmpty()) {
        days.forEach { d ->
          add("account[day_of_week_preference][]", d.toString())
        }
      } else {
        // With no days chosen the field is still sent once with an empty value, so the key is
        // always present in the body.
        add("account[day_of_week_preference][]", "")
      }
    }

    httpClient.execute(buildPutRequest(halLinks?.accountLink, body))
  }

  suspend fun putAccountOnboarded(): String? = runWithContext {
    checkHalLinks()
    ensureUserValid()

    val body = FormBody.Builder().add("account[onboarded]", "true")

    httpClient.execute(buildPutRequest(halLinks?.accountLink, body))
  }

  //#endregion

  //#region Orders

  // Will-call

  suspend fun postWillCallName(firstName: String, lastName: String, phone: String, ticketId: Int): String = runWithContext {
    checkHalLinks()
    ensureUserValid()

    val s = FormBody.Builder()
        .add("_method", "patch")
        .add("purchase[first_name]", firstName)
        .add("purchase[last_name]", lastName)
        .add("purchase[phone]", phone)

    // selfLink is used as a plain prefix, so it needs a trailing slash. Ticket 42 gives
    // "<selfLink>my_tickets/42".
    httpClient.execute(buildFormRequest("${halLinks?.selfLink}my_tickets/$ticketId", s))
  }

  //#endregion

}
