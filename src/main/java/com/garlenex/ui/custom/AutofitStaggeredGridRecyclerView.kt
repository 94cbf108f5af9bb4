/*
 * Lays out items in a vertical staggered grid whose column count follows the view's measured
 * width. The column width comes once from the android:columnWidth attribute at construction. The
 * layout manager starts with one span, and each measure pass replaces that with the measured width
 * divided by the column width. In the layout editor no layout manager exists and the span count is
 * left untouched.
 */
package com.garlenex.ui.custom

import android.content.Context
import android.content.res.TypedArray
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import android.util.AttributeSet

/**
 * An auto-fitting grid view.
 */
class AutofitStaggeredGridRecyclerView constructor(
        context: Context,
        attributeSet: AttributeSet? = null
) : FixedRecyclerView(context,attributeSet) {

    private var columnWidth: Int = 0
    private val layoutManager: StaggeredGridLayoutManager?

    init {
        if (!isInEditMode) {
            if (attributeSet != null) {
                val arr: TypedArray = context.obtainStyledAttributes(
                        attributeSet,
                        intArrayOf(
                                android.R.attr.columnWidth
                        )
                )
                // Falls back to -1 without the attribute, so the positive check in onMeasure never
                // resizes the spans.
                columnWidth = arr.getDimensionPixelSize(0,-1)
                arr.recycle()
            }
            layoutManager = object : StaggeredGridLayoutManager(1,StaggeredGridLayoutManager.VERTICAL) {

                /**
                 * Predictive item animations are disabled for this grid.
                 */
                override fun supportsPredictiveItemAnimations(): Boolean {
                    return false
                }
            }
            setLayoutManager(layoutManager)
        } else {
            layoutManager = null
        }
    }

    override fun onMeasure(widthSpec: Int, heightSpec: Int) {
        super.onMeasure(widthSpec, heightSpec)
        if (columnWidth > 0) {
            // Rounded down, with at least one span: a 900px width over 250px columns gives 3, and
            // a 100px width gives 0, raised to 1.
            val spanCount = Math.max(1, measuredWidth / columnWidth)
            layoutManager?.spanCount = spanCount
        }
    }


}
