package com.garlenex.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.fragment.app.Fragment
import com.garlenex.R
import com.garlenex.helper.DeepLinkHelper
import com.garlenex.repository
import com.garlenex.ui.detail.event.EventFragment
import com.garlenex.ui.detail.ticket.TicketFragment
import com.garlenex.ui.detail.venue.VenueFragment
import com.garlenex.util.loadImage

/**
 * The older app's detail screen: one detail fragment (an event, a venue or a purchase) under the
 * toolbar and a hero image. Which one comes from the extras the [Builder] put (a purchase id or
 * link; a self link under [hrefKey] with an id under [idKey]) or from the link it was started
 * with; the extras are the fragment's arguments. Detail fragments open further details on top
 * with [showDetail].
 */
class DetailActivity : GoldstarBaseActivity(R.layout.activity_detail) {

    private val heroImage: ImageView? get() = findViewById(R.id.heroImage)
    private val detailContainer: View? get() = findViewById(R.id.detailContainer)
    private val loading: View? get() = findViewById(R.id.loading)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupToolbar()

        // A recreated activity keeps the fragments the manager restored.
        if (savedInstanceState == null) {
            val detail = createDetail()
            if (detail == null) {
                finish()
                return
            }
            showDetail(detail, true)
        }
    }

    /**
     * The detail that the extras or the link name; null when they name none.
     */
    private fun createDetail(): Fragment? {
        val extras = intent.extras ?: Bundle()
        val link = intent.dataString
        // A web link is read through the API link of what it shows
        val href = extras.getString(hrefKey) ?: DeepLinkHelper.resolveDeepLink(repository.getBaseUrl(), link)
        return when {
            extras.containsKey(purchaseIdKey) || extras.containsKey(purchaseLinkKey) ->
                TicketFragment.newInstance(extras.getInt(purchaseIdKey), extras.getString(purchaseLinkKey))
            DeepLinkHelper.isPurchaseLink(href) ->
                TicketFragment.newInstance(DeepLinkHelper.lastPathSegment(href)?.toIntOrNull() ?: 0, href)
            DeepLinkHelper.isVenueLink(href) ->
                VenueFragment.newInstanceForLink(href)
            href != null || extras.containsKey(idKey) ->
                EventFragment.newInstance(href, extras.getInt(idKey), isDeepLinked = link != null)
            else -> null
        }?.apply {
            // The extras go along, so a fragment reads the ones the Builder put (idKey, hrefKey...)
            arguments = (arguments ?: Bundle()).apply { putAll(extras) }
        }
    }

    /**
     * Shows [fragment] in the detail container: as the first detail when [isRoot], else on top of
     * the current one, which Back returns to.
     */
    fun showDetail(fragment: Fragment, isRoot: Boolean) {
        supportFragmentManager.beginTransaction().apply {
            replace(R.id.detailContainer, fragment)
            if (!isRoot) {
                addToBackStack(fragment.javaClass.name)
            }
        }.commit()
    }

    /**
     * The detail fragment has bound its content: the loading indicator goes.
     */
    fun onContentLoaded() {
        loading?.visibility = View.GONE
    }

    /**
     * Shows or hides the detail content, faded when [animate], then runs [endAction]. Hidden, the
     * loading indicator shows in its place.
     */
    fun animateContent(show: Boolean, animate: Boolean, endAction: Runnable?) {
        val content = detailContainer ?: return
        loading?.visibility = if (show) View.GONE else View.VISIBLE
        content.animate().cancel()
        if (animate) {
            content.animate()
                .alpha(if (show) 1f else 0f)
                .withEndAction { endAction?.run() }
                .start()
        } else {
            content.alpha = if (show) 1f else 0f
            endAction?.run()
        }
    }

    fun setToolbarTitle(title: CharSequence?) {
        getToolbar()?.title = title
    }

    /**
     * Shows the image at [url] above the detail; a blank url hides it.
     */
    fun loadHeroImage(url: String?) {
        heroImage?.visibility = if (url.isNullOrBlank()) View.GONE else View.VISIBLE
        heroImage.loadImage(url)
    }

    class Builder(context: Context) {
        private val intent = Intent(context, DetailActivity::class.java)

        /** Puts every extra of [bundle]; they become the detail fragment's arguments. */
        fun extras(bundle: Bundle) = apply { intent.putExtras(bundle) }

        /** The self link (API href) of the event, venue or purchase to show. */
        fun selfLink(href: String?) = apply { intent.putExtra(hrefKey, href) }

        /** The id of what [selfLink] links to. */
        fun id(id: Int) = apply { intent.putExtra(idKey, id) }

        /** A web link to an event, venue or purchase page ([isDetailLink]). */
        fun link(url: String?) = apply { intent.data = url?.let { Uri.parse(it) } }

        fun build() = intent
    }

    companion object {
        /** Extra (and fragment argument) keys, as the current detail fragments read them. */
        const val hrefKey = "href"
        const val idKey = "id"
        const val purchaseIdKey = "purchaseId"
        const val purchaseLinkKey = "purchaseLink"

        /**
         * Whether [link] leads to a page that this screen shows: an event, a venue or a purchase.
         */
        fun isDetailLink(link: String?) =
            DeepLinkHelper.isEventLink(link) || DeepLinkHelper.isVenueLink(link) || DeepLinkHelper.isPurchaseLink(link)
    }
}
