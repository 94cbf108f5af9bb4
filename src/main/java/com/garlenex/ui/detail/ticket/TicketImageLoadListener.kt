package com.garlenex.ui.detail.ticket

import android.graphics.drawable.Drawable
import android.view.View
import android.widget.ProgressBar
import com.garlenex.R
import com.garlenex.util.OnImageLoadedListener

/**
 * Hides the fragment's progress bar once an image has
 * loaded or failed to load.
 */
internal class TicketImageLoadListener(val fragment: TicketFragment)
    : OnImageLoadedListener {

    /**
     * This method is called when the image has loaded successfully,
     * and hides the "loading" progress bar.
     */
    override fun onLoadSucceeded(drawable: Drawable?): Boolean {
        // The fragment's view is null once the fragment has no view, and then nothing is hidden.
        fragment.view?.findViewById<ProgressBar?>(R.id.t5)?.visibility = View.GONE
        // The same false result is returned on success and on failure.
        return false
    }

    /**
     * Handle the failure of the image loader by hiding the
     * "loading" progress bar.
     */
    override fun onFailure(e: java.lang.Exception?): Boolean {
        // The progress bar is hidden on failure too, so it never stays visible after a failed
        // load.
        fragment.view?.findViewById<ProgressBar?>(R.id.t5)?.visibility = View.GONE
        return false
    }

}
