/*
 * Configures each placed widget instance and handles taps on its rows. For every widget id,
 * onUpdate builds a layout with a logo that opens MainActivity, a list backed by
 * EventWidgetService, an empty view, and a broadcast template that sends the "event" action back
 * to this receiver. Rows add an href extra through fill-in intents. onReceive matches the action,
 * records an analytics page view and opens DeepLinkActivity with that URL.
 */
package com.garlenex.widget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.RemoteViews

import com.garlenex.GoldstarApplication
import com.garlenex.R
import com.garlenex.analytics.Analytics
import com.garlenex.ui.DeepLinkActivity
import com.garlenex.ui.MainActivity
import com.garlenex.util.LogUtil

/** Broadcast Receiver that configures the widget. */
class GoldstarAppWidgetProvider : AppWidgetProvider() {

    companion object {
        private val TAG = GoldstarAppWidgetProvider::class.java.simpleName
        /**
         * The action that marks a row-tap broadcast; onReceive compares against it.
         */
        val eventAction = "event"
        /**
         * The extra key written by EventWidgetService for each row.
         */
        val hrefKey = "href"
    }

    override fun onEnabled(context: Context?) {
        super.onEnabled(context)
        // After the first/all widget instances are enabled
        LogUtil.debug(TAG, "Widget, onEnabled()")
        GoldstarApplication.app.analytics.trackPageView(
                Analytics.widgetEnabled)
    }

    override fun onDisabled(context: Context?) {
        super.onDisabled(context)
        // After the last/all widget instances have been disabled
        LogUtil.debug(TAG, "Widget onDisabled()")
        GoldstarApplication.app.analytics.trackPageView(
                Analytics.widgetDisabled)
    }

    /**
     * A null id array means no widget is updated.
     */
    override fun onUpdate(context: Context?, appWidgetManager: AppWidgetManager?, appWidgetIds: IntArray?) {
        super.onUpdate(context, appWidgetManager, appWidgetIds)
        LogUtil.debug(TAG, "Widget onUpdate()")

        appWidgetIds?.forEach {
            // Build the widget layout
            val provider = RemoteViews(context?.packageName, R.layout.view_widget)
            provider.setImageViewResource(R.id.logo, R.drawable.goldstar_toolbar_logo_white_on_blue)

            // Set up the collection
            val svcIntent = Intent(context, EventWidgetService::class.java)
            provider.setRemoteAdapter(R.id.listView, svcIntent)

            // Configure the listview
            val clickIntent = Intent(context, GoldstarAppWidgetProvider::class.java)
            clickIntent.action = eventAction
            clickIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, it)
            // Setting data to the intent's own URI makes each widget id's intent distinct to
            // Intent.filterEquals, so request code 0 still gives one PendingIntent per widget
            // instead of one shared one that FLAG_UPDATE_CURRENT would overwrite.
            clickIntent.data = Uri.parse(clickIntent.toUri(Intent.URI_INTENT_SCHEME))

            // Define the intent template once
            val clickPI = PendingIntent
                    .getBroadcast(context, 0, clickIntent, PendingIntent.FLAG_UPDATE_CURRENT)
            // Template for row taps; each row's fill-in intent supplies the href.
            provider.setPendingIntentTemplate(R.id.listView, clickPI)

            // Shown instead of the list when the adapter count is zero.
            provider.setEmptyView(R.id.listView, R.id.empty_list_view)

            // Launch MainActivity when the logo is clicked
            provider.setOnClickPendingIntent(R.id.logo, PendingIntent
                    .getActivity(context, 0, Intent(context, MainActivity::class.java), 0))

            // Tell the AppWidgetManager to perform an update on the current app widget
            appWidgetManager?.updateAppWidget(it, provider)
        }
    }

    override fun onDeleted(context: Context?, appWidgetIds: IntArray?) {
        // Called when widget instances are deleted
        super.onDeleted(context, appWidgetIds)
        LogUtil.debug(TAG, "Widget onDeleted()")
    }

    override fun onReceive(context: Context, intent: Intent?) {
        LogUtil.debug(TAG, "Widget onReceive()")
        // Row taps are handled before super, which only dispatches the standard widget actions to
        // onUpdate, onEnabled and the other callbacks.
        if (intent?.action == eventAction) {
            GoldstarApplication.app.analytics.trackPageView(
                    // Single Event clicked
                    Analytics.widgetEventClicked)
            // A missing href launches nothing, but the tap has already been tracked.
            val url = intent?.getStringExtra(hrefKey)
            url?.let {
                val clickIntent = DeepLinkActivity.Builder(context).setUrl(url).build()
                // NEW_TASK is needed because a receiver has no activity task to start into.
                clickIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                context.startActivity(clickIntent)
            }
        }
        super.onReceive(context, intent)
    }
}
