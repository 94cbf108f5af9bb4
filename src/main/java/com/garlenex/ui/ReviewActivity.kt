/*
 * Lets the user rate an event and write a review, posts it, and hands the rating and text back to
 * the caller. The launch intent carries rating, text and href extras, keyed by the companion
 * getters; bindViews seeds the rating bar and text field from them. Rating changes update a label,
 * and text changes enable or disable the save button. Saving disables input, posts the review and
 * returns RESULT_OK with the rating and text; on failure, input is re-enabled and an alert is
 * shown. The rating survives recreation through saveState and restoreState.
 */
package com.garlenex.ui

import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.os.Bundle
import com.google.android.material.textfield.TextInputEditText
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.RatingBar
import android.widget.TextView

import com.garlenex.R
import com.garlenex.analytics
import com.garlenex.analytics.Analytics
import com.garlenex.repository
import com.garlenex.util.LogUtil
import com.garlenex.util.async
import com.garlenex.util.hideKeyboardThen
import com.garlenex.util.isSw600Dp
import com.garlenex.util.showErrorAlert

class ReviewActivity : GoldstarBaseActivity(R.layout.activity_review), TextWatcher, RatingBar.OnRatingBarChangeListener {

    /**
     * Kept current by onRatingChanged and used both in the post and in the result intent.
     */
    private var rating = 0f

    // Persisted state
    private val ratingStateKey = "rating"

    override fun restoreState(map: Map<String, Any?>) {
        super.restoreState(map)
        try {
            // A missing or non-Float entry keeps the current value.
            rating = (map[ratingStateKey] as? Float) ?: rating
        } catch (e: Exception) {
            LogUtil.logError(TAG, "Error restoring instance state", e)
        }
    }

    override fun saveState(): MutableMap<String, Any?> {
        return super.saveState().apply {
            put(ratingStateKey, rating)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        analytics.trackScreenView(this, Analytics.editReviewScreen)

        if (isSw600Dp(this)) {
            hideToolbar()
        } else {
            setupToolbar(
                true,
                getString(R.string.your_review)
            )
        }

        findViewById<Button>(
            R.id.saveButton
        )?.setOnClickListener { submitReview(it) }

        // This must run before bindViews, because the test extras only show up when bindViews
        // reads the intent.
        if (isTestAllScreensMode) {
            fillTestData()
        }

        bindViews()
    }

    private fun bindViews() {
        // The listener is attached before the initial rating is set, so that value also updates
        // the label and this.rating.
        findViewById<RatingBar>(
            R.id.reviewRating
        )?.onRatingBarChangeListener = this

        findViewById<TextInputEditText>(
            R.id.textDescription
        )?.addTextChangedListener(this)

        // Set initial values
        findViewById<RatingBar>(
            R.id.reviewRating
        )?.rating = intent.getIntExtra(getReviewRating(), 0).toFloat()

        findViewById<TextInputEditText>(
            R.id.textDescription
        )?.setText(intent.getStringExtra(getReviewText()))

        // Runs once explicitly so the button state matches the initial text.
        updateSaveButton()
    }

    override fun onRatingChanged(ratingBar: RatingBar?, rating: Float, fromUser: Boolean) {
        this.rating = rating
        ratingBar?.rating = rating
        val type: Resources = resources
        val ratingArray: Array<String> = type.getStringArray(
            R.array.ratings
        )
        val onRatingChanged =
            findViewById<TextView>(
                R.id.ratingDescription
            )
        // Maps stars to the ratings array, e.g. rating 3.0 gives index 2 and 2.5 truncates to
        // index 1; a rating of 0 gives index -1, where getOrNull returns null and clears the
        // label.
        onRatingChanged?.text = ratingArray.getOrNull(this.rating.toInt() - 1)
    }

    override fun afterTextChanged(editable: Editable?) {
        // Ignore
    }

    override fun beforeTextChanged(text: CharSequence?, start: Int, count: Int, after: Int) {
        // Ignore
    }

    override fun onTextChanged(text: CharSequence?, start: Int, before: Int, count: Int) {
        updateSaveButton()
    }

    private fun submitReview(view: View?) {
        view.hideKeyboardThen()

        setLoading(true)
        async(this) {
                // The posted text is trimmed, while the text returned in the result below is not.
                repository.postReview(
                    this@ReviewActivity.rating,
                    findViewById<TextInputEditText>(
                        R.id.textDescription
                    )?.text?.toString()?.trim(),
                    intent.getStringExtra(getReviewHref())
                )
                analytics.trackPageView(Analytics.userReviewedEventEvent)

                setLoading(false)
                val bundle = Intent().apply {
                    // toInt truncates, so 4.5 stars are returned as 4.
                    putExtra(getReviewRating(), rating.toInt())
                    putExtra(
                        getReviewText(),
                        findViewById<TextInputEditText>(
                            R.id.textDescription
                        )?.text?.toString()
                    )
                }
                setResult(RESULT_OK, bundle)
                finish()
            }
            .onError {
                setLoading(false)
                showErrorAlert(
                    it,
                    "Error saving review, try again later"
                )
            }
    }

    /**
     * Any non-empty text enables saving, including whitespace only, since the length is taken
     * before trimming.
     */
    private fun updateSaveButton() {
        val text =
            findViewById<TextInputEditText>(
                R.id.textDescription
            )?.text?.toString()
        findViewById<Button>(
            R.id.saveButton
        )?.isEnabled = (text?.length ?: 0) > 0
    }

    private fun setLoading(loading: Boolean) {
        findViewById<RatingBar>(
            R.id.reviewRating
        )?.isEnabled = !loading
        findViewById<TextInputEditText>(
            R.id.textDescription
        )?.isEnabled = !loading
        // While loading, the button is forced off; afterwards its state is recomputed from the
        // text.
        if (loading) {
            findViewById<Button>(
                R.id.saveButton
            )?.isEnabled = false
        } else {
            updateSaveButton()
        }
        findViewById<ProgressBar>(
            R.id.progressBar
        )?.visibility =
            if (loading) View.VISIBLE else View.GONE
    }

    private fun fillTestData() {
        // Writes into this activity's own intent, which bindViews reads next.
        intent.putExtra(getReviewRating(), 5)
        intent.putExtra(
            getReviewText(),
            "Meh, I've seen better."
        )
    }

    /**
     * Builds the launch intent, using the same companion keys that bindViews reads.
     */
    class Builder(c: Context) {
        private val intent: Intent =
            Intent(
                c,
                ReviewActivity::class.java
            )

        fun setRating(rating: Int): Builder {
            intent.putExtra(getReviewRating(), rating)
            return this
        }

        fun setReview(review: String?): Builder {
            intent.putExtra(getReviewText(), review)
            return this
        }

        fun setHref(url: String?): Builder {
            intent.putExtra(getReviewHref(), url)
            return this
        }

        fun build(): Intent {
            return intent
        }

    }

    /**
     * These keys are shared by Builder, bindViews and the result intent, so callers read the
     * result back with the same getters.
     */
    companion object {
        private var reviewRating = "rating"

        fun getReviewRating(): String {
            return reviewRating
        }

        private var reviewText = "review"

        fun getReviewText(): String {
            return reviewText
        }

        private var reviewHref = "href"

        fun getReviewHref(): String {
            return reviewHref
        }

    }
}
