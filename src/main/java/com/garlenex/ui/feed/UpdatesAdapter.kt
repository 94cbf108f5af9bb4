/*
 * Feeds a RecyclerView with a header, article cards, horizontal suggestion rows and a connect
 * prompt, all built from one list of UpdateItem. getItemViewType maps each UpdateItem.type to a
 * private int code, onCreateViewHolder inflates a layout for that code, and onBindViewHolder casts
 * item.item to the payload that code expects. Article rows keep their "removed" overlay state and
 * message in two maps keyed by adapter position. setRemovedState writes those maps and each bind
 * reads them back, so the overlay outlives view recycling. Tapping an article's rationale opens a
 * popup list from the nested ActionAdapter, whose callback records a message and marks the row
 * removed.
 */
package com.garlenex.ui.feed

import android.content.ActivityNotFoundException
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import androidx.core.widget.PopupWindowCompat
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView

import com.garlenex.GoldstarApplication
import com.garlenex.R
import com.garlenex.helper.FontHelper
import com.garlenex.model.data.UpdateItem
import com.garlenex.model.rest.bean.Article
import com.garlenex.model.rest.bean.Category
import com.garlenex.model.rest.bean.Purchase
import com.garlenex.model.rest.bean.User
import com.garlenex.model.rest.bean.Venue
import com.garlenex.ui.DeepLinkActivity
import com.garlenex.ui.DetailActivity
import com.garlenex.ui.custom.AppCompatCircleImageView
import com.garlenex.ui.custom.GravitySnapHelper
import com.garlenex.ui.likes.LikesViewImpl
import com.garlenex.util.GenericViewHolder
import com.garlenex.util.HtmlCompat
import com.garlenex.util.LogUtil
import com.garlenex.util.dpToPx
import com.garlenex.util.getThemeDrawable
import com.garlenex.util.getTintedDrawable
import com.garlenex.util.async
import com.garlenex.util.getDrawableCompat
import com.garlenex.util.isNotNullOrBlank
import com.garlenex.util.loadImage

