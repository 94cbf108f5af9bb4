/*
 * Supplies the rows of a home-screen collection widget, turning event listings into one
 * RemoteViews per row. The system binds to the service and gets a factory from it. The factory's
 * onCreate gets the repository, onDataSetChanged blocks while it loads listings for the current
 * territory into an in-memory list, and getCount and getViewAt read that list to build each row's
 * thumbnail, title, venue line and prices. Each live row also gets a fill-in intent carrying the
 * event's self link, which merges with the template set by GoldstarAppWidgetProvider so that a tap
 * reaches its onReceive. When useSampleData is true, the factory reads a fixed list of three
 * sample events instead.
 */
package com.garlenex.widget

import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.view.View
import android.widget.RemoteViews
import android.widget.RemoteViewsService

import com.garlenex.GoldstarApplication
import com.garlenex.R
import com.garlenex.model.rest.bean.Address
import com.garlenex.model.rest.bean.Event
import com.garlenex.model.rest.bean.Venue
import com.garlenex.repository.Repository
import com.garlenex.util.BitmapUtil
import com.garlenex.util.HtmlCompat
import com.garlenex.util.LogUtil
import com.garlenex.util.addAllIfNotNull
import com.garlenex.util.dpToPx
import com.garlenex.util.isNotNullOrBlank
import kotlinx.coroutines.runBlocking

/** Provides a simple ListView of events */
class EventWidgetService : RemoteViewsService() {

    /**
     * Called when a RemoteViews adapter binds to this service; delegates to createFactory.
     */
    override fun onGetViewFactory(intent: Intent?): RemoteViewsService.RemoteViewsFactory {
        return createFactory(intent)
    }

    fun createFactory(intent: Intent?): EventRemoteViewsFactory {
        return EventRemoteViewsFactory()
    }

