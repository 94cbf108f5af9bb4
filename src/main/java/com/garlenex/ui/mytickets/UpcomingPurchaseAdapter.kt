/*
 * Shows a list of TicketItem rows as four kinds of view: a purchase card, a plain text row for a
 * first item without a purchase, a "can't find your ticket" row and an explore-events row.
 * getItemViewType picks the kind from whether the row has a purchase and where it sits in the
 * list. onCreateViewHolder builds the matching view, and onBindViewHolder fills it and wires
 * clicks to the constructor callbacks. Voucher purchases get an overflow button that opens a popup
 * menu built in code by showMoreMenu; other purchases get a direct view-ticket label. Binding a
 * purchase near the end of the list calls onMoreListener so the caller can load more rows.
 */
package com.garlenex.ui.mytickets

import android.graphics.Color
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter

import com.garlenex.R
import com.garlenex.model.rest.bean.Purchase
import com.garlenex.ui.detail.ticket.PurchaseAttendanceHelper
import com.garlenex.util.GeneralUtil
import com.garlenex.util.GenericViewHolder
import com.garlenex.util.HtmlCompat
import com.garlenex.util.dpToPx
import com.garlenex.util.getThemeDrawable
import com.garlenex.util.isNotNullOrBlank
import com.garlenex.util.isViewInDarkMode
import com.garlenex.util.loadImage
import com.garlenex.util.setClickableText
import com.garlenex.util.setTextOrHide
import com.google.android.material.card.MaterialCardView
import com.google.android.material.textview.MaterialTextView

/**
 * Rows without a purchase all count as the same item; rows with purchases are matched by purchase
 * equality.
 */
private val DIFF_CALLBACK = object : DiffUtil.ItemCallback<TicketItem>() {
    override fun areItemsTheSame(oldItem: TicketItem, newItem: TicketItem) =
        (oldItem.purchase == null && newItem.purchase == null) || oldItem.purchase == newItem.purchase

    // Contents match when both rows have no purchase or both purchases share an id, so a purchase
    // that keeps its id is treated as unchanged even if its other fields differ.
    override fun areContentsTheSame(oldItem: TicketItem, newItem: TicketItem): Boolean {
        return if (oldItem.purchase == null && newItem.purchase == null) {
            true
        } else {
            oldItem.purchase?.id == newItem.purchase?.id
        }
    }
}

/**
 * The callbacks receive the purchase of the row that was tapped. When activity is null, the two
 * footer rows are created but never bound.
 */
