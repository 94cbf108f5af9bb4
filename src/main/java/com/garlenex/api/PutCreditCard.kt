package com.garlenex.api

import com.garlenex.model.rest.bean.CreditCard
import okhttp3.FormBody

internal suspend fun GoldstarApi.putCreditCard(creditCard: CreditCard): String? {
    checkHalLinks()
    ensureUserValid()
    // Null optional fields are left out, not sent empty. The default flag, month and year are
    // always sent.
    return FormBody.Builder().also {
        creditCard.cardType?.let { v -> it.add("credit_card[card_type]", v) }
        // The flag is sent as the text "true" or "false".
        it.add("credit_card[default]", creditCard.isDefaultCard.toString())
        creditCard.firstName?.let { v -> it.add("credit_card[first_name]", v) }
        creditCard.lastName?.let { v -> it.add("credit_card[last_name]", v) }
        creditCard.maskedNumber?.let { v -> it.add("credit_card[masked_number]", v) }
        creditCard.postalCode?.let { v -> it.add("credit_card[postal_code]", v) }
        it.add("credit_card[month]", creditCard.month)
        it.add("credit_card[year]", creditCard.year)
        creditCard.verificationValue?.let { v -> it.add("credit_card[verification_value]", v) }
    }.run { httpClient.execute(createFormRequest("${halLinks?.creditCardsLink}/${creditCard.id}", this)) }
}
