/*
 * Collects share settings through a Builder and, on build, at once opens the system chooser for a
 * plain-text ACTION_SEND intent that carries the subject and text. Each Builder setter writes
 * straight into one private ShareHelper, so every setting must be made before build(); later calls
 * do not change the intent that was launched.
 */
package com.garlenex.helper

import android.content.Context
import android.content.Intent
import com.garlenex.R
import com.garlenex.analytics
import com.garlenex.analytics.Analytics
import com.garlenex.ui.GoldstarBaseActivity

class ShareHelper private constructor() {

    private var context: Context? = null
    private var titleResId = 0
    private var includeImage = false
    private var includeSubject = false
    private var useChooser = false
    var subject: String? = null
        private set
    private var link: String? = null
    var text: String? = null
        private set
    private var chooserTitle: String? = null


    private constructor(context: Context) : this() {
        this.context = context
    }

    private fun launchShareIntent() {
        val activity = context as? GoldstarBaseActivity
        // Nothing is shared and no error is raised unless the context is a GoldstarBaseActivity
        // whose state has not been saved, so no activity is started after state saving.
        if (activity == null || activity.stateSaved) {
            return
        }

        // Track the share event.
        analytics.trackScreenView(activity, Analytics.shareScreen)

        // Start an in app share intent.
        val shareIntent = Intent(Intent.ACTION_SEND)
        shareIntent.type = "text/plain"
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject)
        shareIntent.putExtra(Intent.EXTRA_TEXT, text)
        // The text is repeated under the "sms_body" extra for messaging apps that read that key.
        shareIntent.putExtra("sms_body", text)
        // The chooser title always comes from R.string.share.
        activity.startActivity(Intent.createChooser(shareIntent, activity.getString(R.string.share)))
    }

    fun setExtra(extra: String?) {
    }

    class Builder(c: Context) {
        private val helper: ShareHelper = ShareHelper(c)

        fun withTitleResId(titleResId: Int): Builder {
            helper.titleResId = titleResId
            return this
        }

        /**
         * Launching the share is a side effect of building, and the helper is returned afterwards.
         */
        fun build(): ShareHelper {
            helper.launchShareIntent()
            return helper
        }

        /**
         * Turns the chooser flag on and the subject and image flags off in one step.
         */
        fun useChooser(): Builder {
            helper.useChooser = true
            helper.includeSubject = false
            helper.includeImage = false
            return this
        }

        fun subject(subject: String?): Builder {
            helper.subject = subject
            return this
        }

        fun link(link: String?): Builder {
            helper.link = link
            return this
        }

        fun text(text: String?): Builder {
            helper.text = text
            return this
        }

        fun chooserTitle(chooserTitle: String?): Builder {
            helper.chooserTitle = chooserTitle
            return this
        }

        fun extra(extra: String?): Builder {
            helper.setExtra(extra)
            return this
        }

    }
}
