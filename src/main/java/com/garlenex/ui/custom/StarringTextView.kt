/*
 * Builds a horizontal row in code, with a heart icon followed by a red count text, and a
 * borderless ripple on the whole row. populate installs a StarringHelper that reports back to this
 * view. A tap anywhere on the row asks the helper to toggle. onStarToggled then reformats the
 * count, unless textLocked is set, and swaps the icon. This class has no outer listener, so
 * toggles are not relayed beyond it.
 */
package com.garlenex.ui.custom

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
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
import com.garlenex.util.getThemeDrawable
import com.google.android.material.textview.MaterialTextView

class StarringTextView(
    context: Context,
    attrs: AttributeSet?
) : LinearLayout(context, attrs), StarringHelper.OnStarToggleListener,
    View.OnClickListener{
    private val iconView: ImageView
    private val countView: TextView

    init {

        // The ripple is on the layout itself because the whole row is the touch target.
        this.background = context.getThemeDrawable(R.attr.selectableItemBackgroundBorderless
        )

        iconView = AppCompatImageView(context)
        countView = MaterialTextView(context).apply {
            this.setTextColor(context.getColor(R.color.texty_material_red))
            // The size comes from a dimension already in pixels, so COMPLEX_UNIT_PX keeps it from
            // being scaled again; getDimensionPixelOffset truncates it to an int.
            this.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                resources.getDimensionPixelOffset(R.dimen.starred_text_size).toFloat()
            )
            this.lineHeight = resources.getDimensionPixelOffset(R.dimen.starred_text_line_height)
        }

        this.addView(iconView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
            this.gravity = Gravity.CENTER
        })
        this.addView(countView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply {
            this.gravity = Gravity.CENTER
        })
        iconView.setImageResource(R.drawable.ic_empty_heart)
        // Only the layout gets a click listener, so taps on the icon or count reach it as taps on
        // the row.
        this.setOnClickListener(this)

        // Shows a sample count in the layout editor preview only.
        if(isInEditMode) {
            countView.text = "52"
        }
    }


    /**
     * Stays null until populate, so clicks before that do nothing.
     */
    private var starringHelper: StarringHelper? = null

    /**
     * When true, onStarToggled keeps the current count text and changes only the icon.
     */
    private var textLocked = false

    /**
     * Older feed rows (SuggestedAdapter), as the sibling views' bindStar binds theirs: a new
     * helper formats the count; the icon is filled only when star is non-null.
     */
    fun populate(starrable: Starrable?, starCount: Int, star: Star?) {
        starringHelper = StarringHelper(starrable, starCount, star, this)
        starringHelper?.formatLikeCount(countView)
        iconView.setImageResource(if (star != null) R.drawable.ic_filled_heart else R.drawable.ic_empty_heart)
    }

    override fun onStarToggled(starrable: Starrable?, starred: Boolean) {
        if (!textLocked) {
            starringHelper?.formatLikeCount(countView)
        }
        when {
            starred -> iconView.setImageResource(R.drawable.ic_filled_heart)
            else -> iconView.setImageResource(R.drawable.ic_empty_heart)
        }
    }

    override fun onClick(v: View) {
        starringHelper?.toggleStar(this.context)
    }
}
