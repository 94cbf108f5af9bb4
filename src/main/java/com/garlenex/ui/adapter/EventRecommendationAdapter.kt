/*
 * Lists recommended events as rows from row_recommendation, each with a title and an image, and
 * hands the tapped Event to the caller's callback.
 */
package com.garlenex.ui.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.garlenex.R
import com.garlenex.model.rest.bean.Event
import com.garlenex.util.GenericViewHolder
import com.garlenex.util.HtmlCompat
import com.garlenex.util.loadImage

class EventRecommendationAdapter(private val recommendations:List<Event>, private val onItemClickListener:(Event) -> Unit) : RecyclerView.Adapter<GenericViewHolder>() {
	override fun getItemCount() = recommendations.size

	override fun onBindViewHolder(holder : GenericViewHolder, position : Int) {
		recommendations[position].apply {
			holder.itemView.findViewById<TextView?>(R.id.recommendationTitle)?.apply {
				// Renders the title as HTML, falling back to the headline when the title is null.
				text = HtmlCompat.fromHtml2(title?:headline)
			}
			holder.itemView.findViewById<ImageView?>(R.id.recommendationImage)?.apply {
				loadImage(imageUrl, crossFade = false)
			}
			// The listener sits on the inner container rather than the row, so only taps on that
			// container reach the callback; this is the bound Event.
			holder.itemView.findViewById<ConstraintLayout?>(R.id.recommendationContainer)?.setOnClickListener { onItemClickListener(this) }
		}
	}

	override fun onCreateViewHolder(parent : ViewGroup, viewType : Int) = GenericViewHolder(
			LayoutInflater.from(parent.context)
					.inflate(R.layout.row_recommendation, parent, false)
	)
}
