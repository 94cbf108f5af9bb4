/*
 * Lets a bottom-navigation fragment reset its view and expose navigation views.
 */
package com.garlenex.ui.fragment

import android.view.View

interface BottomNavigationFragment {
    fun resetView()

    fun getNavigationViews(): List<View>
}
