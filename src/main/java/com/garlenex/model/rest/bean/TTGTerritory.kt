package com.garlenex.model.rest.bean

import com.garlenex.model.rest.Resource
import com.google.gson.annotations.SerializedName

/**
 * Every property has a default, so a no-argument constructor exists and fields missing from the
 * JSON keep these values.
 */
@Resource
data class TTGTerritory(
        var id: Int = 0,
        var name: String? = null,
        var abbr: String? = null,
        @SerializedName("include_fees")
        var includeFees: Boolean = false,
        var locale: String? = null,
        @SerializedName("seo_name")
        var seoName: String? = null,
        var timezone: String? = null
) {
        companion object {
                /**
                 * Fixture nested in Territory.createMockTerritory; its timezone is an IANA zone
                 * id.
                 */
                fun createMockTTGTerritory(): TTGTerritory {
                        return TTGTerritory(
                                id = 5,
                                name = "Los Angeles + OC",
                                abbr = "LA + OC",
                                includeFees = false,
                                locale = "en_US",
                                seoName = "los-angeles",
                                timezone = "America/Los_Angeles"
                        )
                }
        }
}
