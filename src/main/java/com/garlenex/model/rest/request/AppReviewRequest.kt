package com.garlenex.model.rest.request

/**
 * Sent to remember that a user reviewed the app.
 */
data class AppReviewRequest(

    /**
     * User's result
     */
    val result: String = ""
){
    /**
     * The result field is a plain String defaulting to empty, not this enum type.
     */
    enum class Result
    {
        REVIEWED,   // User tapped through to review page
        DONT_ASK_AGAIN, // User tapped to not bother them again ever
    }
}
