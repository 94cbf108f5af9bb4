/*
 * Holds the link relations of an API root document and exposes the href of each one as a nullable
 * string. The constructor parameters carry one HALLink each, or a list for nav and
 * connectedCreditCards, and their JSON keys come from the field name or from @SerializedName.
 * fromApiV1 is the parsing entry point: it puts a raw links object back under a "_links" key and
 * hands the result to JsonHelper. The getters only read these fields and never change them, so an
 * instance can be shared freely once it is built. createMockHalLinks builds a fixed instance from
 * staging URLs, leaving a few relations unset.
 */
package com.garlenex.model.rest.bean

import com.garlenex.model.helper.JsonHelper
import com.garlenex.model.rest.Link
import com.garlenex.model.rest.Resource
import com.garlenex.model.rest.hal.HALLink
import com.google.gson.JsonObject
import com.google.gson.annotations.SerializedName

@Resource
data class HalLinks(

    @Link
    private val self: HALLink? = null,
    @Link
    private val follows: HALLink? = null,
    @Link
    private val signup: HALLink? = null,
    @Link
    private val followers: HALLink? = null,
    @Link
    private val feed: HALLink? = null,
    @Link
    private val categories: HALLink? = null,
    @Link
    private val account: HALLink? = null,
    @Link
    private val checkout: HALLink? = null,
    @Link
    private val holds: HALLink? = null,
    @Link
    private val stars: HALLink? = null,
    @Link
    private val territories: HALLink? = null,
    @Link
    private val listings: HALLink? = null,
    @Link
    private val privacy: HALLink? = null,
    @Link
    private val tos: HALLink? = null,
    @Link
    private val login: HALLink? = null,

    @Link
    val nav: List<HALLink> = ArrayList(),

    @Link
    @SerializedName("vault_token")
    private val vaultToken: HALLink? = null,

    @Link
    @SerializedName("credit_cards")
    private val creditCards: HALLink? = null,

    @Link
    @SerializedName("current_territory")
    private val currentTerritory: HALLink? = null,

    @Link
    @SerializedName("gift_certificates_validate")
    private val giftCertificatesValidate: HALLink? = null,

    @Link
    @SerializedName("lost_password")
    private val lostPassword: HALLink? = null,

    @Link
    @SerializedName("new_follow")
    private val newFollow: HALLink? = null,

    @Link
    @SerializedName("notification_registrations")
    private val notificationRegistrations: HALLink? = null,

    @Link
    @SerializedName("past_purchases")
    private val pastPurchases: HALLink? = null,

    @Link
    @SerializedName("profile_photo")
    private val profilePhoto: HALLink? = null,

    @Link
    @SerializedName("stars_created_for")
    private val starsCreatedFor: HALLink? = null,

    @Link
    @SerializedName("suggested_categories")
    private val suggestedCategories: HALLink? = null,

    @Link
    @SerializedName("suggested_venues")
    private val suggestedVenues: HALLink? = null,

    @Link
    @SerializedName("upcoming_purchases")
    private val upcomingPurchases: HALLink? = null,

    @Link
    @SerializedName("xauth_access_token_oauth")
    private val xauthAccessTokenOauth: HALLink? = null,

    @Link
    @SerializedName("app_review_requests")
    private val appReviewRequests: HALLink? = null,

    @Link
    @SerializedName("magic_links")
    private val magicLinks: HALLink? = null,

    @Link
    @SerializedName("magic_links_checkouts")
    private val magicLinksCheckouts: HALLink? = null,

    @Link
    @SerializedName("easy_cancel_help")
    private val easyCancelHelp: HALLink? = null,

    @Link
    @SerializedName("postal_codes")
    private val postalCodes: HALLink? = null,

    @Link
    @SerializedName("rewards_about")
    private val rewardsAbout: HALLink? = null,

    @Link
    @SerializedName("stripe_vault_token")
    private val stripeVaultToken: HALLink? = null,

    @Link
    @SerializedName("braintree_vault_token")
    private val braintreeVaultToken: HALLink? = null,

    @Link
    @SerializedName("connected_credit_cards")
    val connectedCreditCards: List<HALLink> = emptyList(),

    @Link
    @SerializedName("lottery_entries")
    val lotteryEntries: HALLink? = null,

    @Link
    @SerializedName("user_devices")
    val userDevices: HALLink? = null,

    // Facebook (older screens)
    @Link
    @SerializedName("facebook_connect")
    private val facebookConnect: HALLink? = null,

    // the listings search link that the older screens (home-screen widget) search with
    @Link
    private val search: HALLink? = null,

    // the comps of the older comp queue
    @Link
    @SerializedName("unlimited_comps")
    private val unlimitedComps: HALLink? = null

) {
    // Each getter of this form is null in two cases: when the relation is absent, or when its
    // HALLink itself carries a null href. Callers cannot tell these two cases apart from the
    // returned value.
    val facebookConnectLink: String? get() = facebookConnect?.href

    // Reads the separate "unlimited_comps" relation, which createMockHalLinks leaves unset, so on
    // a mock instance this is always null.
    val unlimitedCompsLink: String? get() = unlimitedComps?.href

    val accountLink: String? get() = account?.href

    val appReviewRequestsLink: String? get() = appReviewRequests?.href

    val braintreeVaultTokenLink: String? get() = braintreeVaultToken?.href

    val categoriesLink: String? get() = categories?.href

    // Returns the href string as stored and does not expand or resolve it.
    val checkoutLink: String? get() = checkout?.href

    val creditCardsLink: String? get() = creditCards?.href

    val currentTerritoryLink: String? get() = currentTerritory?.href

    val easyCancelHelpLink: String? get() = easyCancelHelp?.href

    val feedLink: String? get() = feed?.href

    val followersLink: String? get() = followers?.href

    val followsLink: String? get() = follows?.href

    val giftCertificatesValidateLink: String? get() = giftCertificatesValidate?.href

    val holdsLink: String? get() = holds?.href

    // listingsLink and searchLink come from two independent relations, "listings" and "search",
    // and may differ or be null separately.
    val listingsLink: String? get() = listings?.href
    // On a mock instance this is null even though listingsLink is set, because createMockHalLinks
    // never passes search.
    val searchLink: String? get() = search?.href

    val loginLink: String? get() = login?.href

    val lostPasswordLink: String? get() = lostPassword?.href

    // lotteryEntries is also public, so callers can read either the full HALLink or just this
    // href.
    val lotteryEntriesLink: String? get() = lotteryEntries?.href

    val magicLinksCheckoutsLink: String? get() = magicLinksCheckouts?.href

    val magicLinksLink: String? get() = magicLinks?.href

    val newFollowLink: String? get() = newFollow?.href

    val notificationRegistrationsLink: String? get() = notificationRegistrations?.href

    val pastPurchasesLink: String? get() = pastPurchases?.href

    // Declared as a function rather than a property, but it returns postalCodes?.href in the same
    // way the property getters do.
    fun getPostalCodes(): String? = postalCodes?.href

    // The public name differs from the JSON key: this reads the "privacy" relation.
    val privacyPolicyLink: String? get() = privacy?.href

    val profilePhotoLink: String? get() = profilePhoto?.href

    val rewardsAboutLink: String? get() = rewardsAbout?.href

    // This is the href of the root document's own "self" relation.
    val selfLink: String? get() = self?.href

    val signupLink: String? get() = signup?.href

    val starsCreatedForLink: String? get() = starsCreatedFor?.href

    val starsLink: String? get() = stars?.href

    val stripeVaultTokenLink: String? get() = stripeVaultToken?.href

    val suggestedCategoriesLink: String? get() = suggestedCategories?.href

    val suggestedVenuesLink: String? get() = suggestedVenues?.href

    // Reads the "tos" relation under a longer public name.
    val termsOfServiceLink: String? get() = tos?.href

    val territoriesLink: String? get() = territories?.href

    val upcomingPurchasesLink: String? get() = upcomingPurchases?.href

    // Three vault-token relations exist: "vault_token", "stripe_vault_token" and
    // "braintree_vault_token". Each has its own getter, and none falls back to another.
    val vaultTokenLink: String? get() = vaultToken?.href

    val xauthAccessTokenOauthLink: String? get() = xauthAccessTokenOauth?.href

    // fromApiV1 wraps the given object as the value of "_links", turns the wrapper into a string
    // and parses that string into HalLinks. For example, {"self":{"href":"h"}} becomes
    // {"_links":{"self":{"href":"h"}}} before parsing. If JsonHelper returns null, the elvis
    // operator substitutes HalLinks(), so callers never receive null.
    companion object {
        /** Reads the links object of the API root document. */
        fun fromApiV1(links: JsonObject): HalLinks =
            JsonHelper.fromString(JsonObject().apply { add("_links", links) }.toString(), HalLinks::class.java) ?: HalLinks()

        /**
         * Returns a new instance on each call, with every relation that appears in the return
         * statement set to a staging URL.
         */
        fun createMockHalLinks(): HalLinks {
            // The listings relation points at a deals path here, not at a bare listings
            // collection.
            val listings = HALLink("https://stg1.staging.example/listings/deals")
            val self = HALLink("https://stg1.staging.example/")
            val follows = HALLink("https://stg1.staging.example/follows")
            val signup = HALLink("https://stg1.staging.example/simple_signup")
            val followers = HALLink("https://stg1.staging.example/account/followers")
            val feed = HALLink("https://stg1.staging.example/feed")
            val categories = HALLink("https://stg1.staging.example/categories/active")
            // This, stripeVaultToken and braintreeVaultToken share one token path prefix, with the
            // provider added as a last segment.
            val vaultToken = HALLink("https://stg1.staging.example/payment_methods/token")
            val account = HALLink("https://stg1.staging.example/account")
            val checkout = HALLink("https://stg1.staging.example/checkout")
            val creditCards = HALLink("https://stg1.staging.example/credit_cards")
            val currentTerritory = HALLink("https://stg1.staging.example/current_territory")
            val giftCertificatesValidate = HALLink("https://stg1.staging.example/gift_certificates/redeem/validate")
            val holds = HALLink("https://stg1.staging.example/holds")
            val lostPassword = HALLink("https://stg1.staging.example/lost_password")
            val newFollow = HALLink("https://stg1.staging.example/follows/new")
            val notificationRegistrations = HALLink("https://stg1.staging.example/notification_registrations")
            val pastPurchases = HALLink("https://stg1.staging.example/past_purchases")
            val profilePhoto = HALLink("https://stg1.staging.example/profile_photo")
            val stars = HALLink("https://stg1.staging.example/stars")
            val starsCreatedFor = HALLink("https://stg1.staging.example/stars/created_for")
            val suggestedCategories = HALLink("https://stg1.staging.example/suggested_categories")
            val suggestedVenues = HALLink("https://stg1.staging.example/suggested_venues")
            val territories = HALLink("https://stg1.staging.example/territories")
            val upcomingPurchases = HALLink("https://stg1.staging.example/upcoming_purchases")
            // The mock path orders its segments differently from the JSON key
            // "xauth_access_token_oauth".
            val xauthAccessTokenOauth = HALLink("https://stg1.staging.example/oauth/xauth_access_token")
            val appReviewRequests = HALLink("https://stg1.staging.example/app_review_requests")
            val magicLinks = HALLink("https://stg1.staging.example/magic-links")
            val magicLinksCheckouts = HALLink("https://stg1.staging.example/magic-links/checkouts")
            val easyCancelHelp = HALLink("https://stg1.staging.example/help/easy_cancel")
            // Bound to the privacy parameter, which privacyPolicyLink then reads.
            val privacy = HALLink("https://stg1.staging.example/company/privacy")
            val tos = HALLink("https://stg1.staging.example/company/tos")
            val postalCodes = HALLink("https://stg1.staging.example/postal_codes")
            val login = HALLink("https://stg1.staging.example/login")
            val lotteryEntries = HALLink("https://stg1.staging.example/lottery_entries")
            val rewardsAbout = HALLink("https://stg1.staging.example/about-rewards")
            val stripeVaultToken = HALLink("https://stg1.staging.example/payment_methods/token/stripe")
            val braintreeVaultToken = HALLink("https://stg1.staging.example/payment_methods/token/braintree")
            // The first fifteen arguments are positional and must keep the constructor's order
            // from self to login, because all of them are HALLink? and a swap would still compile.
            // Everything after them is named. Parameters left out keep their defaults: nav,
            // connectedCreditCards, userDevices, facebookConnect, search and unlimitedComps. So on
            // a mock, nav is an empty list and searchLink is null.
            return HalLinks(self, follows, signup, followers, feed, categories, account,
                checkout, holds, stars, territories, listings, privacy, tos, login,
                vaultToken = vaultToken,
                creditCards = creditCards,
                currentTerritory = currentTerritory,
                giftCertificatesValidate = giftCertificatesValidate,
                lostPassword = lostPassword,
                newFollow = newFollow,
                notificationRegistrations = notificationRegistrations,
                pastPurchases = pastPurchases,
                profilePhoto = profilePhoto,
                starsCreatedFor = starsCreatedFor,
                suggestedCategories = suggestedCategories,
                suggestedVenues = suggestedVenues,
                upcomingPurchases = upcomingPurchases,
                xauthAccessTokenOauth = xauthAccessTokenOauth,
                appReviewRequests = appReviewRequests,
                magicLinks = magicLinks,
                magicLinksCheckouts = magicLinksCheckouts,
                easyCancelHelp = easyCancelHelp,
                postalCodes = postalCodes,
                rewardsAbout = rewardsAbout,
                stripeVaultToken = stripeVaultToken,
                braintreeVaultToken = braintreeVaultToken,
                lotteryEntries = lotteryEntries)
        }
    }
}
