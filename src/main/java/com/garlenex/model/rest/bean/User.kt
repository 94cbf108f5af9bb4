/*
 * Holds a user's account, profile, loyalty and follow data as JSON delivers it. Keys come from
 * @SerializedName, or from the property name where none is given. Hypermedia links arrive as
 * HALLink properties, most of them private, and are exposed only through the href getters below.
 * The isAbleToBeBlocked, isBeingFollowed and isBlocked checks read those getters, so the user's
 * relation to the viewer is inferred from which links the server sent. A User is parceled by
 * writing it out as JSON and parsed back the same way, and createMockUser builds a filled-in
 * sample.
 */
package com.garlenex.model.rest.bean

import android.os.Parcel
import android.os.Parcelable
import com.garlenex.model.helper.JsonHelper
import com.garlenex.model.rest.Embedded
import com.garlenex.model.rest.Link
import com.garlenex.model.rest.Resource
import com.garlenex.model.rest.hal.HALLink
import com.garlenex.util.isNotNullOrBlank
import com.google.gson.annotations.SerializedName
import java.util.Random

/**
 * Every constructor parameter has a default, so User() builds an empty user: ids and counts are 0,
 * flags are false, strings and links are null and lists are empty. The user property can hold
 * another User, and parceling writes that nested user along with the rest.
 */
