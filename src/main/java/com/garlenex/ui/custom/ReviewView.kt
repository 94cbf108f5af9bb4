package com.garlenex.ui.custom

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.RatingBar
import androidx.core.view.isVisible
import com.garlenex.model.rest.bean.Attendance
import com.garlenex.model.rest.bean.Review
import com.garlenex.model.rest.bean.User
import com.garlenex.util.dpToPx
import com.google.android.material.textview.MaterialTextView

/**
 * One review: the author's name, the star rating, the review text and the date it was written.
 * When editable, the rating bar takes input; otherwise it only shows the rating.
 */
class ReviewView(context: Context, attrs: AttributeSet?, editable: Boolean) : LinearLayout(context, attrs) {

    constructor(context: Context, editable: Boolean) : this(context, null, editable)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, false)

    private val authorView = MaterialTextView(context).apply { textSize = 16f }
    private val ratingBar = RatingBar(context, null, android.R.attr.ratingBarStyleSmall).apply {
        numStars = 5
        stepSize = 1f
    }
    private val reviewTextView = MaterialTextView(context).apply { textSize = 14f }
    private val dateView = MaterialTextView(context).apply { textSize = 12f }

    var user: User? = null
        set(value) {
            field = value
            authorView.text = value?.name
            authorView.isVisible = !value?.name.isNullOrBlank()
        }

    var rating: Float
        get() = ratingBar.rating
        set(value) {
            ratingBar.rating = value
        }

    var review: String?
        get() = reviewTextView.text?.toString()
        set(value) {
            reviewTextView.text = value
        }

    init {
        orientation = VERTICAL
        val padding = context.dpToPx(16)
        setPadding(padding, padding / 2, padding, padding / 2)
        addView(authorView)
        addView(ratingBar, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        addView(reviewTextView)
        addView(dateView)
        dateView.visibility = View.GONE
        setIsEditable(editable)
    }

    fun setIsEditable(editable: Boolean) {
        ratingBar.setIsIndicator(!editable)
    }

    fun setReview(review: Review?) {
        bind(review)
    }

    fun bind(review: Review?) {
        user = review?.user
        rating = review?.rating ?: 0f
        this.review = review?.review
        dateView.text = review?.writtenOn
        dateView.isVisible = !review?.writtenOn.isNullOrBlank()
    }

    /**
     * Shows the user's own review of an attended event.
     */
    fun bind(attendance: Attendance?, user: User?, editable: Boolean) {
        this.user = user
        rating = attendance?.rating?.toFloat() ?: 0f
        review = attendance?.review
        dateView.visibility = View.GONE
        setIsEditable(editable)
        visibility = View.VISIBLE
    }
}
