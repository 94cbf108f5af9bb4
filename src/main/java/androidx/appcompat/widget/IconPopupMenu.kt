/*
 * Popup menu that always shows item icons, by setting a flag on the restricted internal popup
 * helper.
 */
package androidx.appcompat.widget

import android.annotation.SuppressLint
import android.content.Context
import android.view.View

@SuppressLint("RestrictedApi")
open class IconPopupMenu(context: Context, anchor: View, gravity: Int = 0)
    : PopupMenu(context, anchor, gravity) {
    init {
        mPopup.setForceShowIcon(true)
    }
}
