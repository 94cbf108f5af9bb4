/*
 * Gson-mapped record tying a lottery to contest and show ids, with the started flag read from the
 * "has_started?" key.
 */
package com.garlenex.model.rest.bean

import com.garlenex.model.rest.Resource
import com.google.gson.annotations.SerializedName

@Resource
data class Lottery(

        var id : Int = 0,

        @SerializedName("contest_id")
        var contestId: Int = 0,

        @SerializedName("show_id")
        var showId: Int = 0,

        @SerializedName("has_started?")
        var hasStarted: Boolean = false

){

}
