/*
 * Shows recent search strings in rows inflated from list_search_history. Each row has two tap
 * targets that report the row's string to the listener: the suggestion text calls onSearchClick
 * and the prefill button calls onPrefillClick.
 */
package com.garlenex.ui.listings

import androidx.recyclerview.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.garlenex.R
import com.garlenex.util.GenericViewHolder

class RecentSearchesAdapter(
        private var searches: List<String>,
        val listener: OnItemClickListener
): RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    interface OnItemClickListener {
        fun onSearchClick(search: String)
        fun onPrefillClick(search: String)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            createSearchView(parent, viewType)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) =
            bindSearchView(holder as GenericViewHolder, position)

    override fun getItemCount() = searches.size

    /**
     * attachToRoot is false because RecyclerView attaches the row itself.
     */
    fun createSearchView(parent: ViewGroup, viewType: Int) =
            GenericViewHolder(
                    LayoutInflater.from(parent.context)
                            .inflate(R.layout.list_search_history, parent, false)
            )

    /**
     * Each bind replaces both click listeners, so a recycled row reports its current string. Each
     * lookup is null-safe, so a layout without a view leaves that part unset.
     */
    fun bindSearchView(holder: GenericViewHolder, position: Int) {
        searches[position].let { item ->
            holder.itemView?.findViewById<TextView>(R.id.suggestion)?.text = item

            holder.itemView?.findViewById<TextView>(R.id.suggestion)?.setOnClickListener {
                listener.onSearchClick(item)
            }

            holder.itemView?.findViewById<ImageView>(R.id.prefillButton)?.setOnClickListener {
                listener.onPrefillClick(item)
            }
        }
    }
}
