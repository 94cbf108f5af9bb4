/*
 * Lets an argument type build its own Intent and then start the activity from a fragment, a
 * context or an activity with shared-element transitions. Each launch path gets its intent from
 * createIntent.
 */
package com.garlenex.ui

import android.app.Activity
import android.app.ActivityOptions
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Pair
import android.view.View
import androidx.fragment.app.Fragment

/**
 * Activity arguments interface that takes care of launching the intent for the activity.
 */
interface ActivityArguments {
    fun createIntent(context: Context): Intent

    fun launch(fragment: Fragment, options: Bundle? = null) {
        // If the fragment is not attached, its context is null and nothing is launched.
        fragment.context?.let { context ->
            fragment.startActivity(createIntent(context), options)
        }
    }

    fun launch(context: Context, options: Bundle? = null) {
        val intent = createIntent(context)
        context.startActivity(intent, options)
    }

    fun launchWithSharedElements(activity: Activity, vararg sharedViews: View) {
        val options = if (sharedViews.isNotEmpty()) {
            ActivityOptions.makeSceneTransitionAnimation(
                activity,
                *sharedViews.filter { it.transitionName != null }.map { Pair.create(it, it.transitionName) }
                        .toTypedArray()
            )
                .toBundle()
        } else {
            // With no views there is no transition, and the activity starts with null options.
            null
        }

        launch(activity, options)
    }
}
