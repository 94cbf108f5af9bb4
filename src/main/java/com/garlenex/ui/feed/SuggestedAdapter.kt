/*
 * Binds a fixed list of suggestion items into cards. The adapter's single Type decides both which
 * layout is inflated and which class every item is cast to. onCreateViewHolder picks the layout
 * from the type. onBindViewHolder casts items[position] to a Venue, Category, User or Purchase,
 * fills the card's views and wires a click that opens the item's selfLink through
 * DeepLinkActivity. It then sets the card's start and end margins. Star loading and follow
 * requests run in async blocks. The list must hold only objects matching the type, or the cast
 * throws.
 */
package com.garlenex.ui.feed

import androidx.recyclerview.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.garlenex.GoldstarApplication
import com.garlenex.R
import com.garlenex.model.rest.bean.Category
import com.garlenex.model.rest.bean.Purchase
import com.garlenex.model.rest.bean.User
import com.garlenex.model.rest.bean.Venue
import com.garlenex.model.rest.hal.HALLink
import com.garlenex.ui.DeepLinkActivity
import com.garlenex.ui.custom.AppCompatCircleImageView
import com.garlenex.ui.custom.StarringTextView
import com.garlenex.util.DateUtil
import com.garlenex.util.GenericViewHolder
import com.garlenex.util.HtmlCompat
import com.garlenex.util.dpToPx
import com.garlenex.util.async
import com.garlenex.util.isNotNullOrBlank
import com.garlenex.util.loadImage

