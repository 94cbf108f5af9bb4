/*
 * Renders payment methods from row_payment_method, diffed through ITEM_DIFF when a new list is
 * submitted. Each bind sets the name, an optional description, the icon, a default-card marker,
 * expired-card styling and an overflow menu. Their visibility and styling are set in both branches
 * of every check, so a recycled row carries over no stale state. Row taps and the menu's remove
 * action go to the optional listener.
 */
package com.garlenex.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.PopupMenu
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import com.garlenex.R
import com.garlenex.ui.paymentmethods.PaymentMethod
import com.garlenex.util.GenericViewHolder
import com.garlenex.util.loadImageResource

/**
 * hideDefaultIcon suppresses the default-card dot; hideActions hides the overflow menu on every
 * row regardless of type.
 */
class PaymentMethodsAdapter(private val hideDefaultIcon:Boolean, private val listener:OnItemClickListener?, private val hideActions:Boolean = false) : ListAdapter<PaymentMethod, GenericViewHolder>(ITEM_DIFF) {

	interface OnItemClickListener {
		fun onPaymentMethodSelected(paymentMethod : PaymentMethod)
		fun onPaymentMethodDelete(paymentMethod : PaymentMethod)
	}
	override fun onBindViewHolder(holder : GenericViewHolder, position : Int) {
		getItem(position).apply {

			val icon = getIconResId()
			holder.itemView.findViewById<TextView?>(R.id.paymentMethodName)?.apply {
				text = getDisplayName()
			}
			// Only the five saved card and saved wallet types listed here show a description line;
			// every other type hides it.
			when (type) {
				PaymentMethod.Type.CREDIT_CARD_BRAINTREE, PaymentMethod.Type.CREDIT_CARD_STRIPE, PaymentMethod.Type.ANDROID_PAY_SAVED, PaymentMethod.Type.PAYPAL_SAVED, PaymentMethod.Type.APPLE_PAY_SAVED -> {
					holder.itemView.findViewById<TextView?>(R.id.paymentMethodDescription)?.apply {

						visibility = View.VISIBLE
					}
					holder.itemView.findViewById<TextView?>(R.id.paymentMethodDescription)?.apply {
						text = getDescription()
					}
				}
				else -> {
					holder.itemView.findViewById<TextView?>(R.id.paymentMethodDescription)?.apply {
						visibility = View.GONE
					}
				}
			}

			holder.itemView.findViewById<ImageView?>(R.id.paymentMethodIcon)?.apply {
				loadImageResource(icon)
			}
			// The default card gets a dot drawable at the end of its name unless hideDefaultIcon
			// is set; otherwise the drawables are cleared so a recycled row loses the dot.
			if (creditCard?.isDefaultCard == true && !hideDefaultIcon) {
				holder.itemView.findViewById<TextView?>(R.id.paymentMethodName)?.apply {
					setCompoundDrawablesWithIntrinsicBounds(0,0, R.drawable.ic_image_brightness_1_24dp, 0)
				}
			} else {
				holder.itemView.findViewById<TextView?>(R.id.paymentMethodName)?.apply {
					setCompoundDrawablesWithIntrinsicBounds(0,0,0,0)
				}
			}

			holder.itemView.setOnClickListener {
				listener?.onPaymentMethodSelected(this@apply)
			}

			run {
				creditCard.let { card ->

					if ((type == PaymentMethod.Type.CREDIT_CARD_BRAINTREE || type == PaymentMethod.Type.CREDIT_CARD_STRIPE) && card?.expired == true) {
						holder.itemView.findViewById<ImageView?>(R.id.paymentMethodIcon)?.apply {
							imageAlpha = (255 * 0.3).toInt()
						}
						holder.itemView.findViewById<TextView?>(R.id.paymentMethodDescription)?.apply {
							setTextColor(holder.itemView.context.getColor(R.color.pink))
						}
						holder.itemView.findViewById<ImageView?>(R.id.expiredIcon)?.apply {
							visibility = View.VISIBLE
						}
					} else {
						holder.itemView.findViewById<ImageView?>(R.id.paymentMethodIcon)?.apply {
							imageAlpha = 255
						}
						holder.itemView.findViewById<TextView?>(R.id.paymentMethodDescription)?.apply {
							setTextColor(holder.itemView.context.getColor(R.color.ddlrCaptionNormal))
						}
						holder.itemView.findViewById<ImageView?>(R.id.expiredIcon)?.apply {
							visibility = View.GONE
						}
					}
				}
			}

			// The menu is hidden for GOOGLE_PAY, PAYPAL, COMP and NONE types, or whenever
			// hideActions is set.
			if (type == PaymentMethod.Type.GOOGLE_PAY || type == PaymentMethod.Type.PAYPAL || type == PaymentMethod.Type.COMP || type == PaymentMethod.Type.NONE || hideActions) {
				holder.itemView.findViewById<ImageView?>(R.id.paymentMethodMenu)?.apply {
					visibility = View.GONE
				}
			}
			else {
				holder.itemView.findViewById<ImageView?>(R.id.paymentMethodMenu)?.apply {
					visibility = View.VISIBLE
				}
				holder.itemView.findViewById<ImageView?>(R.id.paymentMethodMenu)?.setOnClickListener { view ->

					PopupMenu(view.context, view).run {
						// Id 1 is the only entry, and the handler checks for it before asking the
						// listener to delete; returning true marks the click as handled.
						menu.add(0, 1, 0, R.string.text_remove)
						setOnMenuItemClickListener {
							if(it.itemId == 1)
								listener?.onPaymentMethodDelete(this@apply)
							true
						}
						show()
					}
				}
			}
		}
	}

	override fun onCreateViewHolder(parent : ViewGroup, viewType : Int) = GenericViewHolder(
			LayoutInflater.from(parent.context)
					.inflate(R.layout.row_payment_method, parent, false)
	)

}

private val ITEM_DIFF = object : DiffUtil.ItemCallback<PaymentMethod>() {
	// Identity is plain equality, so whether an edited item counts as the same one depends on
	// PaymentMethod's equals.
	override fun areItemsTheSame(oldItem:PaymentMethod, newItem:PaymentMethod)
			= oldItem == newItem

	// Two locally stored cards compare by local id; any other pair compares by credit card id.
	override fun areContentsTheSame(oldItem:PaymentMethod, newItem:PaymentMethod)
			= if (oldItem.isLocalCreditCard() && newItem.isLocalCreditCard())
		oldItem.creditCard?.localId == newItem.creditCard?.localId
	else
		oldItem.getCreditCardId() == newItem.getCreditCardId()

}
