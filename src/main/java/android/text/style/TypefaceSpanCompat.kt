package android.text.style

import android.graphics.Typeface
import android.text.TextPaint

/**
 * A span that draws its text in the given typeface, for the API levels whose TypefaceSpan takes
 * only a family name. A null typeface leaves the text as it is.
 */
class TypefaceSpanCompat(private val typeface: Typeface?) : MetricAffectingSpan() {

    override fun updateDrawState(paint: TextPaint) {
        typeface?.let { paint.typeface = it }
    }

    override fun updateMeasureState(paint: TextPaint) {
        typeface?.let { paint.typeface = it }
    }
}
