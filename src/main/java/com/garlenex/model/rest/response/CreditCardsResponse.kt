/*
 * Wraps the credit cards read from the credit_cards key; the list can be replaced because it is a
 * var, and it starts empty.
 */
package com.garlenex.model.rest.response

import com.garlenex.model.rest.Embedded
import com.garlenex.model.rest.Resource
import com.garlenex.model.rest.bean.CreditCard
import com.google.gson.annotations.SerializedName
import java.util.ArrayList

@Resource
data class CreditCardsResponse(
        @Embedded @SerializedName("credit_cards") var creditCards: List<CreditCard> = ArrayList())
