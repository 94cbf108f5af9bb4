/*
 * Fills a RecyclerView with a fixed number of plain buttons labelled "Button"; each holder wraps a
 * bare AppCompatButton, which is why binding can cast itemView to Button.
 */
package com.garlenex.ui.adapter

import android.view.ViewGroup
import android.widget.Button
import androidx.appcompat.widget.AppCompatButton
import androidx.recyclerview.widget.RecyclerView
import com.garlenex.util.GenericViewHolder

/**
 * Dummy [RecyclerView.Adapter]
 * @property itemCount number of placeholder buttons
 */
class DummyAdapter(private val itemCount:Int = 100) : RecyclerView.Adapter<GenericViewHolder>() {

	override fun onBindViewHolder(holder : GenericViewHolder, position : Int) {
		(holder.itemView as Button).text = "Button"
	}

	/**
	 * Defaults to 100 rows when no count is passed.
	 */
	override fun getItemCount() = itemCount

	override fun onCreateViewHolder(parent : ViewGroup, viewType : Int) : GenericViewHolder = GenericViewHolder(
			AppCompatButton(parent.context)
	)
}
