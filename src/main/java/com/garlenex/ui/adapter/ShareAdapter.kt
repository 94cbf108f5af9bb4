/*
 * Shows each ResolveInfo in the given list as a row with that app's icon and label, both loaded
 * through the application PackageManager. Tapping a row sends that entry to the dialog fragment's
 * shareToTarget. The list passed at construction sets both the row count and the row contents.
 * When dialogFragment is null, a tap does nothing.
 */
package com.garlenex.ui.adapter

import android.content.pm.PackageManager
import android.content.pm.ResolveInfo
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garlenex.R
import com.garlenex.app
import com.garlenex.ui.fragment.ShareDialogFragment
import com.garlenex.util.GenericViewHolder

class ShareAdapter(
    private val dialogFragment: ShareDialogFragment?,
    launchables: List<ResolveInfo>
) : RecyclerView.Adapter<GenericViewHolder>() {

    private val resolveInfos = launchables
    /**
     * Taken from app once, when the adapter is built, and reused for every icon and label load in
     * onBindViewHolder.
     */
    private val packageManager: PackageManager = app.packageManager

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GenericViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        val view = layoutInflater.inflate(2131558632, parent, false)
        return GenericViewHolder(view)
    }

    override fun getItemCount(): Int {
        return resolveInfos.size
    }

    override fun onBindViewHolder(holder: GenericViewHolder, position: Int) {
        val info = resolveInfos[position]
        holder.itemView.findViewById<ImageView>(R.id.image)?.apply {
            setImageDrawable( info.loadIcon(packageManager) )
        }
        holder.itemView.findViewById<TextView>(R.id.text)?.apply {
            text = info.loadLabel(packageManager)
        }
        // The listener is set again on every bind, so a recycled row always hands over the entry
        // for its current position.
        holder.itemView.setOnClickListener {
            onShareItemClicked(info, it)
        }
    }

    private fun onShareItemClicked(info: ResolveInfo, view: View) {
        dialogFragment?.shareToTarget(info)
    }
}
