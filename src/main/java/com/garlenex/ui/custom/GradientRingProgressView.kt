/*
 * Draws a circular progress ring: a full grey track arc, with a gradient-shaded arc on top whose
 * sweep is proportional to progress / maxProgress. Progress is stored only as a sweep angle, so
 * setProgress and animateToProgress both change sweepAngle and invalidate, and onDraw reads it.
 * onSizeChanged must run before drawing looks right, because it builds the gradient shader and the
 * arc bounds from the view size. The view is rotated 90 degrees, so arcs that start at 0 degrees
 * begin at the bottom.
 */
package com.garlenex.ui.custom

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View
import androidx.interpolator.view.animation.FastOutSlowInInterpolator
import com.garlenex.R
import com.garlenex.util.dpToPx
import kotlin.math.max
import kotlin.math.min

class GradientRingProgressView : View {
    private val bounds: RectF = RectF()

    private val gradientPaint: Paint
    private val trackPaint: Paint
    private val strokeWidth: Int
    private var sweepAngle: Float = 0f
    private var size: Float = 0f
    private var maxProgress = 100

    /**
     * Converts progress into degrees, e.g. maxProgress 100 and progress 25 give 360 / 100 * 25 =
     * 90 degrees.
     */
    private fun angleForProgress(progress: Int): Float = 360f / maxProgress * progress

    private fun drawArc(angleOffset: Float, canvas: Canvas, paint: Paint) =
        canvas.drawArc(bounds, 0f, angleOffset, false, paint)

    private fun updateBounds() {
        // Insets by half the stroke so the stroke stays inside a size-by-size square, e.g. size
        // 300 and stroke 36 give bounds 18..282; the square is anchored at the top-left corner.
        val outerOval = trackPaint.strokeWidth / 2f
        // Kotlin's indexed set operator maps to RectF.set(left, top, right, bottom).
        this.bounds[outerOval, outerOval, this.size - outerOval] = this.size - outerOval
    }

    fun setMaxProgress(value: Int) {
        maxProgress = value
        invalidate()
    }

    fun setProgress(progress: Int) {
        // Negative values are clamped to 0; values above maxProgress give more than 360 degrees.
        sweepAngle = angleForProgress(max(progress, 0))
        invalidate()
    }

    fun animateToProgress(
        animatorTo: Int,
        afterAnimationTask: (() -> Unit)?
    ){
        // Always animates from 0, not from the current progress, after a 750 ms delay over 1000
        // ms.
        ValueAnimator.ofInt(0, animatorTo).apply {
            duration = 1000L
            startDelay = 750L
            addUpdateListener { setProgress(it.animatedValue as Int) }
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    // Runs from onAnimationEnd, which Animator also calls after a cancel.
                    afterAnimationTask?.invoke()
                }
            })
            interpolator = FastOutSlowInInterpolator()
        }.start()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        rotation = 90f
        val progress: Int

        if (attrs != null) {
            val conf = context.obtainStyledAttributes(attrs, R.styleable.GradientRingProgressView)
            // Styleable index 2 gives the stroke width (default 36dp), index 1 gives maxProgress
            // and index 0 gives the initial progress.
            strokeWidth = conf.getDimensionPixelSize(2, context.dpToPx(36))
            maxProgress = conf.getInteger(1, 100)
            progress = conf.getInteger(0, 0)
            conf.recycle()
        } else {
            strokeWidth = context.dpToPx(36)
            progress = 0
        }

        gradientPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            strokeCap = Paint.Cap.BUTT
            strokeWidth = this@GradientRingProgressView.strokeWidth.toFloat()
        }

        trackPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            color = Color.parseColor("#eeedee")
            strokeWidth = this@GradientRingProgressView.strokeWidth.toFloat()
        }

        // Runs after maxProgress is read, because angleForProgress divides by it.
        setProgress(progress)
    }

    override fun onDraw(canvas: Canvas?) {
        canvas?.apply {
            drawArc(360f, this, trackPaint)
            drawArc(sweepAngle, this, gradientPaint)
        }
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        size = min(w, h).toFloat()
        // Six colour stops matched one-to-one with the six positions below.
        val colors = listOf("#FEC000", "#F9834D", "#F56966", "#F63AA9", "#D327A2", "#BE249E")
            .map { color -> Color.parseColor(color) }.toIntArray()
        val positions = floatArrayOf(0.0f, 0.18f, 0.28f, 0.56f, 0.8f, 1.0f)
        gradientPaint.shader =
            LinearGradient(
                0f, h * 0.3f, w.toFloat(), h.toFloat(), colors, positions, Shader.TileMode.CLAMP
            )
        updateBounds()
    }
}
