package com.garlenex.model.rest.request

/**
 * Names a starrable item by its type and id.
 */
data class TellMeWhenRequest (
        /** Type of the starred object */
        private val starrable_type: String? = null,

        /** ID of this object */
        private val starrable_id: Int = 0
)
