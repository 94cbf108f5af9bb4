/*
 * Shows either ticket holds or purchases as rows of one list layout, depending on which
 * constructor built the adapter. Binding, click handling and the item count all check holds first
 * and use purchases only when holds is null. Each row gets an event image, title, date line,
 * ticket count, venue and an HTML fulfillment line built by buildHtml. Tapping a hold row opens
 * checkout for that hold, and tapping a purchase row opens the detail screen with the purchase id,
 * link and both flags.
 */
package com.garlenex.ui.adapter

import android.app.Activity
import android.os.Bundle
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.garlenex.R
import com.garlenex.model.rest.bean.Hold
import com.garlenex.model.rest.bean.Purchase
import com.garlenex.ui.DetailActivity
import com.garlenex.ui.checkout.CheckoutActivity
import com.garlenex.ui.detail.ticket.TicketFragment
import com.garlenex.ui.mytickets.MyTicketsFragment
import com.garlenex.util.DateUtil
import com.garlenex.util.HtmlCompat
import com.garlenex.util.LogUtil
import com.garlenex.util.isNotNullOrBlank
import com.garlenex.util.loadImage

class TicketAdapter : RecyclerView.Adapter<TicketAdapter.ViewHolder> {
    private val tag = javaClass.simpleName
    private var purchases: List<Purchase>? = null
    /**
     * Set only by the single-list constructor; when non-null it wins over purchases in every
     * branch.
     */
    private var holds: List<Hold>? = null
    /**
     * Only forwarded in the detail bundle on click.
     */
    private var isOthersProfile: Boolean = false
    /**
     * Forwarded on click, and also hides the border and fulfillment line when binding purchases.
     */
    private var isPastPurchases: Boolean = false

    constructor(purchases: List<Purchase>?, isOthersProfile: Boolean, isPastPurchases: Boolean) {
        this.purchases = purchases
        this.isOthersProfile = isOthersProfile
        this.isPastPurchases = isPastPurchases
    }

    /**
     * Leaves both flags false, which only matter for purchase rows.
     */
    constructor(holds: List<Hold>) {
        this.holds = holds
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // attachToRoot is false because the RecyclerView adds the row itself.
        return ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.list_purchase, parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.itemView?.let {
            // Every row gets these same three transition names, whatever its position.
            ViewCompat.setTransitionName(it, "layout")
            ViewCompat.setTransitionName(it.findViewById<ImageView>(R.id.eventPic), "image")
            ViewCompat.setTransitionName(it.findViewById<TextView>(R.id.name), "title")
        }

        this.holds?.let { holds ->
            val hold = holds[position]
            hold.event?.let {
                // A blank URL takes the else path, which passes null with only the fallback
                // placeholder.
                if (it.imageUrl.isNotNullOrBlank()) {
                    holder.itemView?.findViewById<ImageView>(R.id.eventPic)?.loadImage(it.imageUrl, placeholder = R.drawable.event_img_placeholder, error = R.drawable.event_img_placeholder, fallback = R.drawable.event_img_placeholder)
                } else {
                    holder.itemView?.findViewById<ImageView>(R.id.eventPic)?.loadImage(null, fallback = R.drawable.event_img_placeholder)
                }

                holder.itemView?.findViewById<TextView>(R.id.name)?.text = HtmlCompat.fromHtml2(it.title)
                // Only a null date falls back to dateAndTime here, while the purchase branch also
                // treats a blank date as missing.
                hold.show?.date?.let {
                    holder.itemView?.findViewById<TextView>(R.id.dates)?.text = holder.itemView?.context?.getString(
                            R.string.ticket_show_date_time, DateUtil.formatDate(hold.show?.date), hold.show?.timeNote)
                } ?: run {
                    holder.itemView?.findViewById<TextView>(R.id.dates)?.text = hold.show?.dateAndTime
                }

                // The quantity is passed twice: once to pick the plural form, once as the format
                // argument.
                holder.itemView?.findViewById<TextView>(R.id.tickets)?.text = holder.itemView?.resources?.getQuantityString(
                        R.plurals.ticket_count, hold.quantity, hold.quantity)

                it.venue?.let {
                    holder.itemView?.findViewById<TextView>(R.id.venue)?.text = it.name
                }

                try {
                    // If parsing throws, the catch only logs, so fulfillmentType keeps whatever
                    // text the row had before.
                    val timeLeft = DateUtil.instance.parseHoldTime(hold.expiresAt)
                    // The hour part is added only when hours is at least 1. For example, 3h 5m
                    // gives "3h 5m".
                    val hourText = if (timeLeft.hour > 0) {
                        "${timeLeft.hour}h "
                    } else ""

                    // The thin spaces separate the label from the time, and passing true makes
                    // buildHtml use #ae2e31 as the font color.
                    holder.itemView?.findViewById<TextView>(R.id.fulfillmentType)?.text = HtmlCompat.fromHtml2("ON HOLD\u2009\u2009\u2009\u2009$hourText${timeLeft.seconds}m".buildHtml(holder.itemView?.context?.getString(R.string.time_left_on_hold), true))
                } catch (e: Exception) {
                    LogUtil.logError(tag, "Error parsing date", e)
                }

            }
        } ?: run {
            // Reached only when holds is null.
            this.purchases?.let { purchases ->
                val purchase = purchases[position]
                purchase.event?.let {
                    if (it.imageUrl.isNotNullOrBlank()) {
                        holder.itemView?.findViewById<ImageView>(R.id.eventPic)?.loadImage(it.imageUrl, placeholder = R.drawable.event_img_placeholder, error = R.drawable.event_img_placeholder, fallback = R.drawable.event_img_placeholder)
                    } else {
                        holder.itemView?.findViewById<ImageView>(R.id.eventPic)?.loadImage(null, fallback = R.drawable.event_img_placeholder)
                    }

                    holder.itemView?.findViewById<TextView>(R.id.name)?.text = HtmlCompat.fromHtml2(it.title)
                    if (purchase.show?.date.isNotNullOrBlank()) {
                        holder.itemView?.findViewById<TextView>(R.id.dates)?.text = holder.itemView?.context?.getString(
                                R.string.ticket_show_date_time, DateUtil.formatDate(purchase.show?.date), purchase.show?.timeNote)
                    } else {
                        holder.itemView?.findViewById<TextView>(R.id.dates)?.text = purchase.show?.dateAndTime
                    }

                    holder.itemView?.findViewById<TextView>(R.id.tickets)?.text = holder.itemView?.resources?.getQuantityString(
                            R.plurals.ticket_count, purchase.quantity, purchase.quantity)

                    it.venue?.let {
                        holder.itemView?.findViewById<TextView>(R.id.venue)?.text = it.name
                    }

                    // Visibility is set in both branches because recycled rows keep the visibility
                    // left by an earlier bind.
                    if (!isPastPurchases && purchase.show != null) {
                        holder.itemView?.findViewById<View>(R.id.border)?.visibility = View.VISIBLE
                        holder.itemView?.findViewById<TextView>(R.id.fulfillmentType)?.visibility = View.VISIBLE
                        // Without the flag, buildHtml colors the label #0082c4. It returns null if
                        // either the label or the short description is blank.
                        holder.itemView?.findViewById<TextView>(R.id.fulfillmentType)?.text = HtmlCompat.fromHtml2("${purchase.show?.fulfillmentHumanized}\u2009\u2009\u2009\u2009".buildHtml(purchase.show?.fulfillmentShortDescription))
                    } else {
                        //Hide border and fulfillment type for past purchases and purchases without a show
                        holder.itemView?.findViewById<View>(R.id.border)?.visibility = View.GONE
                        holder.itemView?.findViewById<TextView>(R.id.fulfillmentType)?.visibility = View.GONE
                    }
                }

            }
        }


    }

