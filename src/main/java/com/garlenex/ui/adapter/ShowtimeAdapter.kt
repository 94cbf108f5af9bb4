package com.garlenex.ui.adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garlenex.R
import com.garlenex.model.rest.bean.ShowInfo
import com.garlenex.util.GenericViewHolder
import com.garlenex.util.isNotNullOrBlank
import com.garlenex.util.setStrikeThrough
import com.garlenex.util.styleAsBadge

/**
 * A null list shows as empty. Buy taps report the row's ShowInfo to the listener.
 */
class ShowtimeAdapter(
    private val showList: List<ShowInfo>?,
    private val onItemClickListener: (ShowInfo) -> Unit
) : RecyclerView.Adapter<ShowtimeAdapter.ViewHolder>() {

    class ViewHolder(v: View) : GenericViewHolder(v) {
        val dateTimeView = v.findViewById<TextView>(R.id.id_dateandtime)
        val priceView = v.findViewById<TextView>(R.id.id_price)
        val fullPriceView = v.findViewById<TextView>(R.id.id_full_price)
        val buyButton = v.findViewById<Button>(R.id.id_buy_btn)
        val defaultBuyText = buyButton?.text
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        val view = layoutInflater.inflate(R.layout.item_showtimes_row, parent, false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return showList?.size ?: 0
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // getOrNull covers both a null list and a position past its end.
        val showInfo = this.showList?.getOrNull(position) ?: return

        with(holder) {
            dateTimeView?.text = showInfo.dateAndTime

            // Price
            if (showInfo.soldOut) {
                // A sold-out row shows grey text and hides the full price and buy button.
                priceView?.setText(R.string.show_sold_out)
                priceView?.setTextColor(Color.parseColor("#808080"))
                fullPriceView?.visibility = View.GONE
            } else {
                priceView?.text = showInfo.ourPrice
                priceView?.setTextColor(holder.itemView.context.getColor(R.color.color_price))
                fullPriceView?.visibility = View.VISIBLE
                buyButton?.text = defaultBuyText
                if (showInfo.isLottery) {
                    buyButton.text = holder.itemView.context.resources.getString(R.string.enter_random_drawing)
                }
                // Checked after the lottery flag, so when both flags are set the wait-time label
                // wins.
                if (showInfo.isDigitalLine) {
                    buyButton.text = holder.itemView.context.resources.getString(R.string.view_wait_time)
                }
            }

            // The buy button is hidden once the lottery has started, even when the show is not
            // sold out.
            buyButton?.visibility = if (showInfo.soldOut || showInfo.lotteryHasStarted) View.GONE else View.VISIBLE

            // Apply styling and processing to the fullPriceView if the show is not marked as "sold out." However, if 'soldOut' is set to true,
            // the fullPriceView will not be displayed and its visibility will be set to GONE, so styling is unnecessary in that case.
            if (!showInfo.soldOut) {
                // If a [valueTag] is provided, style the view as a badge.
                if (showInfo.valueTag.isNotNullOrBlank()) {
                    // A value tag takes priority: the badge replaces any strikethrough full price.
                    fullPriceView?.styleAsBadge(showInfo.valueTag)
                }
                // If no [valueTag] is provided and the [fullPrice] is equal to the [ourPrice], just hide the
                // fullPriceView.
                else if (showInfo.fullPrice == showInfo.ourPrice) {
                    // Matching prices would show the same figure twice, so the full price is
                    // hidden.
                    fullPriceView?.visibility = View.GONE
                } else if (showInfo.fullPrice.isNotNullOrBlank() && showInfo.fullPrice != "n/a") {
                    // If no valueTag is provided and [fullPrice] is not equal to [ourPrice], display the full price view
                    // with a strikethrough and default text styling.
                    fullPriceView?.apply {
                        // Recycled rows may carry badge styling, so background, tint and padding
                        // are reset below.
                        visibility = View.VISIBLE       // it may have been hidden by a recycler view, so show it.
                        text = showInfo.fullPrice
                        setStrikeThrough()

                        // Set text color
                        val colorValue = this.context.getColor(R.color.black_400)
                        setTextColor(colorValue)

                        // Remove any background
                        background = null
                        backgroundTintList = null
                        setPadding(0, 0, 0, 0)
                    }
                } else {
                    // A blank full price or "n/a" leaves nothing to strike through.
                    fullPriceView?.visibility = View.GONE
                }
            }

            // Clicks are wired only for rows with a buyable price. Otherwise the listener is
            // cleared, so a recycled row drops its earlier click.
            if (!showInfo.soldOut && showInfo.ourPrice.isNotNullOrBlank()) {
                buyButton?.setOnClickListener { onShowtimeItemClicked(showInfo, it) }
            } else {
                buyButton?.setOnClickListener(null)
            }
        }
    }

    private fun onShowtimeItemClicked(showInfo: ShowInfo, view: View) {
        onItemClickListener(showInfo)
    }
}
