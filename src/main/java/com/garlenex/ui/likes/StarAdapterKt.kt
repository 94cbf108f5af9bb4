/*
 * Tells ListAdapter that two stars are the same row when their ids match, and that the row must be
 * rebound when equals reports a difference.
 */
package com.garlenex.ui.likes

import androidx.recyclerview.widget.DiffUtil

import com.garlenex.model.rest.bean.Star

val DIFF_CALLBACK = object : DiffUtil.ItemCallback<Star>() {
    override fun areItemsTheSame(
            oldItem: Star, newItem: Star
    ): Boolean = oldItem.id == newItem.id

    override fun areContentsTheSame(
            oldItem: Star, newItem: Star
    ): Boolean = oldItem == newItem
}
