/*
 * Shows tips as rows with the description plus one line made of the poster's name and creation
 * date. ListAdapter compares each newly submitted list with the old one through ItemCallback: id
 * decides identity and equals decides content. Binding any of the last five positions calls
 * onLoadMore, so the caller can fetch more tips and submit a longer list.
 */
package com.garlenex.ui.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import com.garlenex.R
import com.garlenex.model.rest.bean.Tip
import com.garlenex.util.DateUtil
import com.garlenex.util.GenericViewHolder
import com.garlenex.util.logError
import java.util.Date

/**
 * When onLoadMore is null, binding near the end triggers no further loading.
 */
class TipAdapter(
    private val onLoadMore: ( () -> Unit )?
) : ListAdapter<Tip, GenericViewHolder>(ItemCallback()) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GenericViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        val view = layoutInflater.inflate(R.layout.list_tip, parent, false)
        return GenericViewHolder(view)
    }

    override fun onBindViewHolder(holder: GenericViewHolder, position: Int) {
        // getItem reads from the list most recently given to submitList.
        val current = getItem(position)

        holder.itemView.findViewById<TextView>(R.id.id_description)?.apply {
            text = current.description
        }

        var parsedDate: Date? = null
        val builder = StringBuilder()
        // If user is null, the builder stays empty, so the line shows only the date, or nothing at
        // all.
        current.user?.also {
            builder.append(it.name)
        }
        // createdAt is parsed with the millisecond ISO format first, then with the plain date-time
        // format. If both parses throw, parsedDate stays null, no date is appended, and each
        // failure is logged.
        try {
            parsedDate = DateUtil.instance.isoMillisFormat().parse(current.createdAt)
        } catch (e: Exception) {
            logError("Error parsing date for tip", e)
            try {
                parsedDate = DateUtil.instance.isoDateTimeFormat().parse(current.createdAt)
            }
            catch (e: Exception) {
                logError("Even the new date parse failed :(", e)
            }
        }

        // Name and date are written together; the date is appended only when it parses.
        // The ", " separator is added only after a name.
        parsedDate?.also {
            val prettyDate = DateUtil.instance.monthDayYearFormat().format(it)
            val prettyDateSuffix = if (builder.isBlank()) "" else ", "
            prettyDateSuffix.also { builder.append(it) }
            builder.append(prettyDate)
        }
        holder.itemView.findViewById<TextView>(R.id.id_username)?.apply {
            text = builder
        }

        // With ten items this fires for positions 5 to 9. With five or fewer items it fires
        // at every position.
        if (position >= itemCount - 5) {
            // This runs again on every qualifying bind, including rebinds while scrolling. Nothing
            // here stops repeat calls before new items arrive.
            onLoadMore?.invoke()
        }
    }

    private class ItemCallback : DiffUtil.ItemCallback<Tip>() {
        /**
         * Matching ids tell DiffUtil that the item is the same, so it animates a change or a move
         * instead of a remove and an insert.
         */
        override fun areItemsTheSame(oldTip: Tip, newTip: Tip): Boolean {
            return oldTip.id == newTip.id
        }

        override fun areContentsTheSame(oldTip: Tip, newTip: Tip): Boolean {
            return oldTip == newTip
        }
    }
}
