/*
 * Holds a Gson-mapped star that links a user to one starred item, which sits in one of several
 * embedded slots that starrableType selects. Equality, hashing and ordering all use only id, so
 * two stars with the same id match even if their embedded data differs. The starrableId and
 * starrableItem properties read the event, venue or category slot that the type string names.
 * createMockStar builds a random star of type "event".
 */
package com.garlenex.model.rest.bean

import com.garlenex.model.rest.Embedded
import com.garlenex.model.rest.Link
import com.garlenex.model.rest.Resource
import com.garlenex.model.rest.Starrable
import com.garlenex.model.rest.hal.HALLink
import com.google.gson.annotations.SerializedName
import java.util.Random

@Resource
data class Star(var id: Int = 0,
                @SerializedName("user_id") var userId: Int = 0,
                @SerializedName("starrable_type") var starrableType: String? = null,
                @Embedded var event: Event? = null,
                @Embedded var venue: Venue? = null,
                @Embedded @SerializedName("tell_me_when") var tellMeWhen: TellMeWhen? = null,
                @Embedded var tip: Tip? = null,
                @Embedded var review: Review? = null,
                @Embedded var category: Category? = null,
                @Link @SerializedName("add_tell_me_when") var addTellMeWhen: HALLink? = null
                ): Comparable<Star> {
    /**
     * Any Star with the same id is equal, whatever its other fields hold, which keeps equals
     * consistent with hashCode returning id.
     */
    override fun equals(other: Any?): Boolean {
        return other as? Star != null && this.id == (other as Star).id
    }

    override fun hashCode(): Int {
        return id
    }

    fun getAddTellMeWhenLink(): String? {
        return addTellMeWhen?.href
    }

    /**
     * Yields -1 when the type is not event, venue or category, or when the matching slot is null;
     * for example, a venue type with a null venue gives -1.
     */
    val starrableId: Int get() {
        var starrableId = -1
        if (starrableType == Starrable.eventType) {
            event?.let {
                starrableId = it.id
            }
        } else if (starrableType == Starrable.venueType) {
            venue?.let {
                starrableId = it.id
            }
        } else if (starrableType == Starrable.categoryType) {
            category?.let {
                starrableId = it.id
            }
        }
        return starrableId
    }

    /**
     * Returns null for any other type, even when tip, review or tellMeWhen is set.
     */
    val starrableItem: Starrable? get() {
        when (starrableType) {
            Starrable.eventType -> return event
            Starrable.venueType -> return venue
            Starrable.categoryType -> return category
        }
        return null
    }

    override fun compareTo(other: Star): Int {
        // Sorts by descending id, so ids 5 and 3 give -1 and 5 comes first; comparing instead of
        // subtracting ids cannot overflow.
        return if (this.id > other.id) -1 else (if (other.id > this.id) 1 else 0)
    }

    companion object {
        fun createMockStar(): Star {
            // Each value lies in 0 until Int.MAX_VALUE, so it is never negative.
            val id = Random().nextInt(Int.MAX_VALUE)
            val userId = Random().nextInt(Int.MAX_VALUE)
            val tellMeWhen = TellMeWhen(Random().nextInt(Int.MAX_VALUE))
            val event = Event.createMockEvent()
            return Star(id, userId, "event", event = event, tellMeWhen = tellMeWhen)
        }
    }
}
