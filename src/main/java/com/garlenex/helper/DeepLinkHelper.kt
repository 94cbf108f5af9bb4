package com.garlenex.helper

import android.app.Activity
import android.net.Uri
import com.garlenex.analytics
import com.garlenex.repository
import com.garlenex.util.isNotNullOrBlank
import java.net.URI

object DeepLinkHelper {

    fun lastPathSegment(url: String?) = if (url == null) null else Uri.parse(url).lastPathSegment

    /**
     * Moves every query parameter except return_to onto the return_to URL. Example:
     * "/login?return_to=/shows/9&ref=mail" gives "/shows/9?ref=mail". A link without return_to
     * gives null.
     */
    fun buildReturnToUrl(link: String?): String? {
        if (link == null) return null
        val uri = Uri.parse(link)
        val params = uri.queryParameterNames.filter { !it.equals("return_to") }
        return uri.getQueryParameter("return_to")?.let { returnTo ->
            Uri.parse(returnTo).run {
                val builder = buildUpon()
                for (param in params) {
                    // queryParameterNames holds each name once and getQueryParameter reads its
                    // first value, so a repeated parameter carries over only one value.
                    builder.appendQueryParameter(param, uri.getQueryParameter(param))
                }
                builder.build().toString()
            }
        } ?: uri.getQueryParameter("return_to")
    }

    fun isAppScheme(url: String?) = url != null && url.startsWith("tickets://")

    fun resolveDeepLink(baseUrl: String?, link: String?): String? {
        var resolved: String? = null

        if (link != null) {
            val uri = Uri.parse(link)
            // A missing or non-numeric last segment becomes 0, which the next check rejects.
            val id = uri.lastPathSegment?.toIntOrNull() ?: 0

            if (id > 0) {
                // Types are tried in this order, so a link matching several takes the first. The
                // id always comes from the last segment, whichever type matched.
                when {
                    // event
                    isEventLink(link) -> "$baseUrl/events/$id"
                    // venue
                    isVenueLink(link) -> "$baseUrl/venues/$id"
                    // purchase
                    isPurchaseLink(link) -> "$baseUrl/purchases/$id"
                    // category
                    isCategoryLink(link) -> "$baseUrl/categories/$id"
                    // default, unrecognised link type
                    else -> null
                }?.let { Uri.parse(it) }?.buildUpon()?.also { builder ->
                    uri.queryParameterNames?.forEach { key ->
                        builder.appendQueryParameter(key, uri.getQueryParameter(key))
                    }
                    // The link's own query parameters are copied first, and
                    // source=push_notification is appended after them.
                    resolved = builder
                            .appendQueryParameter("source", "push_notification")
                            .build().toString()
                }
            }
        }

        return resolved
    }

    /**
     * True for an event-prefixed first segment followed by a non-blank one, such as /events/7, or
     * for a feed-prefixed segment followed by an event-prefixed one. /events alone is false.
     */
    fun isEventLink(url: String?): Boolean {
        if (!url.isNotNullOrBlank()) {
            return false
        }
        val uri = Uri.parse(url)
        val segments = uri.pathSegments
        if (segments.isEmpty()) {
            return false
        }
        return (segments.firstOrNull()?.startsWith("event") == true && segments.getOrNull(1).isNotNullOrBlank()) ||
            (segments.firstOrNull()?.startsWith("feed") == true &&
                segments.getOrNull(1)?.startsWith("event") == true)
    }

    fun isVenueLink(url: String?): Boolean {
        if (!url.isNotNullOrBlank()) {
            return false
        }
        val uri = Uri.parse(url)
        val segments = uri.pathSegments
        if (segments.isEmpty()) {
            return false
        }
        return segments.firstOrNull()?.startsWith("venue") == true
    }

    /**
     * Matches a substring anywhere in the text, including host or query, unlike the segment-based
     * checks. Both spellings are listed because "/categories" does not contain "/category".
     */
    fun isCategoryLink(url: String?) = url != null && (url.contains("/categories") || url.contains("/category"))

    fun isPurchaseLink(url: String?): Boolean {
        if (!url.isNotNullOrBlank()) {
            return false
        }
        val uri = Uri.parse(url)
        val segments = uri.pathSegments
        if (segments.isEmpty()) {
            return false
        }
        return segments.firstOrNull()?.startsWith("purchase") == true
    }

