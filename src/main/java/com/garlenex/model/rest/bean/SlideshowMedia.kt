/*
 * Holds one media entry for a slideshow, which Gson fills from JSON where the videoId comes from
 * the video_id key.
 */
package com.garlenex.model.rest.bean

import com.google.gson.annotations.SerializedName
import java.util.UUID

data class SlideshowMedia(
        var type: String? = null,
        var url: String? = null,
        @SerializedName("video_id")
        var videoId: String? = null) {

    companion object {

        /**
         * A single random UUID is used both as the URL path and as the videoId.
         */
        fun createMockMedia(): SlideshowMedia = UUID.randomUUID().toString().let {
            SlideshowMedia(type = "YouTube", url = "https://www.youtube.com/$it", videoId = it)
        }
    }
}
