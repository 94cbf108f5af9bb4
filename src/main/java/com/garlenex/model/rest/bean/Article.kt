/*
 * Holds one article as a Gson-mapped bean, with its HAL links kept private and exposed only
 * through read-only properties. The unlike and relike links are returned either as they are or
 * with {target_id} and {target_type} filled in from targetId and targetType, depending on each
 * link's templated flag. Which links are present decides the actions offered, through
 * availableActions and hasActionableLinks. Articles sort by the scaled mtime, largest first.
 */
package com.garlenex.model.rest.bean

import com.garlenex.model.rest.Embedded
import com.garlenex.model.rest.Link
import com.garlenex.model.rest.Resource
import com.garlenex.model.rest.hal.HALLink
import com.garlenex.util.isNotNullOrBlank
import com.google.gson.annotations.SerializedName
import java.util.Random
import java.util.UUID

@Resource
data class Article(var id: String? = null, var dates: String? = null, var title: String? = null,
        var headline: String? = null, var text: String? = null,
        @SerializedName("venue_name")
        var venueName: String? = null,
        @SerializedName("venue_locality")
        var venueLocality: String? = null,
        @SerializedName("total_comments")
        var totalComments: Int = 0,
        @SerializedName("our_price")
        var ourPrice: String? = null,
        @SerializedName("full_price")
        var fullPrice: String? = null,
        @SerializedName("value_tag")
        var valueTag: String? = null,
        var facebookArticle: Boolean = false,
        var suggestedFollowers: List<User> = arrayListOf(),
        var image: String? = null,
        @SerializedName("headline_image")
        private val headlineImage: String? = null,
        @Embedded
        var subject: Subject? = null, private val mtime: Long = 0, var rationale: String? = null,
        @SerializedName("time_ago")
        var timeAgo: String? = null,
        @SerializedName("article_type")
        var articleType: String? = null,
        @SerializedName("target_id")
        var targetId: String? = null,
        @SerializedName("target_type")
        var targetType: String? = null,
        @SerializedName("unlike_link_text")
        var unlikeLinkText: String? = null,
        @SerializedName("unlike_success_message")
        var unlikeSuccessMessage: String? = null,
        @Link
        private val detail: HALLink? = null, @Link
        private val self: HALLink? = null, @Link
        private val unlike: HALLink? = null, @Link
        private val relike: HALLink? = null, @Link
        private val block: HALLink? = null, @Link
        val interactions: List<HALLink> = arrayListOf()) : Comparable<Article> {
    companion object {
        /**
         * The article id is a random UUID, while the subject gets a random number from 1 to 1000.
         * The stored mtime is the argument minus 10800000, so an argument of 20000000 stores
         * 9200000, which getMtime then reports as 9200000000.
         */
        fun createMockArticle(mtime: Long): Article {
            val id = Random().nextInt(1000) + 1
            val dates = arrayListOf("May 31", "Jun 1", "Jun 2", "Jun 3", "Jun 5")
            val image = "https://images.example/media/mock_tickets.jpg"
            val mockSubject = Subject(id, title = "Article of the Year", image = image, dates = dates)
            return Article(UUID.randomUUID().toString(),
                    dates = "May 31, June 1, Jun 2 and 2 other dates",
                    title = "Article of the Year",
                    venueName = "Sample Venue",
                    venueLocality = "Portland, OR",
                    ourPrice = "$39.00",
                    image = image,
                    subject = mockSubject,
                    mtime = mtime - 10800000)
        }
    }

    val selfLink: String?
        get() = self?.href

    val detailLink: String?
        get() = detail?.href

    val unlikeLink: String?
        get() = unlike?.href

    val unlikeLinkName: String?
        get() = unlike?.name

    // Kotlin's toString on a null unlinkLinkText gives the text "null", so that text replaces the
    // placeholder.
    val templatedUnlikeLinkName: String?
        get() = unlikeLinkName?.replace("{unlike_link_text}", unlikeLinkText.toString())

    val unlikeLinkMethod: String?
        get() = unlike?.method

    val templatedUnlikeLink: String?
        get() {
            // A null templated flag counts as false, which returns the href unchanged. When
            // templated, "/u/{target_type}/{target_id}" with targetType "event" and targetId "42"
            // becomes "/u/event/42".
            if (unlike?.templated ?: false) {
                return unlikeLink?.replace("{target_id}", targetId.toString())?.replace("{target_type}", targetType.toString())
            }
            return unlikeLink
        }

    val relikeLink: String?
        get() = relike?.href

    val relikeLinkMethod: String?
        get() = relike?.method

    val templatedRelikeLink: String?
        get() {
            // Follows the same substitution rule as templatedUnlikeLink, but applied to the relike
            // link.
            if (relike?.templated ?: false) {
                return relikeLink?.replace("{target_id}", targetId.toString())?.replace("{target_type}", targetType.toString())
            }
            return relikeLink
        }

    val blockLink: String?
        get() = block?.href

    // Strips the query string and any backslashes from the image URL
    fun getHeadlineImage(): String? = headlineImage?.replace(Regex("\\?.+"), "")?.replace("\\", "")

    // Scales the stored value by 1000, so 1500 becomes 1500000. Comparisons in compareTo use this
    // scaled value, not the raw field.
    fun getMtime(): Long = mtime * 1000

    // UNLIKE_RATIONALE always comes before BLOCK_EVENT. The list is empty when neither link
    // qualifies.
    val availableActions: List<Action>
        get() {
            val actions = ArrayList<Article.Action>()
            if (isUnlikeLinkValid()) {
                actions += Article.Action.UNLIKE_RATIONALE
            }
            if (blockLink != null) {
                actions.add(Article.Action.BLOCK_EVENT)
            }

            return actions
        }

    // All three parts of the unlike link, href, name and method, must be non-blank. A missing link
    // makes all three null, so the result is false.
    fun isUnlikeLinkValid(): Boolean {
        return unlikeLink.isNotNullOrBlank() && unlikeLinkName.isNotNullOrBlank() && unlikeLinkMethod.isNotNullOrBlank()
    }

    // Returns true exactly when availableActions would be non-empty, because it applies the same
    // two tests.
    fun hasActionableLinks(): Boolean {
        return isUnlikeLinkValid() || blockLink != null
    }

    enum class Action {
        UNLIKE_RATIONALE, BLOCK_EVENT
    }

    // The order is reversed, so a larger mtime sorts first. An article with scaled mtime 5000
    // compared to one with 3000 returns -1, which places the newer article ahead in a sorted list.
    override fun compareTo(other: Article): Int {
        if (this.getMtime() < other.getMtime()) {
            return 1
        } else if (this.getMtime() == other.getMtime()) {
            return 0
        } else {
            return -1
        }
    }
}
