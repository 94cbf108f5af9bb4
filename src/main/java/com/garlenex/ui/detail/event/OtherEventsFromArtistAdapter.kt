/*
 * Fills rows for a fixed list of events with the title, the first show time, the venue name and
 * its place. Every row after the first gets a 16 dp top margin, and the first is reset to none
 * because holders are recycled. A tap passes the row's event to the supplied listener, which is
 * set again on each bind.
 */
package com.garlenex.ui.detail.event

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garlenex.R
import com.garlenex.model.rest.bean.Event
import com.garlenex.util.GenericViewHolder
import com.garlenex.util.dpToPx
import com.garlenex.util.setHtmlText

class OtherEventsFromArtistAdapter(
    private val events: List<Event>,
    private val onClickListener: (Event) -> Unit
) : RecyclerView.Adapter<GenericViewHolder>() {
    override fun getItemCount() = events.size

    override fun onBindViewHolder(holder: GenericViewHolder, position: Int) {
        val event = events[position]

        // Set the margins for the item
        val lp = holder.itemView.layoutParams as ViewGroup.MarginLayoutParams
        if (position == 0) {
            lp.setMargins(0, 0, 0, 0)
        } else {
            val marginTop = holder.itemView.context.dpToPx(16)
            lp.setMargins(0, marginTop, 0, 0)
        }
        holder.itemView.layoutParams = lp

        holder.itemView.findViewById<TextView>(R.id.C1)?.apply {
            setHtmlText(event.title ?: event.titleAsText)
        }

        holder.itemView.findViewById<TextView>(R.id.Q0)?.apply {
            // This is null when upcomingShows is null or empty, which also clears text left from
            // an earlier binding.
            text = event.upcomingShows?.firstOrNull()?.dateAndTime
        }

        holder.itemView.findViewById<TextView>(R.id.A1)?.apply {
            text = event.location?.name
        }

        holder.itemView.findViewById<TextView>(R.id.m0)?.apply {
            // For locality Springfield and region Ohio, this builds " - Springfield, Ohio".
            text = " - ${event.location?.locality}"+ ", " + "${event.location?.region}"
        }

        holder.itemView.setOnClickListener { onClickListener(event) }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        GenericViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.view_holder_other_fromartist, parent, false)
        )

}
