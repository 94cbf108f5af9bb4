package com.garlenex.ui.likes

/**
 * Lets callers show or close My Stars the same way on phone and tablet.
 */
interface LikesViewImpl {

    /**
     * Show My Stars page.
     */
    fun showMyStars()

    /**
     * Close My Stars screen.
     */
    fun close()
}
