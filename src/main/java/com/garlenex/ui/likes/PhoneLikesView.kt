/*
 * Phone form of the likes view: My Stars opens as its own activity, and closing finishes the
 * current activity with RESULT_OK.
 */
package com.garlenex.ui.likes

import android.app.Activity
import android.content.Intent

/**
 * My Stars options for phone sized screen.
 */
class PhoneLikesView(private val activity: Activity) : LikesViewImpl {
    override fun showMyStars() {
        activity.startActivity(Intent(activity, MyStarsActivity::class.java))
    }

    override fun close() {
        activity.setResult(Activity.RESULT_OK)
        activity.finish()
    }
}
