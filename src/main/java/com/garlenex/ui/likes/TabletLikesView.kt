/*
 * Tablet form of the likes view: My Stars lives in the end-side drawer of the given layout, and
 * every call does nothing when that layout is null.
 */
package com.garlenex.ui.likes

import androidx.drawerlayout.widget.DrawerLayout
import android.view.Gravity

/**
 * My Stars options for tablet sized screens
 */
class TabletLikesView(private val drawerLayout: DrawerLayout?) : LikesViewImpl {

    /**
     * Lock mode follows the drawer's current state, so a closed drawer cannot be swiped open by
     * the user.
     */
    init {
        drawerLayout?.let {
            if (it.isDrawerOpen(Gravity.END)) {
                it.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED)
            } else {
                it.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
            }
        }
    }

    override fun showMyStars() {
        drawerLayout?.openDrawer(Gravity.END)
    }

    override fun close() {
        drawerLayout?.closeDrawer(Gravity.END)
    }
}
