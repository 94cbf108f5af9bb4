/*
 * Holds only an integer id, which defaults to 0.
 */
package com.garlenex.model.rest.bean

data class TellMeWhen(
       val id: Int = 0
)
