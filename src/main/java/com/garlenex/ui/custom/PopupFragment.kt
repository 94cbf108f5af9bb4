/*
 * Lets a fragment appear either normally or inside a PopupWindow dropped below an anchor view.
 * showOnTabletFromAnchor records the anchor id and sizing flags and adds the fragment. onStart
 * then finds the anchor by id in the activity's root content view and shows the popup holding the
 * fragment's view. Dismissing the popup removes the fragment unless state has been saved, while
 * onStop dismisses it without removal, and onDestroyView drops the popup and clears the view
 * cache.
 */
package com.garlenex.ui.custom

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.PopupWindow
import androidx.annotation.LayoutRes
import androidx.fragment.app.FragmentActivity
import com.garlenex.ui.fragment.GoldstarBaseFragment
import com.garlenex.util.dpToPx
import com.garlenex.util.getRootContentView

abstract class PopupFragment @JvmOverloads constructor(@LayoutRes layoutRes: Int = 0) : GoldstarBaseFragment(layoutRes), PopupWindow.OnDismissListener {

    private var popupEnabled: Boolean = false
    private var anchorViewId: Int = -1
    /**
     * Sizes are in dp; sizeToPx keeps negative layout constants such as WRAP_CONTENT instead of
     * converting them.
     */
    private var widthDp: Int = LinearLayout.LayoutParams.WRAP_CONTENT
    private var heightDp: Int = LinearLayout.LayoutParams.WRAP_CONTENT
    private var elevationDp: Int = 8
    private var popupWindow: PopupWindow? = null
    private var matchAnchorWidth = false
    private var useMaxWidth = false
    /**
     * True between onSaveInstanceState and the next onCreateView; it blocks fragment transactions
     * that would throw once state is saved.
     */
    private var savedState = false
    var viewCache: MutableMap<Int, View> = mutableMapOf()
    private var overlapAnchor = false

    protected fun setPopupEnabled(enabled: Boolean) {
        popupEnabled = enabled
    }

    /** Whether the fragment shows as a popup at its anchor (else full screen). */
    protected val isPopup: Boolean get() = popupEnabled

    /**
     * Older listings host (ListingsParentFragment): shows this fragment as a popup below
     * [anchorView] (as wide as it when [matchAnchorWidth], over it when [overlapAnchor]). The
     * popup goes into the fragment manager of its target fragment, else the activity's.
     */
    fun showOnTabletFromAnchor(activity: FragmentActivity, anchorView: View?, matchAnchorWidth: Boolean = false, overlapAnchor: Boolean = false) {
        // A null anchor, or one with no id (View.NO_ID is -1), leaves -1, so onStart shows no
        // popup even though the fragment is added.
        anchorViewId = anchorView?.id ?: -1
        this.matchAnchorWidth = matchAnchorWidth
        this.overlapAnchor = overlapAnchor
        setPopupEnabled(true)
        @Suppress("DEPRECATION")
        (targetFragment?.parentFragmentManager ?: activity.supportFragmentManager)
            .beginTransaction().add(this, javaClass.simpleName).commit()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps the view from being placed in a dialog; onStart or the host decides where it
        // appears.
        showsDialog = false
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        savedState = false
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        popupWindow = null
        clearViewCache()
    }

    override fun onDismiss() {
        // Removes the fragment when the user dismisses the popup, for example by touching outside
        // it.
        if (!savedState) {
            parentFragmentManager.beginTransaction().remove(this).commit()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        savedState = true
    }

    /**
     * Example: 300 becomes dpToPx(300), while WRAP_CONTENT (-2) is returned unchanged.
     */
    private fun sizeToPx(dp: Int): Int = if (dp < 0) dp else dpToPx(dp)

    override fun onStart() {
        super.onStart()
        // Runs on every start, so each return to the foreground builds a new popup after onStop
        // dismissed the previous one; if the anchor is not found, nothing is shown.
        if (popupEnabled && anchorViewId != -1) {
            activity?.let {
                it.getRootContentView()?.let { rootView ->
                    rootView.findViewById<View>(anchorViewId)?.let { anchorView ->
                        val width = when (matchAnchorWidth) {
                            // With useMaxWidth, an anchor 400 px wide and widthDp 300 at density 2
                            // give max(400, 600) = 600 px.
                            true -> if(useMaxWidth) Math.max(anchorView.width, sizeToPx(widthDp)) else anchorView.width
                            false -> sizeToPx(widthDp)
                        }
                        val popupWindow = PopupWindow(view, width, sizeToPx(heightDp))
                        popupWindow.setBackgroundDrawable(ColorDrawable(Color.WHITE))
                        popupWindow.elevation = dpToPx(elevationDp).toFloat()
                        popupWindow.setOnDismissListener(this)
                        popupWindow.isOutsideTouchable = true
                        // Being focusable and outside-touchable lets a touch outside dismiss the
                        // popup and reach onDismiss.
                        popupWindow.isFocusable = true
                        popupWindow.overlapAnchor = overlapAnchor
                        this@PopupFragment.popupWindow = popupWindow
                        try {
                            popupWindow.showAsDropDown(anchorView)
                        } catch (e: WindowManager.BadTokenException) {
                            e.printStackTrace()
                            setPopupEnabled(false)
                            this@PopupFragment.popupWindow = null
                            parentFragmentManager.beginTransaction().remove(this).commit()
                        }
                    }
                }
            }
        }
    }

    override fun onStop() {
        super.onStop()
        // The listener is cleared first so that this dismissal does not remove the fragment.
        popupWindow?.setOnDismissListener(null)
        popupWindow?.dismiss()
    }

    /**
     * Called from onDestroyView so that cached views are not kept after the view is destroyed.
     */
    override fun clearViewCache() {
        viewCache.clear()
    }
}
