/*
 * Promo codes are either gift certificates with a cent value or rewards codes with a string value.
 */
package com.garlenex.ui.checkout

sealed class PromoCode constructor(val code: String) {
    class GiftCertificatePromoCode constructor(code: String, private val valueInCents: Int)
        : PromoCode(code) {
        val valueInDollars: Float = valueInCents.toFloat() / 100
    }
    class RewardsPromoCode constructor(code: String, val value: String)
        : PromoCode(code)

    /**
     * Only the code string counts, so codes of different subclasses with equal strings are equal.
     */
    override fun equals(other: Any?) = code == (other as? PromoCode)?.code

    override fun hashCode(): Int {
        return code.hashCode()
    }
}
