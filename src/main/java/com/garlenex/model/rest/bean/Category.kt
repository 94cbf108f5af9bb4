/*
 * A Gson-mapped category resource that can also be built from a GraphQL discovery result, can be
 * starred, and can be refreshed in place from a newer copy. Identity rests only on id and name, so
 * two instances that differ in any other field compare equal and hash alike. merge copies fields
 * from another instance with the same id, keeping local values where the incoming field is null
 * or, for position and star count, not positive. star is never copied. A companion builder fills
 * every field except star with random values for tests.
 */
package com.garlenex.model.rest.bean

import com.garlenex.graphql.fragment.DiscoveryResults
import com.garlenex.model.rest.Link
import com.garlenex.model.rest.Resource
import com.garlenex.model.rest.Starrable
import com.garlenex.model.rest.hal.HALLink
import com.garlenex.util.randomBoolean
import com.garlenex.util.randomInt
import com.garlenex.util.randomUuid
import com.google.gson.annotations.SerializedName

@Resource
data class Category(
        var id: Int = 0,
        var position: Int = 0,

        @SerializedName("category_type")
        var categoryType: String? = null,

        @SerializedName("short_name")
        var shortName: String? = null,

        @SerializedName("image_url")
        var imageUrl: String? = null,

        @SerializedName("short_description")
        var shortDescription: String? = null,

        @SerializedName("stars_count")
        var starsCount: Int = 0,

        var name: String? = null,
        var slug: String? = null,
        var headline: String? = null,
        var bgcolor: String? = null,
        var active: Boolean = false,

        @Transient
        override var star: Star? = null,

        @Link
        var self: HALLink? = null,

        var dbSuggested: Boolean = false
) : Starrable {

    /**
     * Empty category
     */
    constructor() : this(0, 0, null, null, null, null, 0, null)

    /**
     * GraphQL category
     */
    constructor(category: DiscoveryResults.AsCategory) : this(
            id = category.id,
            imageUrl = category.imageUrl,
            name = category.name
    )

    // Categories are considered equal when their id and name match
    override fun equals(other: Any?): Boolean =
            other is Category && id == other.id && name == other.name

    /**
     * Hashes the same two fields that equals compares, so equal categories always share a hash;
     * for example, id 3 with a null name hashes to 93.
     */
    override fun hashCode(): Int = 31 * id + (name?.hashCode() ?: 0)

    /**
     * Starrable identity uses the numeric id, paired with the category type constant from
     * Starrable below.
     */
    override fun starId() = id

    override fun starType() = Starrable.categoryType

    /**
     * Null when no HAL self link was received.
     */
    val selfLink: String? get() = self?.href

    /**
     * Conditionally update this [Category] instance if [mergeWith] has matching `id`. Note that
     * some fields may not be updated:  [star], for instance.
     */
    @Suppress("CascadeIf")
    fun merge(mergeWith: Category?) {
        // A null argument or a different id leaves this instance unchanged.
        if (mergeWith != null && mergeWith.id == this.id) {
            // Zero or negative values count as absent here and for starsCount, so a merge never
            // resets them; for example, an incoming starsCount of 0 keeps a local value of 12.
            if (mergeWith.position > 0) this.position = mergeWith.position
            if (mergeWith.categoryType != null) this.categoryType = mergeWith.categoryType
            if (mergeWith.shortName != null) this.shortName = mergeWith.shortName
            if (mergeWith.imageUrl != null) this.imageUrl = mergeWith.imageUrl
            if (mergeWith.shortDescription != null) this.shortDescription = mergeWith.shortDescription
            if (mergeWith.starsCount > 0) this.starsCount = mergeWith.starsCount
            if (mergeWith.name != null) this.name = mergeWith.name
            if (mergeWith.slug != null) this.slug = mergeWith.slug
            if (mergeWith.headline != null) this.headline = mergeWith.headline
            if (mergeWith.bgcolor != null) this.bgcolor = mergeWith.bgcolor
            // active and dbSuggested are always overwritten, so an incoming copy that defaulted
            // them to false clears them here.
            this.active = mergeWith.active
            if (mergeWith.self != null) this.self = mergeWith.self
            this.dbSuggested = mergeWith.dbSuggested
        }
    }

    companion object {
        /**
         * Each value is random, and self carries the literal href "self".
         */
        fun createMockCategory() = Category(
                id = randomInt(),
                position = randomInt(),
                categoryType = randomUuid(),
                shortName = randomUuid(),
                imageUrl = randomUuid(),
                shortDescription = randomUuid(),
                starsCount = randomInt(),
                name = randomUuid(),
                slug = randomUuid(),
                headline = randomUuid(),
                bgcolor = randomUuid(),
                active = randomBoolean(),
                self = HALLink("self"),
                dbSuggested = randomBoolean()
        )
    }
}