@Resource
data class User(
    @SerializedName("user_profile_id") var userProfileId: Int = 0,
    @SerializedName("territory_ids") var territoryIds: List<Int> = mutableListOf(),
    var email: String? = null,
    var credit: String? = null,
    @SerializedName("service_fee_credit") var serviceFeeCredit: String? = null,
    @SerializedName("joined_on") var joinedOn: String? = null,
    @SerializedName("postal_codes") var postalCodes: List<String> = mutableListOf(),
    var privileges: List<String> = mutableListOf(),
    @SerializedName("has_red_velvet_membership?") var hasRedVelvetMembership: Boolean = false,
    @SerializedName("eligible_for_notifications?") var eligibleForNotifications: Boolean = false,
    @SerializedName("stars_created_count") var starsCreatedCount: Int = 0,
    @SerializedName("followed_users_count") var followedUsersCount: Int = 0,
    @SerializedName("followers_count") var followersCount: Int = 0,
    var id: Int = 0,
    @SerializedName("created_at") var createdAt: String? = null,
    @SerializedName("profile_photo_url") var profilePhotoUrl: String? = null,
    var name: String? = null,
    var tagline: String? = null,
    var website: String? = null,
    var photo: String? = null,
    @SerializedName("profile_pic_url") var profilePicUrl: String? = null,
    var phone: String? = null,
    var onboarded: Boolean = false,
    @SerializedName("request_app_review") var requestAppReview: Boolean = false,
    @SerializedName("day_of_week_preference") var dayOfWeekPreferences: ArrayList<Int> = arrayListOf(),
    @SerializedName("median_hold_quantity") var medianHoldQuantity: Int = 0,
    @SerializedName("loyalty_rewards_points_available") var loyaltyRewardsPointsAvailabile: Int = 0,
    @SerializedName("loyalty_rewards_value_available") var loyaltyRewardsValueAvailable: Int = 0,
    @SerializedName("loyalty_rewards_point_threshold") var loyaltyRewardsPointThreshold: Int = 0,
    @SerializedName("loyalty_rewards_single_reward_value") var loyaltyRewardsSingleRewardValue: Int = 0,
    @SerializedName("loyalty_rewards_quantity_available") var loyaltyRewardsQuantityAvailable: Int = 0,
    @SerializedName("loyalty_rewards_points_per_dollar_spent") var loyaltyRewardsPointsPerDollarSpent: Int = 0,
    @SerializedName("loyalty_rewards_first_purchase_bonus") var loyaltyRewardsFirstPurchaseBonus: Int = 0,
    @SerializedName("premium_subscription_details") var premiumSubscriptionDetails: PremiumSubscriptionDetails? = null,
    @SerializedName("premium_checkout_upgrade_products") var premiumCheckoutUpgradeProducts: List<String> = emptyList(),
    @SerializedName("first_purchase") var hasYetToMakeFirstPurchase: Boolean = false,
    @SerializedName("default_gateway") var defaultGateway: String? = null,
    @SerializedName("ttg_id") var ttgId: String? = null,
    @Embedded @SerializedName("last_event_attended") var lastEventAttended: Event? = null,
    @Embedded @SerializedName("default_fulfillment_data") var defaultFulfillmentData: Fulfillment? = null,
    @Embedded var user: User? = null,

    @Link @SerializedName("red_velvet_membership") private val redVelvetMembership: HALLink? = null,
    @Link private val block: HALLink? = null,
    @Link private val unblock: HALLink? = null,
    @Link var follow: HALLink? = null,
    @Link var unfollow: HALLink? = null,
    @Link private val self: HALLink? = null,
    @Link private val followers: HALLink? = null,
    @Link private val stars: HALLink? = null,
    @Link @SerializedName("past_purchases") private val pastPurchases: HALLink? = null,
    @Link @SerializedName("mailing_list_subscriptions") private val mailingListSubscriptions: HALLink? = null,
    @Link @SerializedName("red_velvet_plans") private val redVelvetPlans: HALLink? = null,
    // The older feed offers Facebook connect while this is false
    @SerializedName("connected_to_facebook") var connectedToFacebook: Boolean = false,
    // Comps a member may still claim (the older comp queue, CompHelper.isEligibleForComps)
    @SerializedName("comp_token_count") var compTokenCount: Int = 0
) : Parcelable {
    // Parcelable, as the older screens put users in intents and arguments: written as its
    // JSON (JsonHelper.writeToParcel), which keeps every field, links and local stars included.
    override fun writeToParcel(parcel: Parcel, flags: Int) = JsonHelper.writeToParcel(this, parcel)

    // Returns 0 because the parcel carries only JSON data and never a file descriptor.
    override fun describeContents() = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<User> {
            // Reads back exactly what writeToParcel wrote, so both directions must keep going
            // through JsonHelper in the same format.
            override fun createFromParcel(parcel: Parcel) = JsonHelper.readFromParcel(parcel, User::class.java)

            // Every slot starts as null, and the caller fills the array in.
            override fun newArray(size: Int) = arrayOfNulls<User>(size)
        }

        /**
         * Builds a sample user whose id and profile id change on each call while every other value
         * is fixed.
         */
        fun createMockUser(): User {
            // nextInt(Int.MAX_VALUE) returns a value from 0 to 2147483646. The id is therefore
            // never negative, but it can be 0, the same as the default.
            val id = Random().nextInt(Int.MAX_VALUE)
            val userProfileID = Random().nextInt(Int.MAX_VALUE)
            val postalCodes = listOf("97209", "90210")
            val testPrivileges = listOf("admin", "developer", "member")
            val preferredDays = arrayListOf(2, 3, 4)
            val mockDefaultFulfillmentData = Fulfillment.createMockFulfillment()
            val mockSelfLink = HALLink("https://www.tickets.example/account")
            val mockMailingListSubscriptions = HALLink("https://www.tickets.example/users/subscriptions")
            val mockRedveletMembership = HALLink("https://www.tickets.example/account/red_velvet")

            // Only the self, mailing list and red velvet membership links are given. On the mock,
            // selfLink is non-null, while blockLink, unblockLink and unfollowLink are null, so
            // isAbleToBeBlocked, isBeingFollowed and isBlocked all return false.
            return User(
                id = id,
                territoryIds = listOf(12, 1),
                email = "jimbob@mail.example",
                credit = "0.0",
                serviceFeeCredit = "0.0",
                joinedOn = "2015-03-20T09:53:21.000-07:00",
                postalCodes = postalCodes,
                privileges = testPrivileges,
                eligibleForNotifications = true,
                hasRedVelvetMembership = true,
                starsCreatedCount = 82,
                followedUsersCount = 4,
                followersCount = 21,
                userProfileId = userProfileID,
                profilePhotoUrl = "https://images.example/new_images/avatars/default_4.png",
                name = "JimBob",
                tagline = "What is a tagline?",
                phone = "555-010-0000",
                onboarded = false,
                requestAppReview = false,
                dayOfWeekPreferences = preferredDays,
                defaultGateway = "stripe",
                premiumCheckoutUpgradeProducts = emptyList(),
                hasYetToMakeFirstPurchase = false,
                defaultFulfillmentData = mockDefaultFulfillmentData,
                redVelvetMembership = mockRedveletMembership,
                self = mockSelfLink,
                mailingListSubscriptions = mockMailingListSubscriptions
            )
        }
    }

    // Each getter reads the href on every access rather than caching it, and returns null when the
    // server sent no such link.
    val blockLink: String? get() = block?.href
    val followLink: String? get() = follow?.href
    val followersLink: String? get() = followers?.href
    val mailingListSubscriptionsLink: String? get() = mailingListSubscriptions?.href
    val pastPurchasesLink: String? get() = pastPurchases?.href
    val redVelvetMembershipLink: String? get() = redVelvetMembership?.href
    val redVelvetPlansLink: String? get() = redVelvetPlans?.href
    val selfLink: String? get() = self?.href
    val starsLink: String? get() = stars?.href
    val unblockLink: String? get() = unblock?.href
    val unfollowLink: String? get() = unfollow?.href

    // True when either link has a non-blank href. For example, a block href with no unblock link
    // gives true, while two blank hrefs give false.
    fun isAbleToBeBlocked(): Boolean {
        return isNotNullOrBlank(blockLink) || isNotNullOrBlank(unblockLink)
    }

    // Following state is not stored as a field. It is true exactly when an unfollow link with a
    // non-blank href is present.
    fun isBeingFollowed(): Boolean {
        return isNotNullOrBlank(unfollowLink)
    }

    // Blocked means the server offers a way to unblock. A user carrying only a block link is
    // therefore not blocked, although isAbleToBeBlocked is true.
    fun isBlocked(): Boolean {
        return isNotNullOrBlank(unblockLink)
    }

    // Only sets the unfollow link when none is present yet
    fun setUnfollowLink(unfollow: HALLink?) {
        // The guard applies only to calls made through this method. Because unfollow is a public
        // var, direct assignment replaces it freely. Once a link is set, further calls change
        // nothing, even when they pass null. A call made while unfollow is null stores whatever it
        // receives, null included.
        if (this.unfollow == null) {
            this.unfollow = unfollow
        }
    }

}
