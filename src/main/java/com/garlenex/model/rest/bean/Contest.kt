/*
 * Holds one contest read from JSON, mapping its name and HTML rules through Gson names, with its
 * lotteries marked @Embedded and empty by default.
 */
package com.garlenex.model.rest.bean

import com.garlenex.model.rest.Embedded
import com.garlenex.model.rest.Resource
import com.google.gson.annotations.SerializedName

@Resource data class Contest(
        var id: Int = 0,
        @SerializedName("name") var name: String? = null,
        @SerializedName("rules_as_html") var rulesAsHtml: String? = null,
        @Embedded var lotteries: List<Lottery> = arrayListOf()
)
