/*
 * Builds a vertical column in code: a fixed-size heart icon above a single-line count. bindStar
 * installs a StarringHelper that reports back to this view and fills the count and icon. Only the
 * icon is clickable. A tap asks the helper to toggle, and onStarToggled refreshes the count and
 * icon and then relays the toggle to onStarToggleListener.
 */
package com.garlenex.ui.custom

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView

import com.garlenex.R
import com.garlenex.helper.StarringHelper
import com.garlenex.model.rest.Starrable
import com.garlenex.model.rest.bean.Star
import com.garlenex.util.dpToPx
import com.garlenex.util.getThemeDrawable
import com.google.android.material.textview.MaterialTextView

class StarringView(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs),
    StarringHelper.OnStarToggleListener,
    View.OnClickListener {

    private var starringHelper: StarringHelper? = null
    private val iconView: ImageView
    private val countView: TextView
    var onStarToggleListener: StarringHelper.OnStarToggleListener? = null

    init {
        this.gravity = Gravity.CENTER_HORIZONTAL
        this.orientation = VERTICAL

        iconView = AppCompatImageView(context)
            .apply {
                // The icon is fixed at 24 by 21 dp, converted to pixels.
                this.layoutParams = LayoutParams(context.dpToPx(24), context.dpToPx(21))
                setImageResource(R.drawable.ic_empty_heart)
                background = context.getThemeDrawable(R.attr.selectableItemBackgroundBorderless)
                // The click listener is set on the icon, not the column, so taps on the count do
                // nothing.
                this.setOnClickListener(this@StarringView)
            }
        this.addView(iconView)
        countView = MaterialTextView(context)
            .apply {
                this.layoutParams = LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)
                this.gravity = Gravity.CENTER
                this.maxLines = 1
                // The single-argument setTextSize takes sp, while lineHeight is given in pixels
                // converted from 28 dp.
                this.setTextSize(16f)
                this.setLineHeight(context.dpToPx(28))
            }

        // Shows a sample count in the layout editor preview only.
        if(isInEditMode) {
            countView.text = "39"
        }

        this.addView(countView)
    }


    fun bindStar(starrable: Starrable?, starCount: Int, star: Star?) {
        starringHelper = StarringHelper(starrable, starCount, star, this@StarringView)
        val iconRes = when {
            // The icon depends on the star read back from the new helper, not on the star argument
            // itself.
            starringHelper?.getStar() != null -> R.drawable.ic_filled_heart
            else -> R.drawable.ic_empty_heart
        }
        starringHelper?.formatLikeCount(countView)
        iconView.setImageResource(iconRes)
    }

    override fun onStarToggled(starrable: Starrable?, starred: Boolean) {
        // The count is refreshed before the icon swap and before the outer listener is told, so
        // the listener sees the view already updated.
        starringHelper?.formatLikeCount(countView)

        when {
            starred -> iconView.setImageResource(R.drawable.ic_filled_heart)
            else -> iconView.setImageResource(R.drawable.ic_empty_heart)
        }
        onStarToggleListener?.onStarToggled(starrable, starred)
    }

    override fun onClick(view: View?) {
        // Does nothing until bindStar has set a helper.
        starringHelper?.toggleStar(this.context)
    }
}
