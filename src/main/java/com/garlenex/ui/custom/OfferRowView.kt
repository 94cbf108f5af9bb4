/*
 * Renders one selectable ticket row, either from an offer with its quantity, prices and fees, or
 * from a claim that starts at zero. The layout is inflated in init, and the property initializers
 * that follow bind its child views before either constructor body runs. The minus and plus buttons
 * do not change the count themselves. They report the row and an id to every registered listener,
 * and the host pushes the new value back through setCount and the button setters. Top border
 * visibility is worked out on attach but applied only when updateTopBorderVisibility is called.
 */
package com.garlenex.ui.custom

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import com.garlenex.R
import com.garlenex.model.rest.bean.Claim
import com.garlenex.model.rest.bean.Offer
import com.garlenex.util.dpToPx
import com.garlenex.util.isNotNullOrBlank
import com.garlenex.util.setStrikeThrough
import com.garlenex.util.styleAsBadge
import com.garlenex.util.orZero
import com.google.android.material.floatingactionbutton.FloatingActionButton
import java.util.Locale

class OfferRowView : ConstraintLayout {
    /**
     * Set only by the offer constructor, so it stays null on claim rows.
     */
    var offer: Offer? = null
        private set
    /**
     * Set by the claim constructor; assigning it later changes nothing on screen.
     */
    var claim: Claim? = null
    private var quantityMessageText: String? = null
    /**
     * Stays false until the row is attached; read only by updateTopBorderVisibility.
     */
    private var topBorderVisible = false
    /**
     * Backs findViewByIdCached, keyed by view id; only successful lookups are stored.
     */
    private var viewCache: MutableMap<Int, View> = mutableMapOf()

    // The layout must be inflated before the views below are looked up
    init {
        inflate(context, 2131558757, this)
    }

    private val topBorder: View = findViewById(R.id.topBorder)
    private val minusButton: FloatingActionButton = findViewById(R.id.minusButton)
    private val plusButton: FloatingActionButton = findViewById(R.id.plusButton)
    private val buttonGroup : Group = findViewById(R.id.buttonGroup)
    private val quantityMessage: TextView = findViewById(R.id.quantityMessage)
    private val soldOutText: TextView = findViewById(R.id.soldOutText)
    private val ticketCountText: TextView = findViewById(R.id.ticketCountText)
    private val ticketTypeText: TextView = findViewById(R.id.ticketTypeText)
    private val ourPriceText: TextView = findViewById(R.id.ourPriceText)
    private val fullPriceText: TextView = findViewById(R.id.fullPriceText)
    private val ticketFeesText: TextView = findViewById(R.id.ticketFeesText)
    private val holdOfferNamePrice: TextView = findViewById(R.id.holdOfferNamePrice)
    private val easyCancelGoneGroup: Group = findViewById(R.id.easyCancelGoneGroup)

