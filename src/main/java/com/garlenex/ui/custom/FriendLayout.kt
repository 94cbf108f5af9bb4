/*
 * Builds a horizontal friend row from the view_friend layout, padded 16dp on the sides and 8dp top
 * and bottom. Its image shows a placeholder until setImageUrl loads a picture, and setName sets
 * the label.
 */
package com.garlenex.ui.custom

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.garlenex.R
import com.garlenex.util.BitmapUtil
import com.garlenex.util.dpToPx
import com.garlenex.util.loadImage

class FriendLayout @JvmOverloads constructor(context: Context, attributeSet: AttributeSet? = null) : LinearLayout(context, attributeSet) {

    private val imageView: ImageView
    private val nameView: TextView

    init {
        View.inflate(context, R.layout.view_friend, this)
        gravity = Gravity.CENTER_VERTICAL
        orientation = HORIZONTAL

        setPadding(context.dpToPx(16), context.dpToPx(8), context.dpToPx(16), context.dpToPx(8))
        // The casts throw if the layout lacks views with these ids of these types.
        imageView = findViewById(R.id.image) as ImageView
        nameView = findViewById(R.id.name) as TextView
        BitmapUtil.showPlaceholder(imageView)
    }

    fun setName(name: String?) {
        nameView.text = name
    }

    fun setImageUrl(url: String?) {
        imageView.loadImage(url)
    }
}
