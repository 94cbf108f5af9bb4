/*
 * Both callbacks find the ImageView behind the Glide target in the same way, change only its layer
 * type, and return false so Glide goes on to update the target as it would without this listener.
 */
package com.garlenex.util;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.target.ViewTarget;

import org.jetbrains.annotations.Nullable;

/**
 * A {@link RequestListener} that puts the target ImageView on a software layer once the image is
 * ready and removes the layer when loading fails.
 */
public final class SvgSoftwareLayerSetter implements RequestListener<Drawable> {

    @Override public boolean onResourceReady(
            @Nullable Drawable resource,
            @Nullable Object model,
            @Nullable Target<Drawable> target,
            @Nullable DataSource dataSource,
            boolean isFirstResource) {
        // Only an ImageViewTarget carries an ImageView; any other target, or null, leaves the view
        // unchanged.
        ViewTarget viewTarget = (ViewTarget) (!(target instanceof ImageViewTarget) ? null : target);
        ImageView view = (ImageView) (viewTarget == null ? null : (ImageView) viewTarget.getView());
        if (view != null) {
            view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        // Returning false leaves the event unconsumed, so Glide still sets the drawable on the
        // target.
        return false;
    }

    @Override public boolean onLoadFailed(
            @Nullable GlideException e,
            @Nullable Object model,
            @Nullable Target<Drawable> target,
            boolean isFirstResource) {
        ViewTarget viewTarget = (ViewTarget) (!(target instanceof ImageViewTarget) ? null : target);
        ImageView view = (ImageView) (viewTarget == null ? null : (ImageView) viewTarget.getView());
        if (view != null) {
            // Resets the view to no layer, so it does not keep a software layer set by an earlier
            // successful load.
            view.setLayerType(View.LAYER_TYPE_NONE, null);
        }

        return false;
    }
}