    constructor(
            context: Context, attrs: AttributeSet?,
            offer: Offer?, quantity: Int, quantityMessageText: String?, useAlternateDesign: Boolean
    ) : super(context, attrs) {

        this.offer = offer
        this.quantityMessageText = quantityMessageText
        // Layout previews stop here, after the fields are stored but before any text, listener or
        // visibility is set.
        if (isInEditMode) return
        ticketTypeText.text = offer?.timeAndName
        // Missing values fall back to 0.0; the full price is parsed leniently, so a non-numeric
        // value such as "n/a" also becomes 0.0.
        val ourPrice = offer?.ourPrice?.toDouble() ?: 0.0
        val fullPrice = offer?.fullPrice?.toDoubleOrNull() ?: 0.0
        val serviceFee = offer?.serviceFee?.toDouble() ?: 0.0
        val agencyFee = offer?.agencyFee?.toDouble() ?: 0.0
        val supplierFee = offer?.supplierFee?.toDouble() ?: 0.0
        val supplierFeeLabel = offer?.supplierFeeLabel
        // Two decimals in the device locale, so 12.5 shows as "$12.50", or with a comma separator
        // in locales that use one.
        val priceString = String.format(Locale.getDefault(), "$%.02f", ourPrice)
        ourPriceText.text = priceString
        // Branch order matters: a value tag replaces the full price with a badge; otherwise the
        // full price is hidden when it equals our price (compared as raw values, before
        // conversion) or is "n/a"; only then is it shown struck through.
        when {
            isNotNullOrBlank(offer?.valueTag) -> {
                fullPriceText.styleAsBadge(offer?.valueTag)
            }
            offer?.fullPrice == offer?.ourPrice || offer?.fullPrice == "n/a" -> {
                fullPriceText.visibility = View.GONE
            }
            else -> {
                fullPriceText.visibility = View.VISIBLE
                val fullPriceString = String.format(Locale.getDefault(), "$%.02f", fullPrice)
                fullPriceText.text = fullPriceString
                fullPriceText.setStrikeThrough()
                fullPriceText.setTextColor(context.getColor(2131099809))
                // Resets background, tint and padding so the price shows as plain struck-through
                // text.
                fullPriceText.background = null
                fullPriceText.backgroundTintList = null
                fullPriceText.setPadding(0, 0, 0, 0)
            }
        }

        // The first fee starts with "+ ", any further fee is appended after a space
        var feeText = ""
        // Example: service 2.50 and agency 1.00 with no supplier fee give "+ ", the service
        // string, a space, then the agency string; a fee that follows another uses a different
        // string than it would as the first.
        if (serviceFee > 0.0)
            feeText += "" +
                    "+ ${context.getString((if (useAlternateDesign) 2131887088 else 2131887277), serviceFee)}"
        if (agencyFee > 0.0) {
            feeText = if (feeText == "")
                "+ " + context.getString(2131886198, agencyFee)
            else
                feeText + " " + context.getString(2131886219, agencyFee)
        }
        // A supplier label selects the string pair that includes the label; a label with a zero
        // fee adds nothing.
        if (supplierFeeLabel != null) {
            if (supplierFee > 0.0) {
                feeText = if (feeText == "")
                    "+ ${context.getString(2131887368, supplierFee, supplierFeeLabel)}"
                else
                    feeText + " " + context.getString(2131886221, supplierFee, supplierFeeLabel)
            }
        } else if (supplierFee > 0.0) {
            feeText = if (feeText == "")
                "+ " + context.getString(2131887367, supplierFee)
            else
                feeText + " " + context.getString(2131886220, supplierFee)
        }
        ticketFeesText.text = feeText
        ticketCountText.text = quantity.toString()
        // Minus is enabled only for a positive starting quantity; plus keeps its layout state.
        setMinusButtonEnabled(quantity > 0)
        // Listeners are read at click time, so ones added after construction are still notified; a
        // null offer reports id 0.
        minusButton.setOnClickListener {
            for (listener in listeners)
                listener.onQuantityChanged(this, offer?.id ?: 0, false)
        }
        plusButton.setOnClickListener {
            for (listener in listeners)
                listener.onQuantityChanged(this, offer?.id ?: 0, true)
        }

        // Sold-out rows hide the buttons and show the sold-out text, and a later
        // setPlusMinusButtonsVisible(true) will not undo this.
        if (offer?.isSoldOut() == true) {
            buttonGroup.visibility = View.GONE
            soldOutText.visibility = View.VISIBLE
        }

        // The message is stored for getQuantityMessage in both designs but displayed only in the
        // standard one.
        if (isNotNullOrBlank(quantityMessageText) && !useAlternateDesign) {
            quantityMessage.text = quantityMessageText
            quantityMessage.visibility = View.VISIBLE
        } else {
            quantityMessage.visibility = View.GONE
        }



    }

