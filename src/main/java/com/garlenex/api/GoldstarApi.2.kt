package com.garlenex.api

import com.apollographql.apollo3.ApolloClient
import com.garlenex.model.helper.JsonHelper
import com.garlenex.model.rest.bean.Hold
import com.garlenex.model.rest.request.EmailLoginRequest
import com.garlenex.model.rest.request.MagicLinkLoginRequest
import com.garlenex.model.rest.response.EnterLotteryResponse
import com.garlenex.model.rest.response.FollowersResponse
import com.garlenex.model.rest.response.GiftCertificateResponse
import com.garlenex.model.rest.response.HoldsResponse
import com.garlenex.model.rest.response.LoginResponse
import com.garlenex.model.rest.bean.HalLinks
import com.garlenex.util.runWithContext
import okhttp3.FormBody

/**
 * Every call checks halLinks before building its request, and calls that check the user do so only
 * after that.
 */
class GoldstarApi {
  /**
   * [com.garlenex.model.rest.bean.HalLinks] for top-level links in the API.
   */
  var halLinks: HalLinks? = null
    private set

  /**
   * [HttpClient] to perform the REST calls
   */
  lateinit var httpClient: HttpClient
    private set

  /**
   * [ApiPreferences] to get access to user data
   */
  private lateinit var preferences: ApiPreferences

  /**
   * [ApolloClient] to perform GraphQL calls
   */
  lateinit var apolloClient: ApolloClient
    private set

  private var baseUrl: String? = null

  suspend fun postGiftCertificateValidation(code: String?, eventId: Int, holdId: Int) =
    runWithContext {
      checkHalLinks()
      // A null code is sent as an empty field, so the code field is always present.
      val formData = FormBody.Builder()
        .add("code", code.orEmpty())
        .add("event_id", eventId.toString())
        .add("hold_id", holdId.toString())

      httpClient.execute(
        buildFormRequest(halLinks?.giftCertificatesValidateLink, formData)
      )
        .run {
          JsonHelper.fromString(this, GiftCertificateResponse::class.java)
        }
    }

  suspend fun getFollowers() = runWithContext {
    checkHalLinks()
    ensureUserValid()

    httpClient.execute(buildGetRequest(halLinks?.followersLink))
      .run {
        JsonHelper.fromString(this, FollowersResponse::class.java)
      }
  }

  suspend fun postHold(
    params: Map<Int, Int>,
    purchaseGroupSlug: String?,
    longHold: Boolean
  ) = runWithContext {
    checkHalLinks()
    val formData = FormBody.Builder()
    // Only long holds send hold_type; other holds leave the field out.
    if (longHold) {
      formData.add("hold_type", "long")
    }

    // Each map entry becomes one form field named after its key. For example, mapOf(12 to 2, 15 to
    // 1) sends offers[12]=2 and offers[15]=1, and an empty map sends no offers fields.
    params.forEach { (key, value) -> formData.add("offers[$key]", value.toString()) }
    // A null slug leaves the field out rather than sending it empty.
    purchaseGroupSlug?.also {
      formData.add("purchase_group_slug", it)
    }

    httpClient.execute(buildFormRequest(halLinks?.holdsLink, formData))
      .run {
        JsonHelper.fromString(this, Hold::class.java)
      }
  }

  suspend fun getFollowersForUser(userLink: String?) = runWithContext {
    checkHalLinks()
    // The URL comes from the caller, not from halLinks.
    httpClient.execute(buildGetRequest(userLink))
      .run {
        JsonHelper.fromString(this, FollowersResponse::class.java)
      }
  }

  suspend fun postLogin(
    email: String?,
    password: String?,
    clientId: String?,
    clientSecret: String?
  ) = runWithContext {
    checkHalLinks()

    EmailLoginRequest(email, password, clientId, clientSecret)
      .run {
        httpClient.execute(
          buildPostRequest(
            halLinks?.xauthAccessTokenOauthLink,
            JsonHelper.toJson(this)
          )
        )
      }
      .run {
        JsonHelper.fromString(this, LoginResponse::class.java)
      }
  }

  suspend fun postLottery(lotteryId: Int, params: Map<Int, Int>) = runWithContext {
    checkHalLinks()
    val formBody = FormBody.Builder()
      .add("lottery_id", lotteryId.toString())
    // Offers are encoded the same way as in postHold.
    params.forEach { (key, value) ->
      formBody.add("offers[$key]", value.toString())
    }
    httpClient.execute(buildFormRequest(halLinks?.lotteryEntriesLink, formBody))
      .run {
        JsonHelper.fromString(this, EnterLotteryResponse::class.java)
      }
  }

  suspend fun postMagicLink(email: String?) = runWithContext {
    checkHalLinks()
    val formBody = FormBody.Builder()
      .add("email", email.orEmpty())
    // The response is returned as is; this call parses nothing.
    httpClient.execute(buildFormRequest(halLinks?.magicLinksLink, formBody))
  }

  suspend fun getHold(holdUrl: String?) = runWithContext {
    checkHalLinks()
    ensureUserValid()

    // The hold URL comes from the caller, not from halLinks.
    httpClient.execute(buildGetRequest(holdUrl))
      .run {
        JsonHelper.fromString(this, Hold::class.java)
      }
  }

  suspend fun postMagicLinkLogin(
    magicToken: String?,
    email: String?,
    code: String?
  ) = runWithContext {
    checkHalLinks()
    // This shares the token link with postLogin and differs only in the JSON body.
    MagicLinkLoginRequest(magicToken, email, code)
      .run {
        httpClient.execute(
          buildPostRequest(
            halLinks?.xauthAccessTokenOauthLink,
            JsonHelper.toJson(this)
          )
        )
      }
      .run {
        JsonHelper.fromString(this, LoginResponse::class.java)
      }
  }

  suspend fun getHolds(): HoldsResponse? = runWithContext {
    checkHalLinks()
    ensureUserValid()
    httpClient.execute(buildGetRequest(halLinks?.holdsLink))
      .run {
        JsonHelper.fromString(this, HoldsResponse::class.java)
      }
  }
}
