/*
 * Binds cart line items into rows of item_payment_cart, filling in name, quantity and price. Each
 * row's edit label is wired to one shared callback, which receives no row or item information.
 */
package com.garlenex.ui.gifts

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.garlenex.R
import com.garlenex.api.bigcommerce.CartLineItem
import com.garlenex.util.GenericViewHolder

class GiftsCartAdapter(
    private val lineItems: List<CartLineItem>,
    private val onEditClicked: () -> Unit
) : RecyclerView.Adapter<GenericViewHolder>() {
    override fun getItemCount(): Int {
        return lineItems.size
    }

    /**
     * The clicked view is not used, so the edit label in every row triggers the same action.
     */
    private fun onEditClick(view: View) {
        onEditClicked()
    }

    override fun onBindViewHolder(holder: GenericViewHolder, position: Int) {
        val lineItem = lineItems[position]

        // Each lookup uses a safe call, so a row layout without one of these ids just leaves that
        // part unset.
        holder.itemView.findViewById<TextView>(R.id.lineItemName)?.apply {
            text = lineItem.name
        }

        holder.itemView.findViewById<TextView>(R.id.lineItemQuantity)?.apply {
            // A quantity of 3 shows as "3x".
            text = "${lineItem.quantity}x"
        }

        holder.itemView.findViewById<TextView>(R.id.lineItemPrice)?.apply {
            // The dollar sign is literal and formatting follows the default locale, so 12.5 shows
            // as "$12.50" in English locales.
            text = "$%.2f".format(lineItem.salePrice)
        }

        holder.itemView.findViewById<TextView>(R.id.lineItemEdit)?.apply {
            setOnClickListener(::onEditClick)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): GenericViewHolder {
        val view = LayoutInflater
            .from(parent.context)
            .inflate(
                R.layout.item_payment_cart,
                parent,
                false
            )
        return GenericViewHolder(view)
    }
}
