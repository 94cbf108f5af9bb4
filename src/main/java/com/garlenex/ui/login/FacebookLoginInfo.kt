/*
 * Mutable holder for Facebook profile fields, all nullable; the new-signup flag defaults to false.
 */
package com.garlenex.ui.login

data class FacebookLoginInfo(
    var email: String? = null,
    var zipcode: String? = null,
    var pictureUrl: String? = null,
    var name: String? = null,
    var facebookId: String? = null,
    var isNewSignup : Boolean = false) {}
