package com.garlenex.model.data

/**
 * item is untyped. Consumers rely on type to decide how to read it.
 */
data class UpdateItem(
    val item: Any?,
    val type: Type
) {
    enum class Type {
        UPDATE,
        SUGGESTED_VENUES,
        SUGGESTED_CATEGORIES,
        SUGGESTED_FRIENDS,
        UPCOMING_PURCHASES,
        // The older feed's header and Facebook connect rows
        HEADER,
        FACEBOOK_CONNECT
    }
}
