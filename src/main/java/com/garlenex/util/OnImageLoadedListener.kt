/*
 * Adapts Glide's drawable RequestListener to two narrower callbacks. A failed load hands only its
 * exception to onFailure, and a ready resource hands only the drawable to onLoadSucceeded. Each
 * Boolean goes back to Glide unchanged, and there true means the listener handled the event
 * itself.
 */
package com.garlenex.util

import android.graphics.drawable.Drawable
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

interface OnImageLoadedListener : RequestListener<Drawable> {

    fun onLoadSucceeded(resource: Drawable?): Boolean

    fun onFailure(e: Exception?): Boolean

    override fun onLoadFailed(
        e: GlideException?,
        model: Any?,
        target: Target<Drawable>?,
        isFirstResource: Boolean
    ): Boolean {
        return onFailure(e)
    }

    override fun onResourceReady(
        resource: Drawable?,
        model: Any?,
        target: Target<Drawable>?,
        dataSource: DataSource?,
        isFirstResource: Boolean
    ): Boolean {
        return onLoadSucceeded(resource)
    }
}
