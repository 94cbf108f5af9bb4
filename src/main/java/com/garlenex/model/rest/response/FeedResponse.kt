/*
 * Carries a feed reply parsed by Gson: the total entry count, maxMtime, the articles marked
 * Embedded, and an optional load_more HAL link.
 */
package com.garlenex.model.rest.response

import com.garlenex.model.rest.Embedded
import com.garlenex.model.rest.Link
import com.garlenex.model.rest.Resource
import com.garlenex.model.rest.bean.Article
import com.garlenex.model.rest.hal.HALLink
import com.google.gson.annotations.SerializedName

@Resource
data class FeedResponse(
        @SerializedName("total_entries") var totalEntries: Int = 0,
        @SerializedName("max_mtime") var maxMtime: Int = 0,
        @Embedded var articles: List<Article> = arrayListOf(),
        @Link @SerializedName("load_more") var loadMore: HALLink? = null) {

    /**
     * This is null when no load_more link was sent; otherwise it is that link's href.
     */
    val loadMoreLink get() = loadMore?.href
}
