package com.garlenex.ui.custom

import android.content.Context
import androidx.appcompat.widget.AppCompatImageHelper
import android.util.AttributeSet
import de.hdodenhof.circleimageview.CircleImageView

/**
 * A CircleImageView that has support for AppCompat Helpers, like tinting
 */
class AppCompatCircleImageView(c: Context,
                               attrs: AttributeSet?,
                               defStyle: Int) : CircleImageView(c, attrs, defStyle) {

    constructor(c: Context, attrs: AttributeSet) : this(c, attrs, 0)

    constructor(c: Context) : this(c, null, 0)

    private val imageHelper = AppCompatImageHelper(this)

    /**
     * Initialize the tinting behavior from the XML attributes
     */
    init {
        // Kotlin runs property initializers and init blocks in declaration order, so imageHelper
        // is set by now; moving this block above its declaration would use it before it exists.
        imageHelper.loadFromAttributes(attrs, defStyle)
    }

    /**
     * Delegate to the underlying tinting helper.
     */
    override fun setImageResource(resId: Int) {
        imageHelper.setImageResource(resId)
    }


}
