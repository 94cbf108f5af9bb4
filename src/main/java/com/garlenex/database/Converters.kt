package com.garlenex.database

import android.arch.persistence.room.TypeConverter

import com.garlenex.model.helper.JsonHelper
import com.garlenex.model.rest.bean.AdditionalPurchaseInfo
import com.garlenex.model.rest.bean.Address
import com.garlenex.model.rest.bean.Agency
import com.garlenex.model.rest.bean.Category
import com.garlenex.model.rest.bean.Claim
import com.garlenex.model.rest.bean.Event
import com.garlenex.model.rest.bean.Inventory
import com.garlenex.model.rest.bean.Order
import com.garlenex.model.rest.bean.Review
import com.garlenex.model.rest.bean.Show
import com.garlenex.model.rest.bean.Supplier
import com.garlenex.model.rest.bean.TellMeWhen
import com.garlenex.model.rest.bean.Tip
import com.garlenex.model.rest.bean.User
import com.garlenex.model.rest.bean.Venue
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

/**
 * Room [TypeConverter]s
 */
object Converters {

    /** Shared [Gson] used for all conversions */
    private val jsonParser: Gson = JsonHelper.gsonBuilder().create()

    /** Holds a [List] of [String] as a JSON [String] */
    @JvmStatic @TypeConverter
    fun stringListToJson(list: List<String>): String =
        jsonParser.toJson(list)

    /** Converts a JSON [String] to a [List] of [String] */
    @JvmStatic @TypeConverter
    fun stringListFromJson(string: String?): List<String> =
        jsonParser.fromJson<List<String>?>(
            string, object : TypeToken<List<String>>() {}.type
        ) ?: emptyList()

    /** Holds a [List] of [Event] as a JSON [String] */
    @JvmStatic @TypeConverter
    fun eventListToJson(list: List<Event>): String =
        jsonParser.toJson(list)

    /** Converts a JSON [String] to a [List] of [Event] */
    @JvmStatic @TypeConverter
    fun eventListFromJson(string: String?): List<Event> =
        jsonParser.fromJson<List<Event>?>(
            string, object : TypeToken<List<Event>>() {}.type
        ) ?: emptyList()

    /** Holds a [List] of [Show] as a JSON [String] */
    @JvmStatic @TypeConverter
    fun showListToJson(list: List<Show>): String =
        jsonParser.toJson(list)

    /** Converts a JSON [String] to a [List] of [Show] */
    @JvmStatic @TypeConverter
    fun showListFromJson(string: String?): List<Show> =
        jsonParser.fromJson<List<Show>?>(
            string, object : TypeToken<List<Show>>() {}.type
        ) ?: emptyList()

    /** Holds a [List] of [Category] as a JSON [String] */
    @JvmStatic @TypeConverter
    fun categoryListToJson(list: List<Category>): String =
        jsonParser.toJson(list)

    /** Converts a JSON [String] to a [List] of [Category] */
    @JvmStatic @TypeConverter
    fun categoryListFromJson(string: String?): List<Category> =
        jsonParser.fromJson<List<Category>?>(
            string, object : TypeToken<List<Category>>() {}.type
        ) ?: emptyList()

    /** Holds a [List] of [AdditionalPurchaseInfo] as a JSON [String] */
    @JvmStatic @TypeConverter
    fun purchaseInfoListToJson(list: List<AdditionalPurchaseInfo>): String =
        jsonParser.toJson(list)

    /** Converts a JSON [String] to a [List] of [AdditionalPurchaseInfo] */
    @JvmStatic @TypeConverter
    fun purchaseInfoListFromJson(string: String?): List<AdditionalPurchaseInfo> =
        jsonParser.fromJson<List<AdditionalPurchaseInfo>?>(
            string, object : TypeToken<List<AdditionalPurchaseInfo>>() {}.type
        ) ?: emptyList()

    /** Holds a [List] of [Claim] as a JSON [String] */
    @JvmStatic @TypeConverter
    fun claimListToJson(list: List<Claim>): String =
        jsonParser.toJson(list)

    /** Converts a JSON [String] to a [List] of [Claim] */
    @JvmStatic @TypeConverter
    fun claimListFromJson(string: String?): List<Claim> =
        jsonParser.fromJson<List<Claim>?>(
            string, object : TypeToken<List<Claim>>() {}.type
        ) ?: emptyList()

    /** Holds a [User] as a JSON [String] */
    @JvmStatic @TypeConverter
    fun userToJson(user: User?): String =
        jsonParser.toJson(user)

    /** Converts a JSON [String] to a [User] */
    @JvmStatic @TypeConverter
    fun userFromJson(string: String?): User? =
        jsonParser.fromJson(string, User::class.java)

    /** Holds an [Event] as a JSON [String] */
    @JvmStatic @TypeConverter
    fun eventToJson(event: Event?): String =
        jsonParser.toJson(event)

