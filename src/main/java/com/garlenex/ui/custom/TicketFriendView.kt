/*
 * A horizontal, vertically centered row that inflates its layout into itself and shows a friend's
 * avatar, name and position number. bind sets the name and avatar and can restyle the name.
 * setUser sets both from a User alone. updateIndex numbers the row by its place among its parent's
 * children, so it only gives a result once the view has been added to a ViewGroup.
 */
package com.garlenex.ui.custom

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.setPadding
import com.garlenex.R
import com.garlenex.model.rest.bean.User
import com.garlenex.util.BitmapUtil
import com.garlenex.util.dpToPx

class TicketFriendView(
    context: Context,
    attributeSet: AttributeSet? = null
) : LinearLayout(context, attributeSet) {

    private val nameView: TextView
    private val avatarView: ImageView
    private val friendIndexView: TextView

    init {
        inflate(context, R.layout.view_ticket_friend, this)
        nameView = findViewById(R.id.name)
        avatarView = findViewById(R.id.avatar)
        friendIndexView = findViewById(R.id.friendIndex)
        gravity = Gravity.CENTER_VERTICAL
        orientation = HORIZONTAL
        // The first padding is 16dp on every side. bind replaces it with 8dp at top and bottom and
        // none at the sides.
        val paddingPx = context.dpToPx(16)
        setPadding(paddingPx)
        // Layout editor preview
        if (isInEditMode) {
            BitmapUtil.loadImage(avatarView)
        }
    }

    fun bind(name: String?, user: User?, showAvatar: Boolean, styleName: Boolean) {
        val paddingPx = context.dpToPx(8)
        setPadding( 0, paddingPx, 0, paddingPx)
        nameView.text = name
        if (showAvatar) {
            BitmapUtil.loadImage(avatarView, user?.profilePhotoUrl)
        } else {
            avatarView.setImageDrawable(null)
        }
        // When styleName is true, the name loses its background and start margin and gets 16sp
        // text and a selector color. When it is false nothing is reset, so a reused view keeps any
        // earlier styling.
        if (styleName) {
            nameView.background = null
            nameView.setTextColor(
                nameView.context.getColor(
                    R.color.whiteHalfTransparent_text_selector
                )
            )
            nameView.textSize = 16f
            val layoutParams = nameView.layoutParams as? MarginLayoutParams
            layoutParams?.let {
                layoutParams.marginStart = 0
                nameView.layoutParams = layoutParams
            }
        }
    }

    fun updateIndex(showNextIndex: Boolean) {
        // A view with no ViewGroup parent keeps its previous index text.
        val viewGroup = parent as? ViewGroup ?: return
        // indexOfChild counts from zero. The first child shows 0 with showNextIndex false and 1
        // with it true.
        var index = viewGroup.indexOfChild(this)
        if (showNextIndex) {
            index += 1
        }
        friendIndexView.text = index.toString()
    }

    fun setUser(user: User?) {
        BitmapUtil.loadImage(avatarView, user?.profilePhotoUrl)
        nameView.text = user?.name
    }
}
