/*
 * An image view that shows a filled or empty heart and toggles the star when tapped. It works like
 * StarringChip: bindStar installs a StarringHelper that reports back to this view, and the view
 * swaps its image and relays onStarToggled to its optional listener.
 */
package com.garlenex.ui.custom

import android.content.Context
import android.util.AttributeSet
import android.view.View

import androidx.appcompat.widget.AppCompatImageView

import com.garlenex.R
import com.garlenex.helper.StarringHelper
import com.garlenex.model.rest.Starrable
import com.garlenex.model.rest.bean.Star

class StarringImageView(context: Context, attrs: AttributeSet?) : AppCompatImageView(context, attrs),
    StarringHelper.OnStarToggleListener,
    View.OnClickListener {

    /**
     * This is public and can be replaced from outside, but only bindStar makes this view the
     * helper's listener.
     */
    var starringHelper: StarringHelper? = null
    var onStarToggleListener: StarringHelper.OnStarToggleListener? = null

    init {
        this.setImageResource(R.drawable.ic_empty_heart)
        this.setOnClickListener(this)
    }

    override fun onStarToggled(starrable: Starrable?, starred: Boolean) {
        this.setImageResource(
            when {
                starred -> R.drawable.ic_filled_heart
                else -> R.drawable.ic_empty_heart
            }
        )
        onStarToggleListener?.onStarToggled(starrable, starred)
    }


    /**
     * The image is filled only when star is non-null; starCount is used only by the helper.
     */
    fun bindStar(starrable: Starrable?, starCount: Int, star: Star?) {
        starringHelper = StarringHelper(starrable, starCount, star, this)
        this.setImageResource(
            when {
                star != null -> R.drawable.ic_filled_heart
                else -> R.drawable.ic_empty_heart
            }
        )
    }

    override fun onClick(v: View) {
        // Does nothing until bindStar has set a helper.
        starringHelper?.toggleStar(this.context)
    }


}