    /** Converts a JSON [String] to an [Event] */
    @JvmStatic @TypeConverter
    fun eventFromJson(string: String?): Event? =
        jsonParser.fromJson(string, Event::class.java)

    /** Holds an [Order] as a JSON [String] */
    @JvmStatic @TypeConverter
    fun orderToJson(order: Order?): String =
        jsonParser.toJson(order)

    /** Converts a JSON [String] to an [Order] */
    @JvmStatic @TypeConverter
    fun orderFromJson(string: String?): Order? =
        jsonParser.fromJson(string, Order::class.java)

    /** Holds a [List] of [User] as a JSON [String] */
    @JvmStatic @TypeConverter
    fun userListToJson(list: List<User>): String =
        jsonParser.toJson(list)

    /** Converts a JSON [String] to a [List] of [User] */
    @JvmStatic @TypeConverter
    fun userListFromJson(string: String?): List<User> =
        jsonParser.fromJson<List<User>?>(
            string, object : TypeToken<List<User>>() {}.type
        ) ?: emptyList()

    /** Holds a [Supplier] as a JSON [String] */
    @JvmStatic @TypeConverter
    fun supplierToJson(supplier: Supplier?): String =
        jsonParser.toJson(supplier)

    /** Converts a JSON [String] to a [Supplier] */
    @JvmStatic @TypeConverter
    fun supplierFromJson(string: String?): Supplier? =
        jsonParser.fromJson(string, Supplier::class.java)

    /** Holds an [Agency] as a JSON [String] */
    @JvmStatic @TypeConverter
    fun agencyToJson(agency: Agency?): String =
        jsonParser.toJson(agency)

    /** Converts a JSON [String] to an [Agency] */
    @JvmStatic @TypeConverter
    fun agencyFromJson(string: String?): Agency? =
        jsonParser.fromJson(string, Agency::class.java)

    /** Holds a [Venue] as a JSON [String] */
    @JvmStatic @TypeConverter
    fun venueToJson(venue: Venue?): String =
        jsonParser.toJson(venue)

    /** Converts a JSON [String] to a [Venue] */
    @JvmStatic @TypeConverter
    fun venueFromJson(string: String?): Venue? =
        jsonParser.fromJson(string, Venue::class.java)

    /** Holds an [Address] as a JSON [String] */
    @JvmStatic @TypeConverter
    fun addressToJson(address: Address?): String =
        jsonParser.toJson(address)

    /** Converts a JSON [String] to an [Address] */
    @JvmStatic @TypeConverter
    fun addressFromJson(string: String?): Address? =
        jsonParser.fromJson(string, Address::class.java)

    /** Holds a [Show] as a JSON [String] */
    @JvmStatic @TypeConverter
    fun showToJson(show: Show?): String =
        jsonParser.toJson(show)

    /** Converts a JSON [String] to a [Show] */
    @JvmStatic @TypeConverter
    fun showFromJson(string: String?): Show? =
        jsonParser.fromJson(string, Show::class.java)

    /** Holds an [Inventory] as a JSON [String] */
    @JvmStatic @TypeConverter
    fun inventoryToJson(inventory: Inventory?): String =
        jsonParser.toJson(inventory)

    /** Converts a JSON [String] to an [Inventory] */
    @JvmStatic @TypeConverter
    fun inventoryFromJson(string: String?): Inventory? =
        jsonParser.fromJson(string, Inventory::class.java)

    /** Holds a [TellMeWhen] as a JSON [String] */
    @JvmStatic @TypeConverter
    fun tellMeWhenToJson(tellMeWhen: TellMeWhen?): String =
        jsonParser.toJson(tellMeWhen)

    /** Converts a JSON [String] to a [TellMeWhen] */
    @JvmStatic @TypeConverter
    fun tellMeWhenFromJson(string: String?): TellMeWhen? =
        jsonParser.fromJson(string, TellMeWhen::class.java)

    /** Holds a [Tip] as a JSON [String] */
    @JvmStatic @TypeConverter
    fun tipToJson(tip: Tip?): String =
        jsonParser.toJson(tip)

    /** Converts a JSON [String] to a [Tip] */
    @JvmStatic @TypeConverter
    fun tipFromJson(string: String?): Tip? =
        jsonParser.fromJson(string, Tip::class.java)

    /** Holds a [Review] as a JSON [String] */
    @JvmStatic @TypeConverter
    fun reviewToJson(review: Review?): String =
        jsonParser.toJson(review)

    /** Converts a JSON [String] to a [Review] */
    @JvmStatic @TypeConverter
    fun reviewFromJson(string: String?): Review? =
        jsonParser.fromJson(string, Review::class.java)

    /** Holds a [Category] as a JSON [String] */
    @JvmStatic @TypeConverter
    fun categoryToJson(category: Category?): String =
        jsonParser.toJson(category)

    /** Converts a JSON [String] to a [Category] */
    @JvmStatic @TypeConverter
    fun categoryFromJson(string: String?): Category? =
        jsonParser.fromJson(string, Category::class.java)

}