    /**
     * Returns the segment right after the first categories or category segment, matched
     * case-insensitively, as an Int: /categories/15/shows gives 15. A non-numeric segment makes
     * toInt throw, and the catch leads to 0. URI.create sits outside the try, so a malformed URL
     * throws out of this function.
     */
    fun parseCategoryId(url: String?): Int {
        if (url.isNullOrBlank()) return 0
        val uri = URI.create(url)
        val path = uri.path
        if (path.isNullOrBlank()) return 0
        try {
            val parts = path.split("/")
            var found = false
            for (part in parts) {
                if (found) {
                    return part.toInt()
                }
                if (part.equals("categories", true) || part.equals("category", true)) {
                    found = true
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return 0
    }

    /**
     * Walks the path the same way as parseCategoryId but returns the raw text: /category/comedy
     * gives "comedy", and "/categories/" gives an empty string.
     */
    fun extractCategorySlug(url: String?): String? {
        if (url.isNullOrBlank()) return null
        val uri = URI.create(url)
        val path = uri.path
        if (path.isNullOrBlank()) return null
        val parts = path.split("/")
        var found = false
        for (part in parts) {
            if (found) {
                return part
            }
            if (part.equals("categories", true) || part.equals("category", true)) {
                found = true
            }
        }
        return null
    }

    fun isHoldLink(url: String?): Boolean {
        if (!url.isNotNullOrBlank()) {
            return false
        }
        val uri = Uri.parse(url)
        return uri.pathSegments.firstOrNull() == "holds"
    }

    /**
     * Besides the exact shortcut, any text containing the hold prefix counts, which also covers
     * plural holds links in the app scheme.
     */
    fun isMyTicketsLink(url: String?): Boolean =
        url == "tickets://tickets.example/shortcuts/my_tickets" ||
            url?.contains("tickets://tickets.example/hold") == true

    fun handleIntent(activity: Activity, callback: (String) -> Unit) {
        // The referrer host is saved only when the activity reports a referrer with a host.
        activity.referrer?.host?.also { host -> repository.goldstarApi.preferences.referrer = host }
        resolveLink(activity, activity.intent?.dataString, callback)
    }

    // Older deep-link router (DeepLinkActivity), in the link forms the app shows for each screen
    /** A link MainActivity.handleLink handles itself: a tickets shortcut, an e-mail change or a password reset. */
    fun isMainLink(url: String?): Boolean =
        isMyTicketsLink(url) || isEmailChangeLink(url) ||
            (url.isNotNullOrBlank() && Uri.parse(url).pathSegments.firstOrNull() == "password_resets")

    /** A member's public profile, /users/{id} (ProfileActivity reads the id). */
    fun isProfileLink(url: String?): Boolean =
        url.isNotNullOrBlank() && Uri.parse(url).pathSegments.firstOrNull() == "users"

    /** A show's checkout, .../checkout... (CheckoutActivity cuts it back to the show). */
    fun isCheckoutAltLink(url: String?): Boolean =
        url.isNotNullOrBlank() && Uri.parse(url).pathSegments.contains("checkout")

    /** The membership page, /account/red_velvet (the account's red_velvet_membership link). */
    fun isRedVelvetLink(url: String?): Boolean =
        url.isNotNullOrBlank() && Uri.parse(url).pathSegments.contains("red_velvet")

    /** A link that asks the main screen to reload: its last segment is "refresh". */
    fun isMainRefreshLink(url: String?): Boolean =
        url.isNotNullOrBlank() && Uri.parse(url).pathSegments.lastOrNull() == "refresh"

    /** A sign-in link, /magic-links/{token} (MagicLinkDeepLinkActivity reads the token). */
    fun isMagicLink(url: String?): Boolean =
        url.isNotNullOrBlank() && Uri.parse(url).pathSegments.firstOrNull() == "magic-links"

    /**
     * The first two segments must be exactly account and user_email_change, and any later segments
     * are ignored.
     */
    fun isEmailChangeLink(url: String?): Boolean {
        if (!url.isNotNullOrBlank()) {
            return false
        }
        val uri = Uri.parse(url)
        val segments = uri.pathSegments
        return segments.firstOrNull() == "account" &&
            segments.getOrNull(1) == "user_email_change"
    }

    /**
     * The callback is not called at all when there is no link. It receives the link unchanged when
     * the link is not in the app scheme or when resolveDeepLink returns null.
     */
    private fun resolveLink(activity: Activity, it: String?, callback: (it: String) -> Unit) {
        (it ?: activity.intent.dataString)?.also { deepLink ->
            // log deep link
            analytics.tagDeepLinkLaunch(deepLink)

            var newLink = deepLink
            if (isAppScheme(deepLink)) {
                resolveDeepLink(repository.apiBaseUrl, deepLink)?.also {
                    newLink = it
                }
            }
            callback(newLink)
        }
    }
}
