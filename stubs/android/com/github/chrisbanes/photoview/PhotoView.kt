// Stand-in for local runs and tests, not the library: PhotoView as this app uses it, an ImageView
// that shows the seating chart (without pinch zoom).
package com.github.chrisbanes.photoview

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

class PhotoView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatImageView(context, attrs)