    inner class ViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        init {
            // The listener is attached once per holder, so the row is looked up through
            // adapterPosition at click time rather than at bind time.
            v.setOnClickListener {
                holds?.let { holds ->
                    val hold = holds[adapterPosition]

                    val intent = CheckoutActivity.Builder(v.context).setHoldId(hold.id).build()
                    // Only an Activity can start for a result; any other context falls back to a
                    // plain start, and no result comes back.
                    if (v.context is Activity) {
                        (v.context as Activity).startActivityForResult(intent, MyTicketsFragment.requestCodeOne)
                    } else {
                        v.context.startActivity(intent)
                    }
                } ?: run {
                    purchases?.let { purchases ->
                        val purchase = purchases[adapterPosition]

                        // Carries the purchase id, self link and both adapter flags under the keys
                        // the detail screen and ticket fragment define.
                        val purchaseBundle = Bundle().apply {
                            putInt(DetailActivity.purchaseIdKey, purchase.id)
                            putString(DetailActivity.purchaseLinkKey, purchase.selfLink)
                            putBoolean(TicketFragment.isOthersProfileKey, isOthersProfile)
                            putBoolean(TicketFragment.pastPurchaseKey, isPastPurchases)
                        }

                        val intent = DetailActivity.Builder(v.context).extras(purchaseBundle).build()
                        if (v.context is Activity) {
                            (v.context as Activity).startActivityForResult(intent, MyTicketsFragment.requestCodeTwo)
                        } else {
                            v.context.startActivity(intent)
                        }
                    }
                }

            }
        }
    }

    override fun getItemCount(): Int {
        // Uses the holds size when holds is set, otherwise the purchases size, and 0 when both are
        // null.
        holds?.let { return it.size} ?: run { return purchases?.size ?: 0 }

    }

    /**
     * Wraps the receiver in a colored pre/span/font block followed by two spaces and text. Returns
     * null when either part is null or blank. For example, "Paper" with "Mailed" gives
     * `<pre><span><font color="#0082c4">Paper</font></span></pre>  Mailed`.
     */
    private fun String.buildHtml(text: String?, isFilledChecked: Boolean = false): String? {
        if (!this.isNullOrBlank() && !text.isNullOrBlank()) {
            return "<pre><span><font color=\"${if (isFilledChecked) {
                "#ae2e31"
            } else {
                "#0082c4"
            }}\">$this</font></span></pre>  $text"
        } else {
            return null
        }
    }
}