class UpcomingPurchaseAdapter(
    private val activity: FragmentActivity?,
    private val onItemClickListener: (Purchase) -> Unit,
    private val onViewTicketClickListener: (Purchase) -> Unit,
    private val onMoreListener: () -> Unit,
    private val onSetPurchaseAttendedListener: (Purchase) -> Unit
) :
    ListAdapter<TicketItem, GenericViewHolder>(DIFF_CALLBACK) {

    /**
     * The ordinals serve as view type ints, and getItemViewType and onCreateViewHolder both
     * compare against ordinal, so the two stay in step.
     */
    enum class ItemType {
        NORMAL,
        EMPTY,
        FIND_TICKETS,
        RETIRING
    }


    /**
     * Example for a list of five rows where indexes 3 and 4 have no purchase: 3 equals size minus
     * 2 and becomes FIND_TICKETS, and 4 becomes RETIRING. A purchase-less row at index 0 is always
     * EMPTY, even in a two-row list, because position 0 is checked first.
     */
    override fun getItemViewType(position: Int): Int {
        if (getItem(position).purchase == null) {
            return if (position == 0)
                ItemType.EMPTY.ordinal
            else {
                if (position == currentList.size - 2)
                    ItemType.FIND_TICKETS.ordinal
                else
                    ItemType.RETIRING.ordinal
            }
        }
        return ItemType.NORMAL.ordinal
    }

    /**
     * The view argument is unused. The !! assumes the row is a purchase card.
     */
    private fun onViewTicketClick(item: TicketItem, adapter: UpcomingPurchaseAdapter, it: View) {
        adapter.onViewTicketClickListener(item.purchase!!)
    }

    private fun onItemClick(adapter: UpcomingPurchaseAdapter, item: TicketItem, it: View) {
        adapter.onItemClickListener(item.purchase!!)
    }

    private fun showMoreMenu(
        holder: GenericViewHolder,
        item: TicketItem,
        adapter: UpcomingPurchaseAdapter,
        it: View
    ) {
        // lateinit lets the click and touch listeners below refer to the window before it exists.
        // It is assigned after showAsDropDown, and those listeners only run on a later user touch.
        lateinit var popupWindow: PopupWindow

        val cardView = MaterialCardView(it.context).apply {
            radius = it.context.dpToPx(8).toFloat()
            // In dark mode the card gets an explicit background color instead of the default.
            if (isViewInDarkMode()) {
                setCardBackgroundColor(Color.parseColor("#454050"))
            }
        }
        val linearLayout = LinearLayout(it.context).apply {
            orientation = LinearLayout.VERTICAL
        }
        val viewTicketTextView = MaterialTextView(linearLayout.context).apply {
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )

            // Reuses the label text that onBindViewHolder put on the card's g8 view (will-call,
            // mobile or other), so the menu item matches the card.
            text =
                holder.itemView.findViewById<TextView>(R.id.g8)?.text
            setTextColor(context.getColor(2131099778))
            background = it.context.getThemeDrawable(R.attr.selectableItemBackground)
            val padding = context.dpToPx(8)
            setPadding(padding, padding, padding, padding)

            // Reports the tap first and then closes the menu; the attended item below closes
            // first.
            setOnClickListener {
                adapter.onViewTicketClickListener(item.purchase!!)
                popupWindow.dismiss()
            }
        }

        linearLayout.addView(viewTicketTextView)

        val setAttendedTextView = MaterialTextView(linearLayout.context).apply {
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )

            setText(2131886214)
            setTextColor(context.getColor(2131099778))
            background = it.context.getThemeDrawable(R.attr.selectableItemBackground)
            val padding = context.dpToPx(8)
            setPadding(padding, padding, padding, padding)

            setOnClickListener {
                popupWindow.dismiss()
                adapter.onSetPurchaseAttendedListener(item.purchase!!)
            }
        }

        linearLayout.addView(setAttendedTextView)

        cardView.addView(linearLayout,
            ViewGroup.MarginLayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
        )

        // The popup is 160dp wide, sized to its content in height, and focusable.
        val popupWindow1 = PopupWindow(
            cardView, it.context.dpToPx(160),
            ViewGroup.LayoutParams.WRAP_CONTENT, true
        )

        popupWindow1.isOutsideTouchable = true

        // Close the menu as soon as a touch starts on its content
        popupWindow1.contentView.setOnTouchListener { _, event ->
            when (event.actionMasked) {
                // The clickable menu rows consume their own touches, so this listener runs only
                // for touches on the rest of the card.
                MotionEvent.ACTION_DOWN -> {
                    popupWindow.dismiss()
                    return@setOnTouchListener true
                }
            }
            false
        }

        popupWindow1.animationStyle = 2131951632
        // overlapAnchor and the negative 32dp y offset raise the menu so it covers the b4 button;
        // TOP or END aligns it to the button's end edge.
        popupWindow1.overlapAnchor = true
        popupWindow1.elevation = popupWindow1.contentView.context.dpToPx(8).toFloat()

        popupWindow1.showAsDropDown(
            holder.itemView.findViewById<ImageView>(R.id.b4),
            0, -popupWindow1.contentView.context.dpToPx(32),
            Gravity.TOP or Gravity.END
        )

        popupWindow = popupWindow1
    }

    /**
     * onMoreListener fires for every purchase bind within the last ten positions. With 30 rows,
     * each bind of positions 20 to 29 calls it, so the callback can run many times.
     */
    override fun onBindViewHolder(holder: GenericViewHolder, position: Int) {
        val item = getItem(position)
        // The purchase branch needs both a purchase and the NORMAL type; footer rows are matched
        // by type alone.
        if (item.purchase != null && holder.itemViewType == ItemType.NORMAL.ordinal) {
            val event = item.purchase?.event
            if (event?.imageUrl.isNotNullOrBlank()) {
                holder.itemView.findViewById<ImageView>(R.id.D1)?.also {
                    it.loadImage(event?.imageUrl)
                }
            } else {
                // Clears the image explicitly so a recycled holder doesn't keep the previous
                // event's picture.
                holder.itemView.findViewById<ImageView>(R.id.D1)?.loadImage(null)
            }
            holder.itemView.findViewById<TextView>(R.id.d4)?.also {
                it.text = HtmlCompat.fromHtml2(event?.title)
            }

            holder.itemView.findViewById<TextView>(R.id.T0)?.also {
                it.setTextOrHide(item.purchase!!.show?.dateAndTime)
            }

            // The quantity both selects the plural form and fills the number in the text.
            holder.itemView.findViewById<TextView>(R.id.w7)?.also {
                it.text = holder.itemView.resources.getQuantityString(
                    2131755030,
                    item.purchase!!.quantity,
                    item.purchase!!.quantity
                )
            }

            holder.itemView.findViewById<TextView>(R.id.j)?.also {
                it.setTextOrHide(
                    event?.getLocationNameWithVenueName(true)
                )
            }

            // Visibility is set on every bind because holders are reused between rows.
            holder.itemView.findViewById<Group>(R.id.R7)?.also {
                it.visibility = View.VISIBLE
            }
            holder.itemView.findViewById<ConstraintLayout>(R.id.R2)?.also {
                it.visibility = View.GONE
            }

            // Will-call takes precedence over mobile ticket; everything else gets the default
            // label.
            if ((item.purchase!!.isWillCall())) {
                holder.itemView.findViewById<TextView>(R.id.g8)?.also {
                    it.setText(2131887494)
                }
            } else if ((item.purchase!!.isMobileTicket())) {
                holder.itemView.findViewById<TextView>(R.id.g8)?.also {
                    it.setText(2131887493)
                }
            } else {
                holder.itemView.findViewById<TextView>(R.id.g8)?.also {
                    it.setText(2131886120)
                }
            }

            // Voucher purchases hide the g8 label and show the b4 overflow button, and others do
            // the reverse. Both branches set both views because a recycled holder may hold the
            // other state.
            if (PurchaseAttendanceHelper.isVoucherPurchase(item.purchase!!)) {
                holder.itemView.findViewById<TextView>(R.id.g8)?.also {
                    it.visibility = View.GONE
                }

                holder.itemView.findViewById<ImageView>(R.id.b4)?.also {
                    it.visibility = View.VISIBLE
                }

                holder.itemView.findViewById<ImageView>(R.id.b4)?.also {
                    it.setOnClickListener { view ->
                        showMoreMenu(holder, item, this, view)
                    }
                }
            } else {
                holder.itemView.findViewById<TextView>(R.id.g8)?.also {
                    it.visibility = View.VISIBLE
                }

                holder.itemView.findViewById<ImageView>(R.id.b4)?.also {
                    it.visibility = View.GONE
                }

                holder.itemView.findViewById<TextView>(R.id.g8)?.also {
                    // The it passed here is the g8 TextView from also, not the clicked view;
                    // onViewTicketClick ignores it anyway.
                    it.setOnClickListener { _ ->
                        onViewTicketClick(item, this, it)
                    }
                }
            }

            // Tapping anywhere else on the card reports the purchase through onItemClickListener.
            holder.itemView.setOnClickListener {
                onItemClick(this, item, it)
            }

            // Ask for more items when the list is close to its end
            if (position >= itemCount - 10) onMoreListener()
        } else if (holder.itemViewType == ItemType.FIND_TICKETS.ordinal) {
            // Without an activity the text is left unbound and has no click handler.
            activity?.let { act ->
                holder.itemView.findViewById<TextView>(R.id.W)?.also {
                    // The same string is passed as both text arguments of setClickableText.
                    val str = act.getString(R.string.cant_find_your_ticket)
                    val str2 = act.getString(R.string.cant_find_your_ticket)
                    val str3 = act.getColor(2131099756)
                    it.setClickableText(str, str2, false, str3) {
                        GeneralUtil.openUrlInCustomTab(
                            act,
                            "https://support.tickets.example/support/solutions/articles/44002366420-how-do-i-get-my-tickets-"
                        )
                    }
                }
            }
        } else if (holder.itemViewType == ItemType.RETIRING.ordinal) {
            // Binds like the FIND_TICKETS row, but passes true as the third argument where that
            // row passes false.
            activity?.let { act ->
                holder.itemView.findViewById<TextView>(R.id.L1)?.also {
                    val str = act.getString(R.string.explore_events)
                    val str2 = act.getString(R.string.explore_events)
                    val str3 = act.getColor(2131099756)
                    it.setClickableText(str, str2, true, str3) {
                        GeneralUtil.openUrlInCustomTab(
                            act,
                            "https://www.tickets.example"
                        )
                    }
                }

            }

        }
    }

    /**
     * EMPTY and any unrecognised view type fall to the final branch.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GenericViewHolder {
        if (viewType == ItemType.NORMAL.ordinal) {
            return GenericViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(2131558625, parent, false)
            )
        } else if (viewType == ItemType.FIND_TICKETS.ordinal) {
            return GenericViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(2131558739, parent, false)
            )
        } else if (viewType == ItemType.RETIRING.ordinal) {
            return GenericViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(2131558759, parent, false)
            )
        } else {
            // The empty-state row is a text view built in code rather than inflated, with 16dp
            // padding and 16sp text.
            return GenericViewHolder(
                MaterialTextView(parent.context).apply {
                    layoutParams = ViewGroup.MarginLayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                    setBackgroundColor(context.getColor(2131100015))
                    setTextColor(context.getColor(2131100016))
                    setText(2131886954)
                    textSize = 16F
                    val padding = context.dpToPx(16)
                    setPadding(padding, padding, padding, padding)
                }
            )
        }
    }
}
