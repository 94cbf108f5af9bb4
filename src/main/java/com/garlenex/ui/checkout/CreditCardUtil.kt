/*
 * Keeps one in-memory list of payment cards, shared through getInstance, and tracks the default
 * card through each card's isDefaultCard flag. The selection methods clear every flag before
 * setting one. The companion also formats masked numbers, splits expiry text and picks a brand
 * from the first digit.
 */
package com.garlenex.ui.checkout

import com.garlenex.model.rest.bean.CreditCard

class CreditCardUtil {

    private val cards: MutableList<CreditCard> = ArrayList()

    /**
     * Returns the live backing list, so later changes made through this class show up in it.
     */
    fun getCards(): List<CreditCard> {
        return cards
    }

    // Replaces the cards, keeping the locally added ones at the end
    fun setCards(value: List<CreditCard>) {
        // Local cards are set aside before clearing and appended after the new ones; with none,
        // the list becomes exactly value.
        val transientCards = ArrayList<CreditCard>()
        this.cards.forEach { card ->
            if (card.isLocalCard) {
                transientCards.add(card)
            }
        }
        this.cards.clear()
        this.cards.addAll(value)
        this.cards.addAll(transientCards)
    }


    fun selectFirstDefault() {
        selectDefaultIndex(0)
    }

    /**
     * An index outside the list still clears every default, leaving none.
     */
    fun selectDefaultIndex(index : Int) {
        clearDefaultCards()
        val card = getCardAt(index)
        if (card != null) {
            card.isDefaultCard = true
        }
    }

    fun selectDefaultCard(card: CreditCard?) {
        if (card == null) {
            return
        }

        val idx: Int = cards.indexOf(card)
        if (idx != -1) {
            selectDefaultIndex(idx)
        }
    }

    private fun clearDefaultCards() {
        cards.forEach { c -> c.isDefaultCard = false }
    }

    fun getDefaultCard(): CreditCard? {
        for (c : CreditCard in cards) {
            if (c.isDefaultCard) {
                return c
            }
        }
        return null
    }

    fun ensureDefault() {
        val defaultCard = getDefaultCard()
        // Only a single, unflagged card is promoted; with two or more cards and no default, none
        // is chosen.
        if (defaultCard == null && cards.size == 1) {
            selectFirstDefault()
        }
    }

    fun removeCardAt(index: Int) {
        // Indices at or past the end are ignored.
        if (index < cards.size) {
            cards.removeAt((index))
        }
    }

    fun removeCard(card: CreditCard?): Int {
        if (card == null) {
            return -1
        }
        // Returns the index the card had, or -1 when it was null or absent.
        val removeIdx = cards.indexOf(card)
        if (removeIdx != -1) {
            removeCardAt(removeIdx)
        }
        return removeIdx
    }

    fun getCardAt(index: Int) = cards.getOrNull(index)

    fun addCard(card: CreditCard?, selectAsDefault: Boolean) {
        if (card == null) {
            return
        }
        cards.add(card)
        if (selectAsDefault) {
            selectDefaultIndex(cards.indexOf(card))
        }
    }

    // Replaces the card with the same masked number, or adds it if there is none
    fun upsertCard(card: CreditCard?) {
        if (card == null) {
            return
        }
        var updated = false
        var updatedCardIdx = 0
        for(idx in 0..cards.size - 1) {
            val c = cards.get(idx)
            if (c.maskedNumber == card.maskedNumber) {
                cards.set(idx, card)
                updated = true
                updatedCardIdx = idx
                break
            }
        }

        if (!updated) {
            cards.add(card)
            updatedCardIdx = cards.size - 1
        }
        // A non-default incoming card leaves the other cards' flags untouched.
        if (card.isDefaultCard) {
            selectDefaultIndex(updatedCardIdx)
        }
    }

    fun clearCards() {
        cards.clear()
    }

    companion object {

        private val instance = CreditCardUtil()

        fun getInstance(): CreditCardUtil {
            return instance
        }

        fun maskCardNumber(cardNumber: String?) : String {
            if (cardNumber == null) {
                return ""
            }
            // Strips asterisk and X characters, trims, then keeps at most the last four characters
            // after the bullet prefix, so XXXXXXXXXXXX1234 ends in 1234.
            val s1 = cardNumber.replace("*", "").replace("X", "")
            val s2 = s1.trim()
            val builder = StringBuilder("  •\u2006•\u2006•\u2006")
            if (s2.length > 4) {
                builder.append(s2.substring(((s2.length - 4))))
            } else {
                builder.append(s2)
            }
            return builder.toString()
        }


        fun extractExpirationMonth(target: String?) : String {
            if (!target.isNullOrEmpty()) {
                val split = target?.split("/")
                // Returns the part before the slash, or "-1" unless the text splits into exactly
                // two parts.
                return if (split?.size != 2) "-1" else split!![0]
            }
            return "-1"
        }

        fun extractExpirationYear(target: String?) : String {
            if (!target.isNullOrEmpty()) {
                val split = target?.split("/")
                // Prepends 20 to the part after the slash, turning a two-digit year into four
                // digits.
                return if (split?.size != 2) "-1" else "20" + split!![1]
            }
            return "-1"
        }


        fun getCardBrand(cardNumber: String?): String {
            // Null, or a first digit other than 3 to 6, falls back to visa.
            var result = "visa"
            if (cardNumber != null) {
                if (cardNumber.startsWith("3")) {
                    result = "americanexpress"
                } else if (cardNumber.startsWith("4")) {
                    result = "visa"
                } else if (cardNumber.startsWith("5")) {
                    result = "master"
                } else if (cardNumber.startsWith("6")) {
                    result = "discover"
                }
            }
            return result
        }
    }
}
