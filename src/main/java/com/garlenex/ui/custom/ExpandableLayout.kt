/*
 * A vertical layout that routes every child other than its own two views into an inner
 * FrameLayout, followed by a full-width show more/show less text button. The FrameLayout's height
 * is clipped to collapsedHeight until the layout is expanded. Clicking the button flips expanded,
 * whose setter notifies onExpandListener, begins a delayed transition on the parent and swaps the
 * content height between WRAP_CONTENT and collapsedHeight. The expanded flag is stored in a
 * SavedState so it is restored along with the view's state.
 */
package com.garlenex.ui.custom

import android.content.Context
import android.os.Parcel
import android.os.Parcelable
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.customview.view.AbsSavedState
import androidx.transition.TransitionManager
import com.garlenex.R
import com.garlenex.util.dpToPx
import com.garlenex.util.getThemeDrawable
import com.google.android.material.textview.MaterialTextView

/**
 * An expandable layout that folds its children to a collapsed height.
 */
class ExpandableLayout(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

  /**
   * Holds every child added through XML or addView, and its height is the part that folds.
   */
  val contentLayout: FrameLayout
  val expandButton: TextView

  /**
   * Height of the content while collapsed.
   */
  var collapsedHeight = context.dpToPx(100)
    set(value) {
      field = value
      // While expanded, the new value is only stored and takes effect on the next collapse. For
      // example, setting 200 px while expanded keeps WRAP_CONTENT until expanded becomes false.
      if (!expanded) {
        contentLayout.layoutParams =
          (contentLayout.layoutParams as LayoutParams).apply { height = value }
      }
    }

  /**
   * The expanded state.
   */
  var expanded: Boolean = false
    set(value) {
      field = value
      // The listener hears the new value before the layout params change, on every assignment,
      // including repeats.
      onExpandListener?.invoke(value)
      // The transition is begun on the parent so that views below this one also animate as it
      // grows or shrinks. This requires the view to be attached to a ViewGroup.
      TransitionManager.beginDelayedTransition(parent as ViewGroup)
      // Reassigning layoutParams, rather than only changing the existing object, is what requests
      // a new layout.
      contentLayout.layoutParams = (contentLayout.layoutParams as LayoutParams).apply {
        if (value) {
          height = ViewGroup.LayoutParams.WRAP_CONTENT
          expandButton.setText(R.string.show_less)
        } else {
          height = collapsedHeight
          expandButton.setText(R.string.show_more)
        }
      }
    }

  var onExpandListener: ((Boolean) -> Unit)? = null

  init {
    orientation = LinearLayout.VERTICAL

    // Set up the layout that will contain children
    contentLayout = FrameLayout(context)
    // contentLayout is assigned before this call because the overridden addView compares each
    // child against it. expandButton is still unset here, so only the contentLayout match sends
    // this view to super.
    addView(contentLayout, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, collapsedHeight))

    // Set up the expand button
    expandButton = MaterialTextView(context).apply {
      setTextColor(context.getColor(R.color.palette_text_subtitle))
      textSize = 16f
      setLineHeight(context.dpToPx(18))
      setText(R.string.show_more)
      background = context.getThemeDrawable(R.attr.selectableItemBackground)
      layoutParams = LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
        setMargins(0, context.dpToPx(8), 0, 0)
      }
      // Each click flips expanded, and the setter also swaps this button's text.
      setOnClickListener { this@ExpandableLayout.toggleExpanded() }
    }
    addView(expandButton)
  }

  /**
   * Flips the current expanded state. Views will be set as needed.
   */
  private fun toggleExpanded() { expanded = !expanded }

  // Overriding addView makes it so that all children are added inside our "content" layout
  override fun addView(child: View?, index: Int, params: ViewGroup.LayoutParams?) {
    // Make exception for button and content layout
    if (child == expandButton || child == contentLayout) {
      // These two views pass through unchanged, so the content sits above the button in the order
      // they were added.
      super.addView(child, index, params)
    }

    // Add all other children to the foldable content layout
    else {
      // Only width and height are kept. Params of this LinearLayout's type keep their size, while
      // other types or null become MATCH_PARENT by WRAP_CONTENT. Margins, weight and gravity are
      // dropped, and the requested index is ignored, so children are appended.
      contentLayout.addView(child, (params as? LayoutParams).run {
        FrameLayout.LayoutParams(this?.width ?: ViewGroup.LayoutParams.MATCH_PARENT, this?.height ?: ViewGroup.LayoutParams.WRAP_CONTENT)
      })
    }
  }

  /**
   * Custom class to handle persisting the expanded state.
   */
  protected class SavedState : AbsSavedState {
    var expanded = false

    constructor(superState: Parcelable) : super(superState)

    constructor(source: Parcel, loader: ClassLoader?) : super(source, loader) {
      // One byte, where any nonzero value means expanded, mirroring writeToParcel.
      expanded = source.readByte().toInt() != 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
      super.writeToParcel(dest, flags)
      dest.writeByte(if (expanded) {
        1
      } else {
        0
      })
    }

    companion object {
      @JvmField
      val CREATOR: Parcelable.ClassLoaderCreator<SavedState> = object : Parcelable.ClassLoaderCreator<SavedState> {

        override fun createFromParcel(source: Parcel) = SavedState(source, null)

        override fun createFromParcel(source: Parcel, loader: ClassLoader?) = SavedState(source, loader)

        override fun newArray(size: Int): Array<SavedState?> = arrayOfNulls(size)
      }
    }
  }

  override fun onSaveInstanceState(): Parcelable? {
    val superState = super.onSaveInstanceState()
    return when (superState) {
      // When the superclass saves nothing, the expanded state is not saved either.
      null -> null
      else -> {
        SavedState(superState).apply { expanded = this@ExpandableLayout.expanded }
      }
    }
  }

  override fun onRestoreInstanceState(state: Parcelable?) {
    if (state is SavedState) {
      super.onRestoreInstanceState(state.superState);
      // Assigning through the setter reapplies the height, the button text and the listener call,
      // and also starts a transition.
      expanded = state.expanded
    } else {
      super.onRestoreInstanceState(state);
    }
  }
}
