/*
 * A checkout row that shows one ticket choice with plus and minus buttons, built in one of two
 * modes chosen in the constructor. Offer mode shows prices, fees, the sold-out state and optional
 * notices, while claim mode shows only the claim name and a starting count of zero. The
 * constructor stores the offer, claim and messages before running setupOffer or setupClaim, which
 * inflate the layout and look up the child views. Button taps never change the count here; they
 * report an id and direction to the listener, which is expected to call setCount and the button
 * setters back.
 */
package com.garlenex.ui.custom

import android.animation.LayoutTransition
import android.content.Context
import android.graphics.Color
import androidx.constraintlayout.widget.ConstraintLayout
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.garlenex.R
import com.garlenex.model.rest.bean.Claim
import com.garlenex.model.rest.bean.Offer
import com.garlenex.util.isNotNullOrBlank
import com.garlenex.util.setStrikeThrough
import com.garlenex.util.tint
import java.util.Locale

class TicketSelectorRow : ConstraintLayout {
    /**
     * All view fields stay null until a setup method looks them up, so the public setters do
     * nothing before then or for views the inflated layout lacks.
     */
    private var listener : OnOfferQuantityChangedListener? = null

    private var minusButton : ImageView? = null
    private var plusButton : ImageView? = null

    private var ticketTypeTextView : TextView? = null
    private var ticketCountTextView : TextView? = null
    private var soldOutTextView : TextView? = null
    private var quantityMessageView : TextView? = null
    private var sharedInventoryNoticeView : TextView? = null

    private var ourPriceTextView : TextView? = null
    private var fullPriceTextView : TextView? = null
    private var ticketFeesTextView : TextView? = null

    /**
     * These are assigned once in the primary constructor and must be set before setupOffer or
     * setupClaim reads them.
     */
    val quantityMessage : String?
    val sharedInventoryMessage : String?
    val offer : Offer?
    val claim : Claim?

    constructor(context: Context, attributeSet: AttributeSet? = null, listener: OnOfferQuantityChangedListener?, offer: Offer? = null, ticketCount : Int = 0, quantityMessage : String? = null, sharedInventoryMessage : String? = null, claim : Claim? = null, isEasyCancel : Boolean = false) : super(context, attributeSet) {
        this.listener = listener
        this.offer = offer
        this.quantityMessage = quantityMessage
        this.sharedInventoryMessage = sharedInventoryMessage
        this.claim = claim

        // The claim constructor passes true here, while the offer constructor keeps the default
        // false.
        if (isEasyCancel) {
            setupClaim()
        } else {
            setupOffer(ticketCount)
        }
    }
    /**
     * Offer mode: there is no attribute set and no claim, and isEasyCancel stays false.
     */
    constructor(context: Context, listener: OnOfferQuantityChangedListener?, offer: Offer, count : Int, quantityMessage : String?, sharedInventoryMessage : String?) : this(context, null, listener, offer, count, quantityMessage, sharedInventoryMessage)
    /**
     * Claim mode: the count starts at 0 and there is no offer or message.
     */
    constructor(context: Context, listener: OnOfferQuantityChangedListener?, claim : Claim) : this(context, null, listener, null, 0, null, null, claim, true)

    interface OnOfferQuantityChangedListener {
        // offerId holds the offer id in offer mode and the claim id in claim mode, or 0 when that
        // object is null.
        fun onOfferQuantityChanged(selectorRow : TicketSelectorRow?, offerId : Int, isIncrease : Boolean)
    }

