/*
 * A Material chip that shows a filled or empty heart for an item's starred state and toggles the
 * star when tapped. bindStar builds a StarringHelper with this chip as its listener. A click asks
 * that helper to toggle, and the helper's onStarToggled callback updates the icon and then relays
 * to onStarToggleListener. Before the first bindStar the helper is null, so clicks do nothing.
 */
package com.garlenex.ui.custom

import android.content.Context
import android.util.AttributeSet
import android.view.View

import com.garlenex.R
import com.garlenex.helper.StarringHelper
import com.garlenex.model.rest.Starrable
import com.garlenex.model.rest.bean.Star
import com.garlenex.util.dpToPx
import com.garlenex.util.logDebug
import com.google.android.material.chip.Chip

class StarringChip(context: Context, attrs: AttributeSet? = null) : Chip(context, attrs),
    StarringHelper.OnStarToggleListener,
    View.OnClickListener {
    /**
     * Called after the chip has updated its own icon.
     */
    var onStarToggleListener: StarringHelper.OnStarToggleListener? = null
    var starringHelper: StarringHelper? = null

    init {
        this.setChipIconResource(R.drawable.ic_empty_heart)
        this.chipIconSize = context.dpToPx(20).toFloat()
        this.chipStartPadding = context.dpToPx(8).toFloat()
        this.setOnClickListener(this)
    }

    /**
     * Each call replaces the helper. The icon is filled only when star is non-null; starCount goes
     * only to the helper, since this chip shows no count.
     */
    fun bindStar(starrable: Starrable?, starCount: Int, star: Star?) {
        starringHelper = StarringHelper(starrable, starCount, star, this)
        this.setChipIconResource(
            when {
                star != null -> R.drawable.ic_filled_heart
                else -> R.drawable.ic_empty_heart
            }
        )
    }

    override fun onStarToggled(starrable: Starrable?, starred: Boolean) {
        this.setChipIconResource(
            when {
                starred -> R.drawable.ic_filled_heart
                else -> R.drawable.ic_empty_heart
            }
        )

        onStarToggleListener?.onStarToggled(starrable, starred)
    }

    override fun onClick(v: View) {
        logDebug("Chip clicked")
        starringHelper?.toggleStar(this@StarringChip.context)
    }
}