    constructor(
            context: Context, attrs: AttributeSet?,
            claim : Claim
    ) : super(context, attrs) {

        this.claim = claim
        // Claim rows hide this group and get 8 dp of bottom padding; turning clipping off lets
        // children draw into that padding. These steps run before the edit-mode return, so
        // previews get them too.
        easyCancelGoneGroup.visibility = View.GONE
        val verticalPadding = context.dpToPx(8)
        setPadding(paddingLeft, paddingTop, paddingRight, verticalPadding)
        clipToPadding = false
        clipChildren = false
        if (isInEditMode) return
        ticketTypeText.text = claim.name
        // Same view as ticketCountText, looked up through the cache; a claim row always starts at
        // 0 with minus disabled.
        findViewByIdCached<TextView>(R.id.ticketCountText)!!.text = "0"
        setMinusButtonEnabled(false)
        minusButton.setOnClickListener {
            for (listener in listeners)
                // The claim id is passed in the offerId parameter.
                listener.onQuantityChanged(this, claim.id, false)
        }
        plusButton.setOnClickListener {
            for (listener in listeners)
                listener.onQuantityChanged(this, claim.id, true)
        }
    }


    /**
     * Checks viewCache first and falls back to findViewById; misses are not cached, so a missing
     * view is searched for again on each call, and the result is cast unchecked to T.
     */
    fun <T : View?> findViewByIdCached(id: Int): T? {
        var v = viewCache[id]

        if (v == null) {
            v = findViewById<T>(id)
            if (v != null) {
                viewCache[id] = v
            }
        }

        return v as T?
    }



    private var listeners = mutableListOf<OnOfferQuantityChangedListener>()
    fun addListener(listener: OnOfferQuantityChangedListener) {
        // A listener already present by equals is not added twice, so each click notifies it once.
        if (!listeners.contains(listener))
            listeners.add(listener)
    }

    fun updateTopBorderVisibility() {
        // Before the first attach topBorderVisible is false, so calling this early hides the
        // border.
        this.topBorder.visibility = if (topBorderVisible) View.VISIBLE else View.GONE
    }

    fun getQuantityMessage(): String? {
        return this.quantityMessageText
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        val parent = parent as ViewGroup
        // This only records the flag when this row is the parent's first child;
        // updateTopBorderVisibility then applies it.
        if (parent.indexOfChild(this) > 0) {
            this.topBorder.visibility = View.GONE
            topBorderVisible = false
        } else {
            topBorderVisible = true
        }
    }

    interface OnOfferQuantityChangedListener {
        fun onQuantityChanged(view: OfferRowView, offerId: Int, increase: Boolean)
    }

    /**
     * Updates only the displayed number; the caller sets the button states separately.
     */
    fun setCount(count: Int) {
        ticketCountText.text = count.toString()
    }

    fun setHoldOfferNameAndPrice(claim: Claim) {
        val claim_quantity = claim.quantity
        // Unit price plus all three fees, with missing parts taken as zero: 20 + 1.5 + 2 + 0 =
        // 23.5, passed with the quantity to the format string.
        val claim_price = claim.ourPrice.orZero() + claim.agencyFee.orZero() + claim.serviceFee.orZero() + claim.supplierFee.orZero()
        holdOfferNamePrice.text = this.resources.getString(2131887398, claim_quantity, claim_price)
    }

    fun setHoldOfferNamePriceVisible(isVisible: Boolean) {
        holdOfferNamePrice.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    fun setMinusButtonEnabled(enabled: Boolean) {
        minusButton.isEnabled = enabled
        // Elevation is set to 6 dp on every call, whether or not the button is enabled.
        minusButton.elevation = context.dpToPx(6).toFloat()
    }

    fun setPlusButtonEnabled(enabled: Boolean) {
        plusButton.isEnabled = enabled
        plusButton.elevation = context.dpToPx(6).toFloat()
    }

    fun setPlusMinusButtonsVisible(enabled: Boolean) {
        // Showing never overrides the sold-out state; hiding clears both the buttons and the
        // sold-out text.
        if (enabled && soldOutText.visibility != View.VISIBLE) {
            buttonGroup.visibility = View.VISIBLE
        } else if (!enabled) {
            buttonGroup.visibility = View.GONE
            soldOutText.visibility = View.GONE
        }
    }
}
