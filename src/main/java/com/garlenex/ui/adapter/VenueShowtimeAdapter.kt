/*
 * Lists VenueShowInfo entries as rows. Each row shows the event title, rendered from HTML through
 * HtmlCompat.fromHtml2, and the show's date and time. Tapping a row passes its item to
 * onItemClickListener. The row count always matches the shows list.
 */
package com.garlenex.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garlenex.R
import com.garlenex.model.rest.bean.VenueShowInfo
import com.garlenex.util.GenericViewHolder
import com.garlenex.util.HtmlCompat

class VenueShowtimeAdapter(
    private var shows: List<VenueShowInfo>,
    private var onItemClickListener: (VenueShowInfo) -> Unit
) : RecyclerView.Adapter<GenericViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GenericViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        val view = layoutInflater.inflate(2131558634, parent, false)
        return GenericViewHolder(view)
    }

    override fun getItemCount(): Int {
        return shows.size
    }

    override fun onBindViewHolder(holder: GenericViewHolder, position: Int) {
        val show = shows[position]
        holder.itemView.findViewById<TextView>(R.id.id_eventTitle)?.apply {
            text = HtmlCompat.fromHtml2(show.eventTitle)
        }
        holder.itemView.findViewById<TextView>(R.id.id_showDateAndTime)?.apply {
            // A null showDateAndTime sets empty text, which clears anything a recycled row showed
            // before.
            text = show.showDateAndTime ?: ""
        }
        // The listener is replaced on every bind, so it captures the show for this position rather
        // than one left over from a recycled row.
        holder.itemView.setOnClickListener {
            onVenueShowClicked(show, it)
        }
    }

    private fun onVenueShowClicked(show: VenueShowInfo, view: View) {
        onItemClickListener(show)
    }
}
