package com.garlenex.helper

import android.content.Context
import android.widget.TextView
import android.widget.Toast
import com.garlenex.R
import com.garlenex.model.rest.Starrable
import com.garlenex.model.rest.bean.Star
import com.garlenex.repository
import com.garlenex.util.logError
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * Keeps the star and the like count that a starring view shows for one starrable, and stars or
 * unstars it for the signed-in user. A toggle reports back through [OnStarToggleListener]; a
 * failed one keeps the previous state and says so in a toast.
 */
class StarringHelper(
    private val starrable: Starrable?,
    private var starCount: Int,
    private var star: Star?,
    private val listener: OnStarToggleListener?
) {
    interface OnStarToggleListener {
        fun onStarToggled(starrable: Starrable?, starred: Boolean)
    }

    fun getStar(): Star? = star

    /**
     * A count of 0 shows no number.
     */
    fun formatLikeCount(textView: TextView?) {
        textView?.text = if (starCount > 0) starCount.toString() else ""
    }

    /**
     * [onToggled] runs after a successful toggle with the new star (null once unstarred).
     */
    fun toggleStar(context: Context, onToggled: ((Star?) -> Unit)? = null) {
        MainScope().launch {
            try {
                val current = star
                if (current == null) {
                    star = repository.like(starrable)
                    starCount++
                } else {
                    repository.unlike(current)
                    starrable?.star = null
                    star = null
                    starCount = (starCount - 1).coerceAtLeast(0)
                }
                listener?.onStarToggled(starrable, star != null)
                onToggled?.invoke(star)
            } catch (t: Throwable) {
                logError("Error toggling star", t)
                Toast.makeText(context, R.string.error_star, Toast.LENGTH_SHORT).show()
            }
        }
    }
}
