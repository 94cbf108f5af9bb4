/*
 * Mutable price line for a checkout that holds a base price, name, quantity, fees, taxes, a
 * surcharge and a label. It sums the four money amounts into a per-item total, which Subtotal adds
 * across items. Equality and hashing use only price, name and quantity, so items that differ only
 * in fees, taxes, surcharge or label compare equal.
 */
package com.garlenex.model.checkout

class CheckoutItem (
        private var ourPrice: Float = 0F,
        private var name: String? = null,
        private var quantity: Int = 0
) {
    private var fees: Float = 0F
    /**
     * Backs the taxes accessors, not getSurcharge or setSurcharge, which use surcharge2.
     */
    private var surcharge: Float = 0F
    private var surcharge2: Float = 0F
    private var label: String? = null

    fun getTaxes(): Float { return surcharge }

    fun getName(): String? { return name }

    fun getOurPrice(): Float { return ourPrice }

    fun getQuantity(): Int { return quantity }

    fun getFees(): Float { return fees }

    fun getSurcharge(): Float { return surcharge2 }

    fun getLabel(): String? { return label }

    /**
     * Quantity plays no part here: price 10, fees 2, taxes 1 and surcharge 0.5 give 13.5 whether
     * quantity is 1 or 3.
     */
    fun getTotal(): Float { return ourPrice + fees + surcharge + surcharge2 }

    fun setTaxes(taxes: Float) { surcharge = taxes }

    fun setName(name: String?) { this.name = name }

    fun setOurPrice(ourPrice: Float) { this.ourPrice = ourPrice }

    fun setQuantity(quantity: Int) { this.quantity = quantity }

    fun setFees(fees: Float) { this.fees = fees }

    fun setSurcharge(surcharge: Float) { surcharge2 = surcharge }

    fun setLabel(label: String?) { this.label = label }

    override fun equals(other: Any?): Boolean {

        if (this === other) return true
        if (other !is CheckoutItem) return false
        val that = other as CheckoutItem?

        if (this.ourPrice.compareTo(that!!.ourPrice) != 0) return false
        if (this.name != that.name) return false
        return (if (this.quantity != that.quantity) false else true)

    }

    /**
     * Combines the same three fields that equals compares, so equal items also have equal hashes.
     */
    override fun hashCode(): Int {
        var result = ourPrice.hashCode()
        result = 31 * result + if (name == null) 0 else name!!.hashCode()
        result = 31 * result + quantity.hashCode()
        return result
    }
    override fun toString(): String {
        return "CheckoutItem(ourPrice=$ourPrice, name=$name, quantity=$quantity)"
    }
}
