/*
 * Holds the person and address details for a fulfillment, with Gson mapping the snake_case JSON
 * keys. Two computed checks build on each other: isValidFull first requires isValidMinimal and
 * then four address fields.
 */
package com.garlenex.model.rest.bean

import com.garlenex.util.isNotNullOrBlank
import com.google.gson.annotations.SerializedName

data class Fulfillment(
    @SerializedName("first_name")
    var firstName: String? = null,
    @SerializedName("last_name")
    var lastName: String? = null,
    var phone: String? = null,

    var address: Address? = null,
    @SerializedName("phone_formatted")
    var phoneFormatted: String? = null,
    @SerializedName("phone_country")
    var phoneCountry: String? = null
) {
    /**
     * Each case returns false at the first failing field, so a null address fails here because
     * address?.streetAddress is null, even when the name and phone pass.
     */
    val isValidFull: Boolean
    get() {
        return(when{
            !isValidMinimal->false
            !address?.streetAddress.isNotNullOrBlank()->false
            !address?.locality.isNotNullOrBlank()->false
            !address?.region.isNotNullOrBlank()->false
            !address?.postalCode.isNotNullOrBlank()->false
            else->true
        })
    }
    /**
     * Only the two names and phone are checked; phoneFormatted, phoneCountry and address do not
     * affect this result.
     */
    val isValidMinimal:Boolean
    get() {
       return(   firstName.isNotNullOrBlank()&&
               lastName.isNotNullOrBlank()&&
               phone.isNotNullOrBlank()
       )
    }
    
        companion object{
           /**
            * The fixed names and phone pass isValidMinimal; whether isValidFull passes depends on
            * what Address.createMockAddress returns.
            */
           fun createMockFulfillment():Fulfillment{
                return Fulfillment(firstName = "JimBob",
                lastName = "Jones",
                    phone= "555-555-0100",
                    address = Address.createMockAddress()
                )
            }
        }
}
