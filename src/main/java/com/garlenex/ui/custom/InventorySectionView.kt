/*
 * Shows one inventory section: it inflates its layout into itself, then stacks OfferRowView
 * children in a vertical content layout. It also shows an optional shared-inventory notice and two
 * side borders, a grey one and an activated one. The activated border is toggled with a slide
 * transition.
 */
package com.garlenex.ui.custom

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.transition.Slide
import androidx.transition.TransitionManager
import com.garlenex.R
import com.garlenex.model.rest.bean.Inventory
import com.garlenex.util.addIfNotNull
import com.garlenex.util.dpToPx
import com.garlenex.util.isNotNullOrBlank

class InventorySectionView : ConstraintLayout {
  var inventory: Inventory? = null
    private set

  private val greySideBorder: View
  private val activatedSideBorder: View
  private val contentLayout: LinearLayout
  private val sharedInventoryNotice: TextView

  val offerRowViews: List<OfferRowView>
    get() = ArrayList<OfferRowView>().apply {
      for (i in 0 until contentLayout.childCount) {
        addIfNotNull(contentLayout.getChildAt(i) as? OfferRowView)
      }
    }

  val hasOfferRows: Boolean
    get() = contentLayout.childCount > 0

  constructor(context: Context, attrs: AttributeSet?, inventory: Inventory) : this(context, attrs) {
    // The delegated constructor inflates and binds views before the inventory is stored.
    this.inventory = inventory
  }

  constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
    View.inflate(context, 2131558747, this)

    greySideBorder = findViewById(R.id.greySideBorder)
    activatedSideBorder = findViewById(R.id.activatedSideBorder)
    contentLayout = findViewById(R.id.contentLayout)
    sharedInventoryNotice = findViewById(R.id.sharedInventoryNotice)
  }

  fun addOfferRowView(offerRowView: OfferRowView) {
    // Every row after the first gets a 16dp top margin as spacing, and the first gets none.
    val margin = if (contentLayout.childCount > 0) context.dpToPx(16) else 0

    contentLayout.addView(offerRowView, LinearLayout.LayoutParams(
      LinearLayout.LayoutParams.MATCH_PARENT,
      LinearLayout.LayoutParams.WRAP_CONTENT
    ).apply {
      setMargins(0, margin, 0, 0)
    })
  }

  fun setSharedInventoryText(text: String?) =
    if (text.isNotNullOrBlank()) {
      sharedInventoryNotice.visibility = View.VISIBLE
      sharedInventoryNotice.text = text
    } else {
      sharedInventoryNotice.visibility = View.GONE
    }

  fun setSideBorderEnabled(enabled: Boolean) {
    // The transition has to begin before the visibility change so that the change is captured and
    // animated.
    TransitionManager.beginDelayedTransition(this, Slide(Gravity.TOP))
    activatedSideBorder.visibility = (if (enabled) View.VISIBLE else View.GONE)
  }

  fun setSideBorderVisible(visible: Boolean) {
    greySideBorder.visibility = if (visible) View.VISIBLE else View.GONE
    // This always hides the activated border without any transition, whatever the value of
    // visible.
    activatedSideBorder.visibility = View.GONE
  }
}
