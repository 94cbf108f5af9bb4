package com.garlenex.ui.profile

import androidx.appcompat.widget.AppCompatButton
import androidx.recyclerview.widget.RecyclerView
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import com.garlenex.R
import com.garlenex.model.rest.bean.User
import com.garlenex.ui.custom.AppCompatCircleImageView
import com.garlenex.util.BitmapUtil
import com.garlenex.util.dpToPx
import com.garlenex.util.getThemeDrawable
import com.garlenex.util.isNotNullOrBlank

/**
 * Adapter used to render Followers to a [androidx.recyclerview.widget.RecyclerView]
 */
class FollowerAdapter(_users: List<User>, private val currentUser: User?, private val listener: OnClickListener) : RecyclerView.Adapter<FollowerAdapter.ViewHolder>() {
    /**
     * A mutable copy, so that FollowersFragment can replace one item by its position after a
     * follow or block change. Later changes to the caller's list do not show up here.
     */
    val users: MutableList<User> = _users.toMutableList() // Defensive copy
    /**
     * Called when the content of an item in the list needs to be bound to the view
     * @param holder The Holder of the Adapter
     * @param position The position of this view in the list
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val user = users[position]
        BitmapUtil.loadImage(holder.itemView?.findViewById<AppCompatCircleImageView>(R.id.profilePic), user.profilePhotoUrl)
        holder.itemView
                ?.findViewById<TextView>(
                        R.id.name)
                ?.text = user.name

        // Display a tagline if we've got one
        // Otherwise use the 'created at' date to "member since X Year"
        if (isNotNullOrBlank(user.tagline)) {
            holder.itemView
                    ?.findViewById<TextView>(
                            R.id.memberSince)
                    ?.text = user.tagline
        } else if (isNotNullOrBlank(user.createdAt) && (user.createdAt?.length ?: 0) >= 4) {
            // The length check keeps substring(0, 4) in range. The first four characters of
            // createdAt are used as the year in member_since.
            holder.itemView
                    ?.findViewById<TextView>(
                            R.id.memberSince)
                    ?.text = holder.itemView
                    ?.context
                    ?.getString(R.string.member_since, user.createdAt?.substring(0, 4))
        } else {
            // Holders are recycled, so the text must be cleared here. Otherwise a previous row's
            // tagline would stay visible.
            holder.itemView
                    ?.findViewById<TextView>(
                            R.id.memberSince)
                    ?.text = ""
        }
        if (user.id == currentUser?.id) { // Don't display follow/unfollow/block on yourself
            // These stay hidden when a recycled holder is rebound to the current user. The other
            // branch sets visibility on the buttons it creates.
            holder.followButton?.visibility = View.GONE
            holder.blockButton?.visibility = View.GONE
        } else {
            // Render a Block/Unblock button if the user can be blocked
            if (user.isAbleToBeBlocked()) { // Users who are being blocked can't be followed, update button visibility accordingly
                val isBlocked = user.isBlocked()
                holder.followButton?.visibility = if (isBlocked) View.GONE else View.VISIBLE
                // Remove button (if exists) so we can recreate it with the correct styles/behaviours
                holder.buttonLayout?.removeView(holder.blockButton)
                // A button's style is fixed when it is created from its themed context, so a new
                // button is built on every bind. Removing the old one first keeps rebinds from
                // piling up buttons in the layout.
                val blockCtx = ContextThemeWrapper(holder.itemView?.context, if (isBlocked) R.style.Button_Red else R.style.Widget_AppCompat_Button_Borderless)
                holder.blockButton = AppCompatButton(blockCtx)
                val blockButtonParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT)
                // Only the borderless, unblocked style gets a start margin.
                blockButtonParams.marginStart = if (isBlocked) 0 else holder.itemView?.context?.dpToPx(8) ?: 0
                holder.blockButton?.layoutParams = blockButtonParams
                holder.blockButton?.setText(if (isBlocked) R.string.blocked else R.string.block)
                holder.blockButton?.setTextColor(holder.itemView?.context
                        ?.getColor(if (isBlocked) R.color.white else R.color.goldstar_red) ?: 0)
                holder.blockButton?.tag = holder
                holder.blockButton?.setOnClickListener {
                    // adapterPosition is read when the click happens rather than captured at bind
                    // time, so the callback follows the row if it moves.
                    listener.onBlockClick(users[holder.adapterPosition], holder.adapterPosition)
                }
                holder.blockButton?.isAllCaps = true
                if (!isBlocked) {
                    // A blocked button keeps the background from Button_Red. Only the borderless
                    // style gets the ripple background.
                    holder.blockButton?.background = holder.itemView?.context.getThemeDrawable(R.attr.selectableItemBackground)
                }
                // This is appended at the end. The follow button is inserted at index 0 below, so
                // the order is always follow, then block.
                holder.buttonLayout?.addView(holder.blockButton)
            } else {
                holder.followButton?.visibility = View.VISIBLE
                holder.blockButton?.visibility = View.GONE
            }

            // Render a single follow/unfollow button
            val following = user.isBeingFollowed()
            // The follow button is rebuilt for the same reason as the block button. This discards
            // the button whose visibility was set above.
            holder.buttonLayout?.removeView(holder.followButton)
            val followingCtx = ContextThemeWrapper(holder.itemView?.context, if (following) R.style.Button_Blue else R.style.Widget_AppCompat_Button_Borderless)
            holder.followButton = AppCompatButton(followingCtx)
            val followButtonParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT)
            followButtonParams.marginEnd = holder.itemView?.context?.dpToPx(8) ?: 0
            holder.followButton?.layoutParams = followButtonParams
            holder.followButton?.setText(if (following) R.string.unfollow else R.string.follow)
            holder.followButton?.setTextColor(holder.itemView?.context
                    ?.getColor(if (following) R.color.white else R.color.goldstar_blue) ?: 0)
            holder.followButton?.isAllCaps = true
            holder.followButton?.tag = holder
            holder.followButton?.setOnClickListener {
                listener.onFollowClick(users[holder.adapterPosition], holder.adapterPosition)
            }
            if (!following) {
                holder.followButton?.background = holder.itemView?.context.getThemeDrawable(R.attr.selectableItemBackground)
            }
            // Index 0 puts follow before block, whatever order they were added in.
            holder.buttonLayout?.addView(holder.followButton, 0) // Force follow button to start of list

            // Users being blocked can't be followed
            if (user.isBlocked()) {
                // The new follow button starts out VISIBLE. The earlier GONE applied to the button
                // that was just removed, so this is what actually hides it for blocked users.
                holder.followButton?.visibility = View.GONE
            }
        }

        // Set onClick handler of profile pic to start viewing the profile
        holder.itemView
                ?.findViewById<AppCompatCircleImageView>(
                        R.id.profilePic)
                ?.setOnClickListener {
                    listener.onProfileClick(users[holder.adapterPosition], holder.adapterPosition)
                }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // attachToRoot is false because RecyclerView attaches the row itself.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.list_follower, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return users.size
    }

    /**
     * Listener used to respond when the user clicks "Follow" or "Unfollow" button
     * User clicks "Profile" or "Block" / "Unblock" button
     */
    interface OnClickListener {
        fun onProfileClick(user: User, position: Int)
        fun onBlockClick(user: User, position: Int)
        fun onFollowClick(user: User, position: Int)
    }

    /**
     * Class used to reference widgets within our list item views
     */
    class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        /**
         * These are vars because onBindViewHolder replaces both buttons with newly styled
         * instances.
         */
        var followButton: Button? = v.findViewById(R.id.followUnfollow)
        var blockButton: Button? = v.findViewById(R.id.blockUnblock)
        val buttonLayout: LinearLayout? = v.findViewById(R.id.buttonLayout)
    }
}