class SuggestedAdapter(
        private val type: Type,
        suggestedItems: List<Any>
) : RecyclerView.Adapter<GenericViewHolder>() {
    /**
     * VENUES and CATEGORIES share list_suggested_item, and FRIENDS and UPCOMING_EVENTS each get
     * their own layout.
     */
    enum class Type {
        VENUES, CATEGORIES, FRIENDS, UPCOMING_EVENTS
    }

    private val repository = GoldstarApplication.app.repository
    /**
     * getItemCount and the last-item margin check both read this list.
     */
    private val items: List<Any> = suggestedItems

    override fun onBindViewHolder(holder: GenericViewHolder, position: Int) {
        when (type) {
            Type.VENUES -> {
                val venue = items[position] as Venue

                holder.itemView.findViewById<ImageView>(R.id.image)?.loadImage(venue.imageUrl)
                holder.itemView.findViewById<TextView>(R.id.name)?.text = venue.name
                // Setting lines and maxLines to 3 fixes the name at exactly three lines, so venue
                // cards keep the same text height whatever the name length.
                holder.itemView.findViewById<TextView>(R.id.name)?.setLines(3)
                holder.itemView.findViewById<TextView>(R.id.name)?.maxLines = 3
                // The card is drawn first with a null star so counts appear at once, and the async
                // block redraws it with the loaded star.
                holder.itemView.findViewById<StarringTextView>(R.id.starringView)?.populate(venue, venue.starsCount, null)
                async(holder.itemView.context) {
                            val it = GoldstarApplication.app.repository.loadStarFor(venue)
                            // The result is applied only if the holder still shows this position,
                            // so a recycled holder now bound to another item isn't overwritten
                            // with this venue's star.
                            if (holder.adapterPosition == position)
                                holder.itemView.findViewById<StarringTextView>(R.id.starringView)?.populate(venue, venue.starsCount, it)
                        }
                holder.itemView?.setOnClickListener { v ->
                    venue.selfLink?.let {
                        val intent = DeepLinkActivity.Builder(v.context)
                                .setUrl(it)
                                .build()
                        v.context.startActivity(intent)
                    }
                }
            }
            Type.CATEGORIES -> {
                val category = items[position] as Category

                holder.itemView.findViewById<ImageView>(R.id.image)?.loadImage(category.imageUrl)
                holder.itemView.findViewById<TextView>(R.id.name)?.text = category.shortName
                // Category names are fixed at two lines instead of the three used for venues.
                holder.itemView.findViewById<TextView>(R.id.name)?.setLines(2)
                holder.itemView.findViewById<TextView>(R.id.name)?.maxLines = 2
                holder.itemView.findViewById<StarringTextView>(R.id.starringView)?.populate(category, category.starsCount, null)
                async(holder.itemView.context) {
                            val it = GoldstarApplication.app.repository.loadStarFor(category)
                            // This is the same recycled-holder check as for venues.
                            if (holder.adapterPosition == position)
                                holder.itemView.findViewById<StarringTextView>(R.id.starringView)?.populate(category, category.starsCount, it)
                        }
                holder.itemView?.setOnClickListener { v ->
                    category.selfLink?.let {
                        val intent = DeepLinkActivity.Builder(v.context)
                                .setUrl(it)
                                .build()
                        v.context.startActivity(intent)
                    }
                }
            }
            Type.FRIENDS -> {
                val user = items[position] as User
                holder.itemView.findViewById<AppCompatCircleImageView>(R.id.friendImage)
                        ?.loadImage(user.profilePhotoUrl)
                holder.itemView.findViewById<TextView>(R.id.friendName)?.text = user.name
                if(user.isBeingFollowed())
                    holder.itemView.findViewById<TextView>(R.id.followButton)?.setText(R.string.following)
                else
                    holder.itemView.findViewById<TextView>(R.id.followButton)?.setText(R.string.follow)
                holder.itemView?.setOnClickListener { v ->
                    user.selfLink?.let {
                        val intent = DeepLinkActivity.Builder(v.context)
                                .setUrl(it)
                                .build()
                        v.context.startActivity(intent)
                    }
                }
                // Each tap flips the user's link state locally before the request finishes, so the
                // notifyItemChanged call below can redraw the button right away. Unfollowing
                // clears unfollow. Following sets a link built as followLink plus "/" plus id, so
                // a followLink of f and an id of 7 give f/7.
                holder.itemView.findViewById<TextView>(R.id.followButton)?.setOnClickListener { v ->
                    if(user.isBeingFollowed()) {
                        async(v.context) {
                                    repository.unfollowUser(user.id)
                                    GoldstarApplication.app.analytics.snowplow.trackUserUnfollowed()
                                    // Unfollow is cleared again once the request completes.
                                    user.unfollow = null
                                }
                        user.unfollow = null
                    } else {
                        async(v.context) {
                                    val it = repository.followUser(user.id)
                                    GoldstarApplication.app.analytics.snowplow.trackUserFollowed()
                                    // When the follow request returns, the link from its response
                                    // replaces the locally built one, or becomes null if the
                                    // response is null.
                                    user.unfollow = it?.unfollow
                                }
                        user.setUnfollowLink(HALLink(user.followLink + "/" + user.id))
                    }
                    // This rebinds only this row, so the follow button text is recomputed from the
                    // updated user.
                    notifyItemChanged(holder.adapterPosition)
                }
            }
            Type.UPCOMING_EVENTS -> {
                val purchase = items[position] as Purchase
                holder.itemView.findViewById<ImageView>(R.id.upcomingImage)
                        ?.loadImage(purchase.event?.imageUrl)
                // The event title is passed through fromHtml2, so markup in it is rendered rather
                // than shown raw.
                holder.itemView.findViewById<TextView>(R.id.upcomingName)?.text = HtmlCompat.fromHtml2(purchase.event?.title)
                // If a show date is present, the time line is formatted from ticket_show_date_time
                // with the formatted date and the time note. Otherwise the prebuilt dateAndTime
                // string is shown as is.
                if(purchase.show?.date.isNotNullOrBlank()) {
                    val dateAndTimeString =
                        holder.itemView?.context?.getString(
                            R.string.ticket_show_date_time,
                            DateUtil.formatDate(purchase.show?.date),
                            purchase.show?.timeNote
                        )

                    holder.itemView.findViewById<TextView>(R.id.upcomingTime)?.text = dateAndTimeString
                } else {
                    holder.itemView.findViewById<TextView>(R.id.upcomingTime)?.text = purchase.show?.dateAndTime
                }
                holder.itemView?.setOnClickListener { v ->
                    purchase.selfLink?.let {
                        val intent = DeepLinkActivity.Builder(v.context)
                                .setUrl(it)
                                .build()
                        v.context.startActivity(intent)
                    }
                }
            }
        }
        // First and last items get no margin on their outer edge
        val margin = holder.itemView?.context?.dpToPx(4) ?: 0
        // The as? cast leaves the margins untouched when the layout params don't support margins.
        val params = holder.itemView?.layoutParams as? ViewGroup.MarginLayoutParams
        if(params != null) {
            // Both sides are set in every branch because recycled holders keep margins from an
            // earlier position. The first card gets 0 at its start and 4dp at its end, and middle
            // cards get 4dp on each side, so neighbours sit 8dp apart.
            if (position == 0) {
                params.marginStart = 0
                params.marginEnd = margin
            } else if (position == items.lastIndex) {
                params.marginStart = margin
                params.marginEnd = 0
            } else {
                params.marginStart = margin
                params.marginEnd = margin
            }
        }
    }

    /**
     * The count is the full list size, and every index up to it is cast in onBindViewHolder.
     */
    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * The second parameter is the view type. The layout depends only on the adapter's type, so
     * every row in one adapter shares a layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, position: Int): GenericViewHolder {
        val layoutIdToInflate = when(type){
            Type.UPCOMING_EVENTS -> R.layout.list_update_upcoming_event
            Type.FRIENDS -> R.layout.list_suggested_friend
            else -> R.layout.list_suggested_item
        }
        // The view is inflated with attachToRoot false, so the parent supplies its layout params
        // and RecyclerView attaches it itself.
        val view = LayoutInflater.from(parent.context).inflate(layoutIdToInflate, parent, false)
        return GenericViewHolder(view)
    }
}
