/*
 * Shows one QR code image per entry in imageUrls, pairing each position with the voucher at the
 * same index for its offer name and seating details. The item count comes from imageUrls alone, so
 * vouchers must hold at least as many entries as imageUrls. bindItem loads the code and labels it
 * "n of total" when there is more than one. It also toggles a top border and shows each seat field
 * only when it has text, hiding the whole seating block when all three are empty.
 */
package com.garlenex.ui.adapter

import android.annotation.SuppressLint
import android.os.Build
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.garlenex.R
import com.garlenex.model.rest.bean.Voucher
import com.garlenex.util.GenericViewHolder
import com.garlenex.util.loadImage

/**
 * This adapter allows different QR Codes to be shown to the user.
 */
class QrCodeAdapter(private val vouchers: List<Voucher>, private val imageUrls: ArrayList<String>) :
    RecyclerView.Adapter<GenericViewHolder>() {
    override fun onBindViewHolder(holder: GenericViewHolder, position: Int) {
        return holder.bindItem(position)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GenericViewHolder {
        return viewHolder(parent)
    }

    override fun getItemCount(): Int {
        return imageUrls.count()
    }

    @SuppressLint("NewApi")
    private fun GenericViewHolder.bindItem(position: Int) {
        // Every bound QR image gets the same transition name, qrCode.
        itemView?.let { ViewCompat.setTransitionName(it.findViewById<ImageView>(R.id.qrCode), "qrCode") }

        val voucher = vouchers[position]

        itemView?.findViewById<ImageView?>(R.id.qrCode)?.loadImage(imageUrls[position])

        // If this QR code is for multiple vouchers, we show this so the user can
        // know which QR code they're scanning.
        // For example:
        // Offer name - 1 of 2
        // Offer name - 2 of 2
        if (itemCount > 1) {
            // itemCount is the number of image URLs, so the item at position 1 of three reads
            // "offer name - 2 of 3".
            itemView?.findViewById<TextView>(R.id.offerName)?.visibility = View.VISIBLE
            itemView?.findViewById<TextView>(R.id.offerName)?.text =
                "${voucher.offerName} - ${position + 1} of $itemCount"
        } else {
            // Visibility is set in both branches because a recycled view may still show the label
            // from an earlier bind.
            itemView?.findViewById<TextView>(R.id.offerName)?.visibility = View.GONE
        }

        // The top border
        when (position) {
            0 -> {
                // Only show the top border on API 23 or higher.
                itemView?.findViewById<View>(R.id.border)?.visibility = when {
                    Build.VERSION.SDK_INT >= 23 -> View.VISIBLE
                    else -> View.GONE
                }
            }
            else -> {
                itemView.findViewById<View>(R.id.border)?.visibility = View.VISIBLE
            }
        }

        // The seating information
        val hideSection = voucher.procurementData?.section.isNullOrBlank()
        // A field counts as missing when procurementData is null or the value is null or blank.
        // Each flag drives the visibility of its own view, and the three together decide the outer
        // seatingInfo container.
        val hideRow = voucher.procurementData?.row.isNullOrBlank()
        val hideSeat = voucher.procurementData?.seat.isNullOrBlank()

        itemView?.findViewById<TextView>(R.id.section)?.visibility = if (hideSection) View.GONE else View.VISIBLE
        // The text is set whether or not the view is hidden; only the visibility above decides
        // whether it appears.
        itemView?.findViewById<TextView>(R.id.section)?.text =
            itemView.resources.getString(R.string.qr_code_section, voucher.procurementData?.section)

        itemView?.findViewById<TextView>(R.id.row)?.visibility = if (hideRow) View.GONE else View.VISIBLE
        itemView?.findViewById<TextView>(R.id.row)?.text =
            itemView.resources.getString(R.string.qr_code_row, voucher.procurementData?.row)

        itemView?.findViewById<TextView>(R.id.seat)?.visibility = if (hideSeat) View.GONE else View.VISIBLE
        itemView?.findViewById<TextView>(R.id.seat)?.text =
            itemView.resources.getString(R.string.qr_code_seat, voucher.procurementData?.seat)

        // The container collapses only when all three fields are missing, so a single present
        // field, such as a seat, keeps the block visible with just that line.
        itemView?.findViewById<LinearLayout>(R.id.seatingInfo)?.visibility =
            if (hideSection && hideRow && hideSeat)
                View.GONE
            else
                View.VISIBLE
    }

    /**
     * Inflated without attaching to the parent, so that RecyclerView adds the view itself.
     */
    private fun viewHolder(parent: ViewGroup): GenericViewHolder {
        val view =  LayoutInflater.from(parent.context).inflate(
            R.layout.list_qr_code,
            parent,
            false
        )
        return GenericViewHolder(
            view
        )
    }
}