    /**
     * This is the factory that will provide data to the collection widget.
     */
    inner class EventRemoteViewsFactory() : RemoteViewsService.RemoteViewsFactory {
        /**
         * When true, getCount and getViewAt read sampleEvents(), and onDataSetChanged and
         * onDestroy leave the events list alone.
         */
        private var useSampleData = false
        /**
         * The 80 dp thumbnail width, converted to pixels for the device.
         */
        private val thumbnailWidth = applicationContext.dpToPx(80)
        /**
         * Height is width times 1.78, truncated by toInt; for example, 160 px wide gives 284 px
         * high (284.8 truncated).
         */
        private val thumbnailHeight = (thumbnailWidth * 1.78).toInt()
        /**
         * Assigned in onCreate, which must run before onDataSetChanged reads it, or access throws
         * UninitializedPropertyAccessException.
         */
        private lateinit var repository: Repository
        /**
         * Rows cache: written only by onDataSetChanged and onDestroy, read by getCount and
         * getViewAt.
         */
        private val events = ArrayList<Event>()

        override fun onCreate() {
            // In onCreate() you setup any connections / cursors to your data source. Heavy lifting,
            // for example downloading or creating content etc, should be deferred to onDataSetChanged()
            // or getViewAt(). Taking more than 20 seconds in this call will result in an ANR.
            repository = Repository.getInstance(applicationContext)
        }

        /**
         * Returning null lets the widget host show its default loading view while rows are built.
         */
        override fun getLoadingView(): RemoteViews? {
            return placeholderView()
        }

        fun placeholderView(): Nothing? {
            return null
        }

        /**
         * Does nothing in sample mode or when no territory is selected, so the previous list stays
         * as it was.
         */
        override fun onDataSetChanged() {
            if (!useSampleData && application != null && repository.getCurrentTerritory() != null) {
                try {
                    // Call for updated data
                    val updatedListings = runBlocking {
                        // Without a territory the id falls back to 0, and a null search link is
                        // passed on as is.
                        GoldstarApplication.app.repository.getListings(
                            repository.getHalLinks()?.searchLink,
                            repository.getCurrentTerritory()?.id ?: 0
                        )
                    }

                    // Update listing cache
                    events.clear()
                    // The clear runs only after the fetch returns, so an exception leaves the old
                    // rows in place, while a null result or null listings leaves the list empty.
                    events.addAllIfNotNull(updatedListings?.listings)
                } catch (e: Exception) {
                    // The error is logged and swallowed, so the widget keeps showing its earlier
                    // rows.
                    LogUtil.error(javaClass.simpleName, "Error fetching listings for widget", e)
                }
            }
        }

        override fun onDestroy() {
            if (!useSampleData) {
                events.clear()
            }
        }

        override fun getCount(): Int {
            // The host calls getViewAt for positions 0 up to this count minus one.
            return if (useSampleData) sampleEvents().size else events.size
        }

        /**
         * Builds one row; in live mode a position past the end of events returns the bare layout
         * with no data bound.
         */
        override fun getViewAt(position: Int): RemoteViews {
            // Construct a remote views item based on the listing XML file and set the text based
            // on the position.
            val views = RemoteViews(applicationContext.packageName, R.layout.list_event_widget)

            if (useSampleData) {
                val event = sampleEvents()[position]
                if (event.imageUrl.isNotNullOrBlank()) {
                    try {
                        // runBlocking holds this row until the image loads; height is passed
                        // before width.
                        val bitmap = runBlocking { BitmapUtil.getImageAsBitmapSynchronously(applicationContext, event.imageUrl,
                                thumbnailHeight, thumbnailWidth) }
                        // A null bitmap leaves the layout's own image in place.
                        if (bitmap != null) {
                            views.setImageViewBitmap(R.id.image, bitmap)
                        }
                    } catch (e: Exception) {
                        LogUtil.error(javaClass.simpleName, "Error getting image for event", e)
                    }
                }
                // Titles carry HTML markup such as italics, which is converted to styled text.
                views.setTextViewText(R.id.title, HtmlCompat.fromHtml2(event.title))
                // Fills the venue format string with name, locality and region, any of which may
                // be null.
                views.setTextViewText(R.id.location, applicationContext.getString(R.string.event_card_venue,
                        event.venue?.name, event.venue?.address?.locality, event.venue?.address?.region))
                // Sample rows set no struck-out price and no click intent.
                views.setTextViewText(R.id.price, event.ourPrice)
            } else if (position < events.size) {
                val event = events[position]
                if (event.imageUrl.isNotNullOrBlank()) {
                    try {
                        val bitmap = runBlocking { BitmapUtil.getImageAsBitmapSynchronously(applicationContext, event.imageUrl,
                                thumbnailHeight, thumbnailWidth) }
                        if (bitmap != null) {
                            views.setImageViewBitmap(R.id.image, bitmap)
                        }
                    } catch (e: Exception) {
                        LogUtil.error(javaClass.simpleName, "Error getting image for event", e)
                    }
                }
                views.setTextViewText(R.id.title, HtmlCompat.fromHtml2(event.title))
                val venue = event.venue
                val address = venue?.address
                views.setTextViewText(R.id.location, applicationContext.getString(R.string.event_card_venue,
                        venue?.name, address?.locality, address?.region))
                // Handle discounted ticket prices
                if (event.fullPrice.isNotNullOrBlank()) {
                    // Show original price struck out
                    views.setViewVisibility(R.id.full_price, View.VISIBLE)
                    views.setTextViewText(R.id.full_price, event.fullPrice)
                    // Calls TextView.setPaintFlags by reflection; the value replaces the existing
                    // flags, so anti-aliasing is included along with strike-through.
                    views.setInt(R.id.full_price, "setPaintFlags",
                            Paint.ANTI_ALIAS_FLAG or Paint.STRIKE_THRU_TEXT_FLAG)
                } else {
                    // Don't show the original price struck out
                    views.setViewVisibility(R.id.full_price, View.GONE)
                }
                views.setTextViewText(R.id.price, event.ourPrice)

                // Update extra bundle
                val extras = Bundle()
                // The key that GoldstarAppWidgetProvider.onReceive reads to find the URL to open.
                extras.putString(GoldstarAppWidgetProvider.hrefKey, event.selfLink)
                val fillInIntent = Intent()
                // The fill-in intent carries only extras; the system merges it into the broadcast
                // template set in onUpdate.
                fillInIntent.putExtras(extras)

                // Make it possible to distinguish the individual on-click
                // action of a given item
                views.setOnClickFillInIntent(R.id.widget_item, fillInIntent)
            }

            return views
        }


        /**
         * Every row uses the single list_event_widget layout.
         */
        override fun getViewTypeCount(): Int {
            return 1
        }

        /**
         * Ids equal positions, so with hasStableIds true an id names a slot in the list, not a
         * particular event.
         */
        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun hasStableIds(): Boolean {
            return true
        }

        /**
         * Builds a new list on each call, so every getCount and getViewAt in sample mode creates
         * three events.
         */
        private fun sampleEvents(): ArrayList<Event> {
            return arrayListOf(
                    Event(
                            imageUrl = "https://images.example/media/114/2/unknown-5.jpg",
                            ourPrice = "$10.00 - $33.00",
                            title = "<i>For the Record: Tarantino</i>\" -- Updated Music-Movie Mash-Up",
                            venue = Venue(
                                    name = "Example Lounge",
                                    address = Address(
                                            locality = "Los Angeles",
                                            region = "CA"))),
                    Event(
                            imageUrl = "https://images.example/media/115/3/1428342519-1422473591" +
                                    "-1415666907-book_of_mormon_tickets.jpg",
                            ourPrice = "$75.00 - $90.00",
                            title = "<i>The Book of Mormon</i>",
                            venue = Venue(
                                    name = "Example Playhouse",
                                    address = Address(
                                            locality = "San Francisco",
                                            region = "CA"))),
                    Event(
                            imageUrl = "https://images.example/media/114/9/1413480871-wicked-tickets.jpg",
                            ourPrice = "$49.00 - $195.00",
                            title = "<i>Wicked</i>",
                            venue = Venue(
                                    name = "Example Theatre",
                                    address = Address(
                                            locality = "Hollywood",
                                            region = "CA")))
            )
        }
    }
}