open class UpdatesAdapter(updateItems: List<UpdateItem>,
                          protected val likesView: LikesViewImpl,
                          private val connectListener: OnFacebookConnectClickListener?)
    : RecyclerView.Adapter<GenericViewHolder>() {
    interface OnFacebookConnectClickListener {
        fun onConnectClick()
    }

    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder and
     * onBindViewHolder; the codes only need to be distinct from each other.
     */
    private val headerType = 0
    private val upcomingPurchasesType = 1
    private val articleType = 2
    private val venuesType = 3
    private val categoriesType = 4
    private val friendsType = 5
    private val facebookConnectType = 6

    /**
     * Mutable copy of the constructor list, so callers can change the rows through this property
     * without touching the list they passed in.
     */
    val updateItems = updateItems.toMutableList()
    /**
     * Overlay and undo flags per adapter position, written only by setRemovedState; a position
     * with no entry reads as not removed and no undo.
     */
    private val removedLayouts = mutableMapOf<Int, RemovedLayoutVisibility>()
    /**
     * Message shown on a removed article's overlay, keyed by adapter position; a missing key gives
     * null, which clears the text on bind.
     */
    private val removedMessages = mutableMapOf<Int, CharSequence?>()

    private var recyclerView: RecyclerView? = null

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        this.recyclerView = recyclerView
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        this.recyclerView = null
    }

    /**
     * Branches on the holder's view type rather than on item.type, so the payload cast in each
     * branch must match the mapping in getItemViewType.
     */
    override fun onBindViewHolder(holder: GenericViewHolder, position: Int) {
        val item = updateItems[position]
        val itemType = holder.itemViewType

        // A header payload that is an Int fills the subtitle with that number; any other payload
        // uses the plain subtitle.
        if (itemType == headerType) {
            when (item.item) {
                is Int -> holder.itemView?.findViewById<TextView>(R.id.subtitle)
                        ?.text = holder.itemView.context
                                .getString(R.string.updates_subtitle_with_number, item.item as Int)
                else -> holder.itemView?.findViewById<TextView>(R.id.subtitle)
                        ?.setText(R.string.updates_subtitle)
            }

            holder.itemView?.setOnClickListener {
                likesView.showMyStars()
            }
        } else if (itemType == upcomingPurchasesType) {
            holder.itemView?.findViewById<TextView>(R.id.header)
                    ?.setText(R.string.your_upcoming_events)

            // The four suggestion types share layout_suggested and differ only in header text,
            // SuggestedAdapter type and the element type of the list payload.
            val rvSuggestedRow = holder.itemView?.findViewById<RecyclerView>(R.id.recyclerView)
            this.setupSuggestedRow(rvSuggestedRow, SuggestedAdapter.Type.UPCOMING_EVENTS, item.item as List<Purchase>)
        } else if (itemType == venuesType) {
            holder.itemView?.findViewById<TextView>(R.id.header)
                    ?.setText(R.string.venues_you_might_like)

            val rvSuggestedRow = holder.itemView?.findViewById<RecyclerView>(R.id.recyclerView)
            this.setupSuggestedRow(rvSuggestedRow, SuggestedAdapter.Type.VENUES, item.item as List<Venue>)
        } else if (itemType == categoriesType) {
            holder.itemView?.findViewById<TextView>(R.id.header)
                    ?.setText(R.string.categories_you_might_like)

            val rvSuggestedRow = holder.itemView?.findViewById<RecyclerView>(R.id.recyclerView)
            this.setupSuggestedRow(rvSuggestedRow, SuggestedAdapter.Type.CATEGORIES, item.item as List<Category>)
        } else if (itemType == friendsType) {
            holder.itemView?.findViewById<TextView>(R.id.header)
                    ?.setText(R.string.friends_to_follow)

            val rvSuggestedRow = holder.itemView?.findViewById<RecyclerView>(R.id.recyclerView)
            this.setupSuggestedRow(rvSuggestedRow, SuggestedAdapter.Type.FRIENDS, item.item as List<User>)
        } else if (itemType == articleType) {
            val article = item.item as Article

            // Clears the image first so a recycled card does not show the previous article's
            // picture while the new one loads.
            holder.itemView?.findViewById<ImageView>(R.id.articleImage)?.setImageDrawable(null)
            holder.itemView?.findViewById<ImageView>(R.id.articleImage)?.apply {
                loadImage(article.image)
            }
            holder.itemView?.findViewById<TextView>(R.id.articleName)?.text =
                    HtmlCompat.fromHtml2(article.title)

            // Venue line precedence is name and locality joined by a bullet, then name alone, then
            // locality alone, then article text; if all four are null the view keeps whatever text
            // it had from its last bind.
            if (article.venueName != null && article.venueLocality != null) {
                holder.itemView?.findViewById<TextView>(R.id.articleVenue)?.text =
                        HtmlCompat.fromHtml2("${article.venueName} \u2022 ${article.venueLocality}")
            } else if (article.venueName != null) {
                holder.itemView?.findViewById<TextView>(R.id.articleVenue)?.text =
                        HtmlCompat.fromHtml2(article.venueName)
            } else if (article.venueLocality != null) {
                holder.itemView?.findViewById<TextView>(R.id.articleVenue)?.text =
                        HtmlCompat.fromHtml2(article.venueLocality)
            } else if (article.text != null) {
                holder.itemView?.findViewById<TextView>(R.id.articleVenue)?.text =
                        HtmlCompat.fromHtml2(article.text)
            }

            if (article.timeAgo.isNotNullOrBlank()) {
                holder.itemView?.findViewById<TextView>(R.id.articleTimestamp)?.visibility =
                        View.VISIBLE
                holder.itemView?.findViewById<TextView>(R.id.articleTimestamp)?.text =
                        article.timeAgo
            } else {
                holder.itemView?.findViewById<TextView>(R.id.articleTimestamp)?.visibility =
                        View.GONE
            }

            if (article.headline.isNotNullOrBlank()) {
                holder.itemView?.findViewById<RelativeLayout>(R.id.articleHeadlineLayout)
                        ?.visibility = View.VISIBLE
                holder.itemView?.findViewById<TextView>(R.id.articleHeadline)?.text =
                        HtmlCompat.fromHtml2(article.headline)
            } else {
                holder.itemView?.findViewById<RelativeLayout>(R.id.articleHeadlineLayout)
                        ?.visibility = View.GONE
            }

            // The headline's start padding is 24dp when the avatar shows and 8dp when it is
            // hidden; both branches set it, so a recycled view never keeps the other case's
            // padding.
            if (article.getHeadlineImage().isNotNullOrBlank()) {
                holder.itemView?.findViewById<AppCompatCircleImageView>(R.id.articleAvatar)
                        ?.visibility = View.VISIBLE
                holder.itemView?.findViewById<AppCompatCircleImageView>(R.id.articleAvatar)
                        ?.loadImage(article.getHeadlineImage())
                holder.itemView?.findViewById<TextView>(R.id.articleHeadline)?.apply {
                    setPaddingRelative(context.dpToPx(24),
                            paddingTop, paddingEnd, paddingBottom)
                }
            } else {
                holder.itemView?.findViewById<AppCompatCircleImageView>(R.id.articleAvatar)
                        ?.visibility = View.GONE
                holder.itemView?.findViewById<TextView>(R.id.articleHeadline)?.apply {
                    setPaddingRelative(context.dpToPx(8),
                            paddingTop, paddingEnd, paddingBottom)
                }
            }

            if (article.rationale.isNotNullOrBlank()) {
                holder.itemView?.findViewById<TextView>(R.id.articleRationale)?.apply {
                    visibility = View.VISIBLE
                    text = HtmlCompat.fromHtml2(article.rationale)
                }
            } else {
                holder.itemView?.findViewById<TextView>(R.id.articleRationale)
                        ?.visibility = View.GONE
            }

            // Restores the overlay message and state saved for this position, so a card marked
            // removed stays marked after scrolling away and back.
            holder.itemView?.findViewById<TextView>(R.id.removedText)?.text = removedMessages[position]
            setRemovedState(holder.itemView, position, isRemoved(position), isUndoVisible(position))

            holder.itemView?.setOnClickListener {
                GoldstarApplication.app.analytics.trackArticleClick(article.articleType)

                // A link without "http" is treated as relative and prefixed with the repository
                // base URL; for example "/event/12" becomes the base URL followed by "/event/12".
                var detailLink = article.detailLink
                if (detailLink != null && !detailLink.contains("http")) {
                    detailLink = "${GoldstarApplication.app.repository.apiBaseUrl}$detailLink"
                }

                // Links DetailActivity recognises open the detail screen, other non-null links go
                // to DeepLinkActivity, and a null link gives no intent, so the tap only records
                // analytics.
                val intent =
                        when {
                            DetailActivity.isDetailLink(detailLink) ->
                                DetailActivity.Builder(it.context)
                                        .link(detailLink)
                                        .build()
                            detailLink != null ->
                                DeepLinkActivity.Builder(it.context)
                                        .setUrl(detailLink)
                                        .build()
                            else -> null
                        }
                if (intent
                        != null) {
                    // An intent that no activity can handle is logged and dropped instead of
                    // crashing the tap.
                    try {
                        it.context.startActivity(intent)
                    } catch (ex: ActivityNotFoundException) {
                        LogUtil.logError(javaClass.simpleName,
                                "Deep-link not set up for this article", ex)
                    }
                }
            }

            // Undo is wired only when a relike link exists; otherwise the listener is cleared so a
            // recycled view cannot fire the previous article's undo.
            if (article.templatedRelikeLink.isNotNullOrBlank()) {
                holder.itemView?.findViewById<TextView>(R.id.undoButton)
                        ?.setOnClickListener {
                            // The relike request is sent only when the method is "post" (any
                            // case); the overlay is cleared in either case.
                            if (article.relikeLinkMethod?.equals("post", ignoreCase = true) == true) {
                                async(it.context) { GoldstarApplication.app.repository.postLink(article.templatedRelikeLink) }
                                        .onError { LogUtil.logError(javaClass.simpleName, "Error undoing action", it) }
                            }
                            // Uses the position captured at bind time, clearing the removed flag
                            // while storing the undo flag as true.
                            setRemovedState(holder.itemView, position, false, true)
                        }
            } else {
                holder.itemView?.findViewById<TextView>(R.id.undoButton)
                        ?.setOnClickListener(null)
            }

            // Articles with actionable links get a trailing "more" icon on the rationale and a tap
            // handler; the else branch strips both so recycled views do not keep them.
            if (article.hasActionableLinks()) {
                holder.itemView?.findViewById<TextView>(R.id.articleRationale)
                        ?.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0,
                                R.drawable.ic_more_horiz_wrapped, 0)
                holder.itemView?.findViewById<TextView>(R.id.articleRationale)
                        ?.compoundDrawablePadding = holder.itemView.context.dpToPx(4)
                holder.itemView?.findViewById<TextView>(R.id.articleRationale)
                        ?.setOnClickListener {
                            // Declared before the list is built so the action callback can dismiss
                            // the popup once it has been assigned below.
                            var popup: PopupWindow? = null
                            val recyclerView = RecyclerView(it.context).apply {
                                layoutManager = LinearLayoutManager(context)
                                overScrollMode = View.OVER_SCROLL_NEVER
                                adapter = ActionAdapter(article, {
                                    // Unlike shows the article's own success message and block
                                    // shows a fixed string; any other action stores a null
                                    // message.
                                    val message = when(it) {
                                        Article.Action.UNLIKE_RATIONALE ->
                                            article.unlikeSuccessMessage
                                        Article.Action.BLOCK_EVENT ->
                                            holder.itemView.context.getString(R.string.blocked_this_event)
                                        else -> null
                                    }
                                    // Uses holder.adapterPosition at tap time, so the state lands
                                    // on the row's current position even if rows moved since
                                    // binding.
                                    removedMessages[holder.adapterPosition] = message
                                    holder.itemView.findViewById<TextView>(R.id.removedText)?.text = message

                                    // Undo is offered only for non-block actions on articles that
                                    // have a relike link.
                                    setRemovedState(holder.itemView, holder.adapterPosition,
                                            true,
                                            it != Article.Action.BLOCK_EVENT && article.templatedRelikeLink.isNotNullOrBlank())
                                    popup?.dismiss()
                                })
                            }

                            // The popup is at least 200dp wide, or as wide as the rationale view
                            // if wider; with the focus flag true it takes touches until dismissed.
                            popup = PopupWindow(recyclerView,
                                    Math.max(it.width, it.context.dpToPx(200)),
                                    ViewGroup.LayoutParams.WRAP_CONTENT,
                                    true).apply {
                                // Gives the popup a background, which together with
                                // outside-touchable lets taps outside it dismiss it.
                                setBackgroundDrawable(ColorDrawable(Color.WHITE))
                                isOutsideTouchable = true
                                animationStyle = R.style.ArticlePopupWindowAnimation
                                PopupWindowCompat.setOverlapAnchor(this, true)
                                // PopupWindow elevation exists only from API 21, so older devices
                                // show it flat.
                                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                                    elevation = contentView.context.dpToPx(8).toFloat()
                                }
                                // Shift the popup up by roughly one row height per action
                                showAsDropDown(it,
                                        0,
                                        -(2 * contentView.context.dpToPx(16) * article.availableActions.size))
                            }
                        }
            } else {
                holder.itemView?.findViewById<TextView>(R.id.articleRationale)
                        ?.setCompoundDrawables(null, null, null, null)
                holder.itemView?.findViewById<TextView>(R.id.articleRationale)
                        ?.compoundDrawablePadding = 0
                holder.itemView?.findViewById<TextView>(R.id.articleRationale)
                        ?.setOnClickListener(null)
            }
        } else if (itemType == facebookConnectType) {
            // Tints the connect icon white on every bind before setting it as the button's start
            // drawable.
            holder.itemView?.findViewById<Button>(R.id.facebookConnectButton)?.apply {
                setCompoundDrawablesRelativeWithIntrinsicBounds(
                        holder.itemView.context.getTintedDrawable(R.drawable.ic_facebook, Color.WHITE),
                        null,
                        null,
                        null)
            }
            holder.itemView?.findViewById<Button>(R.id.facebookConnectButton)?.apply {
                setOnClickListener {
                    // The listener is nullable, so with no listener the button does nothing.
                    connectListener?.onConnectClick()
                }
            }
        }
    }

    override fun getItemCount() = updateItems.size

    /**
     * Any type not listed falls back to the article layout, and onBindViewHolder then casts that
     * row's payload to Article.
     */
    override fun getItemViewType(position: Int): Int {
        return when (updateItems[position].type) {
            UpdateItem.Type.HEADER -> headerType
            UpdateItem.Type.UPCOMING_PURCHASES -> upcomingPurchasesType
            UpdateItem.Type.SUGGESTED_VENUES -> venuesType
            UpdateItem.Type.SUGGESTED_CATEGORIES -> categoriesType
            UpdateItem.Type.SUGGESTED_FRIENDS -> friendsType
            UpdateItem.Type.FACEBOOK_CONNECT -> facebookConnectType
            else -> articleType
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GenericViewHolder {
        // Upcoming purchases, venues, categories and friends all fall through to the shared
        // suggestion layout.
        val layoutId = when (viewType) {
            headerType -> R.layout.layout_updates_header
            articleType -> R.layout.list_update
            facebookConnectType -> R.layout.layout_facebook_connect
            else -> R.layout.layout_suggested
        }

        val view = LayoutInflater.from(parent.context)
                .inflate(layoutId, parent, false)

        return GenericViewHolder(view)
    }

    /**
     * Only sets up a row whose RecyclerView has no adapter yet; a recycled row that already has
     * one is left as is, so the list passed on a later bind is not applied to it.
     */
    private fun setupSuggestedRow(view: RecyclerView?,
                                  type: SuggestedAdapter.Type,
                                  list: List<Any>) {
        if (view?.adapter == null) {
            view?.apply {
                layoutManager = LinearLayoutManager(context,
                        LinearLayoutManager.HORIZONTAL,
                        false).apply {
                    // Prefetches four items of the nested horizontal list while the outer list
                    // scrolls, so the row fills sooner when it comes on screen.
                    isItemPrefetchEnabled = true
                    initialPrefetchItemCount = 4
                }
                adapter = SuggestedAdapter(type, list)
                // Turns off nested scrolling so vertical scrolls of the outer feed are not taken
                // by the horizontal row.
                isNestedScrollingEnabled = false
                // SnapHelper.attachToRecyclerView throws if a fling listener is already set, so it
                // is cleared first.
                onFlingListener = null

                GravitySnapHelper(Gravity.START).attachToRecyclerView(this)
            }
        }
    }

    /**
     * Updates the views and the saved flags together; onBindViewHolder calls it on every article
     * bind and the popup and undo callbacks call it on taps.
     */
    fun setRemovedState(itemView: View, position: Int, isRemoved: Boolean, showUndo: Boolean) {
        val visibility = if (isRemoved) View.VISIBLE else View.GONE
        itemView.findViewById<View>(R.id.removedOverlay)?.visibility = visibility
        itemView.findViewById<RelativeLayout>(R.id.removedLayout)?.visibility = visibility
        // Undo visibility is set separately from the overlay, so the two flags can be stored in
        // any combination.
        itemView.findViewById<TextView>(R.id.undoButton)?.visibility = if (showUndo) View.VISIBLE else View.GONE

        removedLayouts[position] = RemovedLayoutVisibility(isRemoved, showUndo)
    }

    fun isRemoved(position: Int) = removedLayouts[position]?.isLayoutVisible ?: false

    fun isUndoVisible(position: Int) = removedLayouts[position]?.isUndoButtonVisible ?: false

    /**
     * Lists an article's available actions in the popup; each tap sends the matching request and
     * then reports the action to the callback.
     */
    private class ActionAdapter(private val article: Article,
                                private val onActionTappedListener: (Article.Action) -> Unit)
        : RecyclerView.Adapter<ActionAdapter.ViewHolder>() {
        private val actions = article.availableActions
        private val repository = GoldstarApplication.app.repository

        private val unlikeType = 1
        private val blockType = 2

        /**
         * Depends on onCreateViewHolder adding the icon as child 0 and the text as child 1;
         * changing that order breaks these casts.
         */
        class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
            val icon = (v as ViewGroup).getChildAt(0) as ImageView
            val label = (v as ViewGroup).getChildAt(1) as TextView
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val action = actions[position]
            val itemType = holder.itemViewType

            // Both are assigned in every branch so the views are always reset; an unknown action
            // shows no icon and no label.
            val icon: Drawable?
            val label: String?
            when (itemType) {
                unlikeType -> {
                    icon = holder.itemView.context.getDrawableCompat(
                            R.drawable.ic_unlike)
                    label = article.templatedUnlikeLinkName
                    holder.itemView.setOnClickListener {
                        // The unlike request is sent only when the method is "delete" (any case),
                        // but the callback runs either way, so the row is marked removed even
                        // without a request.
                        if (article.unlikeLinkMethod?.equals("delete", ignoreCase = true) == true) {
                            async(it.context) { repository.unlike(article.templatedUnlikeLink) }
                                    .onError { LogUtil.logError(javaClass.simpleName, "Error unliking rationale", it) }
                        }
                        onActionTappedListener(action)
                    }
                }
                blockType -> {
                    icon = holder.itemView.context.getTintedDrawable(R.drawable.ic_close, Color.parseColor("#808080"))
                    label = holder.itemView.context.getString(R.string.hide_this_event)
                    holder.itemView.setOnClickListener {
                        // The block request is always posted without checking a method, and the
                        // callback runs at once without waiting for a response.
                        async(it.context) { repository.postLink(article.blockLink) }
                                .onError { LogUtil.logError(javaClass.simpleName, "Error blocking article event", it) }
                        onActionTappedListener(action)
                    }
                }
                else -> {
                    icon = null
                    label = null
                }
            }

            holder.icon.setImageDrawable(icon)
            holder.label.text = label
        }

        override fun getItemCount() = actions.size

        /**
         * Actions other than unlike and block get code 0, which onBindViewHolder renders empty
         * with no click listener.
         */
        override fun getItemViewType(position: Int): Int {
            return when (actions[position]) {
                Article.Action.UNLIKE_RATIONALE -> unlikeType
                Article.Action.BLOCK_EVENT -> blockType
                else -> 0
            }
        }

        /**
         * Builds the row in code as a horizontal layout with an image then a text view, the order
         * ViewHolder reads them back in.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val layout = LinearLayout(parent.context).apply {
                orientation = LinearLayout.HORIZONTAL
                background = parent.context.getThemeDrawable(R.attr.selectableItemBackground)
                layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT)
            }
            val icon = AppCompatImageView(parent.context).apply {
                // 16dp padding on every side of the icon sets the row height and spacing.
                parent.context.dpToPx(16).let { setPadding(it, it, it, it) }
            }
            layout.addView(icon, LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT)
                    .apply {
                        gravity = Gravity.CENTER_VERTICAL
                    })
            val textView = AppCompatTextView(parent.context).apply {
                FontHelper.applyFont(this, "Open Sans")
            }
            layout.addView(textView, LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT)
                    .apply {
                        val margin = layout.context.dpToPx(16)
                        // The text has no start margin because the icon's padding already spaces
                        // it from the icon.
                        setMargins(0, margin, margin, margin)
                        gravity = Gravity.CENTER_VERTICAL
                    })

            return ViewHolder(layout)
        }
    }
}
