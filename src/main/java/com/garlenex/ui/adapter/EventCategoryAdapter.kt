/*
 * Shows event categories as rows inflated from row_category, each with an image and a label.
 * Tapping a row logs the category name to analytics and opens MainActivity on the category's link.
 * The list is a public var, so whoever replaces it must also notify the adapter.
 */
package com.garlenex.ui.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garlenex.R
import com.garlenex.analytics
import com.garlenex.model.rest.bean.Category
import com.garlenex.repository
import com.garlenex.ui.MainActivity
import com.garlenex.util.GenericViewHolder
import com.garlenex.util.loadImage

/**
 * Event category recyclerview adapter
 * @property categories categories to show
 */
open class EventCategoryAdapter(var categories:List<Category>) : RecyclerView.Adapter<GenericViewHolder>() {

	/**
	 * Get item count
	 * @see [categories]
	 * @return [Int]
	 */
	override fun getItemCount() = categories.size

	/**
	 * Bind category to view holder
	 * @param holder [GenericViewHolder]
	 * @param position [Int]
	 */
	override fun onBindViewHolder(holder : GenericViewHolder, position : Int) {
		val category = categories[position]
		holder.itemView.findViewById<ImageView?>(R.id.categoryImage)?.let { image -> image.loadImage(category.imageUrl) }
		holder.itemView.findViewById<TextView?>(R.id.categoryName)?.apply {
			// Prefers the short name and falls back to the full name when it is null.
			text = category.shortName ?: category.name
		}
		holder.itemView.setOnClickListener { view ->
			analytics.snowplow.trackCategoryViewed(category.name)
			view?.context?.let { context ->
				(category.selfLink ?: "${repository.getBaseUrl()}/categories/${category.id}").let {
					MainActivity.Arguments(it, notTrack = true).launch(context)
				}
			}
		}
	}

	/**
	 * Create view holder using R.layout.row_category
	 */
	override fun onCreateViewHolder(parent : ViewGroup, viewType : Int) = GenericViewHolder(
			LayoutInflater.from(parent.context)
					.inflate(R.layout.row_category, parent, false)
	)
}
