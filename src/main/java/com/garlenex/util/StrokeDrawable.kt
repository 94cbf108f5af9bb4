/*
 * Draws a ShapeDrawable's shape twice: first filled over the clip bounds, then outlined with a
 * stroke inset by half its width so the outline stays inside those bounds. The caller must set the
 * shape, since with none nothing is drawn.
 */
package com.garlenex.util

import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.Shape
import androidx.annotation.ColorInt

class StrokeDrawable(
    private val strokeWidth: Int,
    @ColorInt strokeColor: Int,
    @ColorInt fillColor: Int
) : ShapeDrawable() {

    /**
     * Reuses the drawable's own paint for the fill, so changing paint later also changes the fill.
     */
    private val fillPaint: Paint = paint.apply { color = fillColor }
    private val strokePaint: Paint = Paint(fillPaint).apply {
        style = Paint.Style.STROKE
        strokeWidth = this@StrokeDrawable.strokeWidth.toFloat()
        color = strokeColor
    }

    override fun onDraw(shape: Shape?, canvas: Canvas?, paint: Paint?) {
        canvas ?: return
        val imageWidth = canvas.clipBounds.right.toFloat()
        val imageHeight = canvas.clipBounds.bottom.toFloat()
        val strokeWidth = strokeWidth / 2.0f
        shape?.resize(imageWidth, imageHeight)
        shape?.draw(canvas, fillPaint)
        val matrix = Matrix()
        // Example: 100x100 bounds and stroke 10 map to 5..95, a scale of 0.9. The stroke becomes 9
        // pixels centred on that edge and spans 0.5..99.5, inside the bounds.
        matrix.setRectToRect(
            RectF(0f, 0f, imageWidth, imageHeight),
            RectF(strokeWidth, strokeWidth, imageWidth - strokeWidth, imageHeight - strokeWidth),
            Matrix.ScaleToFit.FILL
        )
        canvas.concat(matrix)
        shape?.draw(canvas, strokePaint)
    }
}
