/*
 * Shows a fixed list of seven expandable FAQ rows, built from two parallel lists of string
 * resource ids. A per-row flag decides whether the answer is shown. Tapping a row flips its flag
 * and rebinds only that row.
 */
package com.garlenex.ui.easycancel

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garlenex.R
import com.garlenex.util.GenericViewHolder
import com.google.android.material.floatingactionbutton.FloatingActionButton

class EasyCancelFaqAdapter : RecyclerView.Adapter<GenericViewHolder>() {

    /**
     * The size of this list sets both the item count and the length of expandedStates, so
     * descriptionIds must have at least as many entries.
     */
    private val titleIds = listOf(
        2131887520, 2131886756, 2131886754, 2131887544, 2131887522, 2131886309, 2131887537
    )

    // Answer for each entry of titleIds, same order
    private val descriptionIds = listOf(
        2131887521, 2131886757, 2131886755, 2131887545, 2131887523, 2131886310, 2131887538
    )

    /**
     * Every row starts collapsed. The flags live in the adapter, so they survive view recycling
     * but reset whenever a new adapter is created.
     */
    private val expandedStates = MutableList(titleIds.size) { false }

    private fun onItemClicked(position: Int, view: View) {
        // For example, tapping row 2 while it is collapsed sets its flag to true, and the rebind
        // then shows its body and swaps its icon.
        expandedStates[position] = !expandedStates[position]
        notifyItemChanged(position)
    }

    override fun getItemCount(): Int = titleIds.size

    override fun onBindViewHolder(holder: GenericViewHolder, position: Int) {
        val titleId = titleIds[position]
        val descriptionId = descriptionIds[position]
        val isExpanded = expandedStates[position]
        // The icon resource depends only on the row's expanded flag.
        val iconId = if (isExpanded) 2131231036 else 2131230941

        holder.itemView.findViewById<TextView>(R.id.titleTextView)?.setText(titleId)
        holder.itemView.findViewById<TextView>(R.id.bodyTextView)?.setText(descriptionId)
        holder.itemView.findViewById<FloatingActionButton>(R.id.checkFab)?.setImageResource(iconId)

        holder.itemView.findViewById<TextView>(R.id.bodyTextView)?.visibility =
            if (isExpanded) View.VISIBLE else View.GONE

        // The listener is set again on each bind and captures the position at bind time.
        holder.itemView.setOnClickListener {
            onItemClicked(position, it)
        }
    }

    /**
     * attachToRoot is false because RecyclerView attaches item views itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GenericViewHolder =
        LayoutInflater.from(parent.context).inflate(
            2131558604,
            parent,
            false
        ).run { GenericViewHolder(this) }
}
