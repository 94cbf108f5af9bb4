/*
 * Shows the help screen, reporting a screen view on each resume and wiring its button and links
 * once the view exists. The terms and privacy handlers read the hal links from the repository at
 * click time, so they open whatever URL is stored then, possibly null. Views are found through a
 * per-fragment cache that is emptied when the view is destroyed.
 */
package com.garlenex.ui.fragment

import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.garlenex.R
import com.garlenex.analytics
import com.garlenex.analytics.Analytics
import com.garlenex.repository
import com.garlenex.util.GeneralUtil

class HelpFragment : GoldstarBaseFragment(R.layout.fragment_help){
    override var isAdjustForKeyboard: Boolean = false

    override fun onResume() {
        super.onResume()

        analytics.trackScreenView(activity, Analytics.helpScreen)
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)

        findCachedView<Button>(R.id.newTicketButton)?.setOnClickListener {
            openNewTicket()
        }

        findCachedView<TextView>(R.id.supportPageLink)?.setOnClickListener {
            openSupportPage()
        }

        findCachedView<TextView>(R.id.termsOfServiceLink)?.setOnClickListener {
            val hal = repository.getHalLinks()
            GeneralUtil.openUrlInCustomTab(activity, hal?.termsOfServiceLink)
        }

        findCachedView<TextView>(R.id.privacyPolicyLink)?.setOnClickListener {
            val hal = repository.getHalLinks()
            GeneralUtil.openUrlInCustomTab(activity, hal?.privacyPolicyLink)
        }
    }

    // MEMORY CACHING OF VIEWS

    private val viewCache: MutableMap<Int, View> = mutableMapOf()

    /**
     * Returns the cached view for id, else searches the current view hierarchy and caches a hit. A
     * miss, or no view yet, caches nothing and yields null.
     */
    fun <T: View> findCachedView(id: Int): T? {
        return viewCache[id] as? T
            ?: view?.findViewById<T>(id)?.also {
                viewCache[id] = it
            }
    }

    /**
     * Clearing here stops the next view hierarchy from being handed views from the destroyed one.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

    override fun clearViewCache() {
        viewCache.clear()
    }
}
