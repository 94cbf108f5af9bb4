/*
 * Holds one attendance entry: a review, a rating, an id, and lists of tips, attendees and photos.
 * The event and venue fields carry @Embedded, and the self link carries @Link.
 */
package com.garlenex.model.rest.bean

import com.garlenex.model.rest.Embedded
import com.garlenex.model.rest.Link
import com.garlenex.model.rest.Resource
import com.garlenex.model.rest.hal.HALLink

@Resource
data class Attendance(var review: String? = null,
                      var rating: Int = 0,
                      var id: Int = 0,
                      var tips: List<Tip> = mutableListOf(),
                      var attendees: List<User> = mutableListOf(),
                      var photos: List<Photo> = mutableListOf(),
                      @field:Embedded
                      var event: Event? = null,
                      @field:Embedded
                      var venue: Venue? = null,
                      @field:Link
                      var self: HALLink? = null
) {

    /**
     * Gives the href of the self link, or null when no self link is set.
     */
    val selfLink: String?
        get() = self?.href

}