    fun setupOffer(ticketCount: Int) {
        inflate(context, R.layout.view_ticket_selector_checkout, this)

        setBackgroundColor(Color.WHITE)

        minusButton = findViewById(R.id.minusButton)
        plusButton = findViewById(R.id.plusButton)
        quantityMessageView = findViewById(R.id.quantityMessage)
        sharedInventoryNoticeView = findViewById(R.id.sharedInventoryNotice)
        soldOutTextView = findViewById(R.id.soldOutText)
        ticketCountTextView = findViewById(R.id.ticketCountText)
        ticketTypeTextView = findViewById(R.id.ticketTypeText)

        ourPriceTextView = findViewById(R.id.ourPriceText)
        fullPriceTextView = findViewById(R.id.fullPriceText)
        ticketFeesTextView = findViewById(R.id.ticketFeesText)

        // Set the Layout Transition so views can be hidden/shown in response to updates with an animation
        layoutTransition = LayoutTransition()

        // In the layout editor preview the views are inflated but no data or listeners are bound.
        if (isInEditMode) return

        // Set ticket type and time text
        ticketTypeTextView?.setText(offer?.timeAndName)

        // Get numerical values of prices so that we can format/calculate more easily
        val ourPriceVal = offer?.ourPrice?.toDouble() ?: 0.0
        // A missing price or fee becomes 0.0, so it is shown as "$0.00" and not left blank.
        val fullPriceVal = offer?.fullPrice?.toDouble() ?: 0.0
        val serviceFeeVal = offer?.serviceFee?.toDouble() ?: 0.0
        val agencyFeeVal = offer?.agencyFee?.toDouble() ?: 0.0

        // Set our price text
        ourPriceTextView?.setText(String.format(Locale.US, "$%.02f", ourPriceVal))

        // A value tag takes the place of the struck-through full price.
        if (offer?.valueTag.isNotNullOrBlank()) {
            // Show the value tag as the full price text, colored appropriately
            fullPriceTextView?.setText("|  ${offer?.valueTag}")
            fullPriceTextView?.setTextColor(context.getColor(R.color.goldstar_green))

        } else {
            // Set the full price text, and strike through appropriately
            fullPriceTextView?.setText(String.format(Locale.US, "$%.02f", fullPriceVal))
            fullPriceTextView?.setStrikeThrough()

        }

        // Set fee text
        val ticketFeesStr = StringBuilder("(")
        // For example, a 3.5 service fee and a 0 agency fee give "($3.50 service fee)", while a
        // 1.25 agency fee gives "($3.50 service fee and $1.25 agency fee)".
        ticketFeesStr.append(String.format(Locale.US, "$%.02f service fee", serviceFeeVal))

        // The closing parenthesis is added in both branches, so the text is always balanced.
        if (agencyFeeVal > 0) {
            ticketFeesStr.append(String.format(Locale.US, " and $%.02f agency fee)", agencyFeeVal))
        } else {
            ticketFeesStr.append(")")
        }

        ticketFeesTextView?.setText(ticketFeesStr)



        // Set ticket count text
        ticketCountTextView?.setText(ticketCount.toString())
        // With a count of zero the minus button is disabled and tinted grey.
        setMinusButtonEnabled(ticketCount > 0)

        // Set button listeners
        minusButton?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                // The row does not change its own count text; the listener decides the new count
                // and pushes it back.
                listener?.onOfferQuantityChanged(this@TicketSelectorRow, offer?.id ?: 0, false)
            }

        })

        plusButton?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                listener?.onOfferQuantityChanged(this@TicketSelectorRow, offer?.id ?: 0, true)
            }
        })

        // If this offer can't be bought, set the text to sold out and hide the buttons
        if (offer != null) {
            // Any one of the four flags is enough to mark the offer unbuyable.
            if (!offer.availableForSale || offer.claimLimitReached || offer.pendingSellOut || offer.soldOut) {
                // Show sold out message
                ticketCountTextView?.visibility = View.INVISIBLE
                // INVISIBLE, not GONE, keeps the row's layout from shifting when the sold-out text
                // takes their place.
                minusButton?.visibility = View.INVISIBLE
                plusButton?.visibility = View.INVISIBLE

                soldOutTextView?.visibility = View.VISIBLE
                soldOutTextView?.setText(R.string.sold_out)
            }
        }

        // A null or blank message hides the view with GONE, so it takes up no space.
        if (quantityMessage.isNotNullOrBlank()) {
            quantityMessageView?.setText(quantityMessage)
            quantityMessageView?.visibility = View.VISIBLE
        } else {
            quantityMessageView?.visibility = View.GONE
        }

        if (sharedInventoryMessage.isNotNullOrBlank()) {
            sharedInventoryNoticeView?.setText(sharedInventoryMessage)
            sharedInventoryNoticeView?.visibility = View.VISIBLE
        } else {
            sharedInventoryNoticeView?.visibility = View.GONE
        }
    }

    /**
     * The claim layout is looked up for only four views, so the price, fee, sold-out and message
     * fields stay null in this mode.
     */
    fun setupClaim() {
        inflate(context, R.layout.view_ticket_selector_easy_cancel, this)

        setBackgroundColor(Color.WHITE)

        minusButton = findViewById(R.id.minusButton)
        plusButton = findViewById(R.id.plusButton)
        ticketCountTextView = findViewById(R.id.ticketCountText)
        ticketTypeTextView = findViewById(R.id.ticketTypeText)

        if (isInEditMode) return

        // Set ticket type and time text
        ticketTypeTextView?.setText(claim?.name)

        // Set ticket count text
        ticketCountTextView?.setText("0")
        // A claim row always starts at zero, so decreasing is blocked until the listener enables
        // the minus button.
        setMinusButtonEnabled(false)

        // Set button listeners
        minusButton?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                listener?.onOfferQuantityChanged(this@TicketSelectorRow, claim?.id ?: 0, false)
            }

        })

        plusButton?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                listener?.onOfferQuantityChanged(this@TicketSelectorRow, claim?.id ?: 0, true)
            }
        })
    }

    /**
     * This only updates the text; callers must also call setMinusButtonEnabled and
     * setPlusButtonEnabled to match the new count.
     */
    fun setCount(count : Int) {
        ticketCountTextView?.setText(count.toString())
    }

    fun setPlusMinusButtonsVisible(isVisible : Boolean) {
        // Hidden buttons use INVISIBLE so the count text keeps its position.
        minusButton?.visibility = if (isVisible) View.VISIBLE else View.INVISIBLE
        plusButton?.visibility = if (isVisible) View.VISIBLE else View.INVISIBLE
    }

    /**
     * Both the enabled flag and the icon tint change, so a disabled button looks grey and ignores
     * taps.
     */
    fun setMinusButtonEnabled(isEnabled : Boolean) {
        minusButton?.isEnabled = isEnabled

        if (isEnabled) {
            minusButton?.drawable?.tint(context.getColor(R.color.goldstar_blue))
        } else {
            minusButton?.drawable?.tint(context.getColor(R.color.button_grey_disabled))
        }
    }

    /**
     * This works the same way as setMinusButtonEnabled, but for the plus button.
     */
    fun setPlusButtonEnabled(isEnabled : Boolean) {
        plusButton?.isEnabled = isEnabled
        if (isEnabled) {
            plusButton?.drawable?.tint(context.getColor(R.color.goldstar_blue))
        } else {
            plusButton?.drawable?.tint(context.getColor(R.color.button_grey_disabled))
        }
    }
}
