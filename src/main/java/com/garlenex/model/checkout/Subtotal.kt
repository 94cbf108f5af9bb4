/*
 * Adds up a list of CheckoutItem objects into order-level sums of prices, fees, taxes, surcharges
 * and item totals. It then subtracts the applied cash and service credits to get the amount due.
 * Each sum walks the current list on every call, so results follow any later setCheckoutItems, and
 * an empty list gives 0 for every sum. The stored total is set separately and is never recomputed
 * from the items.
 */
package com.garlenex.model.checkout

data class Subtotal (
        private var total: Float = 0F,
        private var usedServiceCredit: Float = 0F,
        private var usedCashCredit: Float = 0F,
        private var checkoutItems: List<CheckoutItem> = mutableListOf()
) {

    fun getCheckoutItems(): List<CheckoutItem> {
        return checkoutItems
    }

    /**
     * Uses the item totals, not the stored total. Items totaling 33.5 with 5 cash and 3 service
     * credit give 25.5, and the result goes negative when credits exceed the items.
     */
    fun getAmountDue (): Float {
        return getItemsTotal() - getTotalCredits()
    }

    fun getTotalCredits (): Float {
        return usedCashCredit + usedServiceCredit
    }

    /**
     * Returns null for an empty list or when the first item has no label.
     */
    fun getFirstItemLabel () : String? {
        return checkoutItems.firstOrNull()?.getLabel()
    }

    fun getTotal(): Float {return total}

    fun getTotalTaxes (): Float {
        var taxesTotal = 0F

        for (item in checkoutItems) {
            taxesTotal += item.getTaxes()
        }

        return taxesTotal
    }

    fun getItemsTotal(): Float {
        var itemsTotal = 0F

        for (item in checkoutItems) {
            itemsTotal += item.getTotal()
        }

        return itemsTotal
    }

    fun getItemPriceSum (): Float {
        var subTotal = 0F

        for (item in checkoutItems) {
            subTotal += item.getOurPrice()
        }

        return subTotal
    }

    fun getFeesTotal(): Float {
        var feesTotal = 0F

        for (item in checkoutItems) {
            feesTotal += item.getFees()
        }

        return feesTotal
    }

    fun getSurchargeTotal(): Float {
        var surchargesTotal = 0F

        for (item in checkoutItems) {
            surchargesTotal += item.getSurcharge()
        }

        return surchargesTotal
    }

    fun getUsedCashCredit(): Float {return usedCashCredit}

    fun getUsedServiceCredit(): Float {return usedServiceCredit}

    fun setCheckoutItems(checkoutItems: List<CheckoutItem>) { this.checkoutItems = checkoutItems }

    fun setTotal(total: Float) { this.total = total }

    fun setUsedCashCredit(usedCashCredit: Float) { this.usedCashCredit = usedCashCredit }

    fun setUsedServiceCredit(usedServiceCredit: Float) { this.usedServiceCredit = usedServiceCredit }
}
