/*
 * Hosts the gifts flow in a portrait-locked activity, placing one GiftsParentFragment over the
 * whole content area.
 */
package com.garlenex.ui.gifts

import android.annotation.SuppressLint
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import com.garlenex.R
import com.garlenex.ui.GoldstarBaseActivity

class GiftsActivity : GoldstarBaseActivity() {

    @SuppressLint("SourceLockedOrientationActivity")
    override fun onCreate(savedInstanceState: Bundle?) {
        window?.apply {
            setBackgroundDrawable(ColorDrawable(getColor(R.color.background_light)))
        }

        super.onCreate(savedInstanceState)
        requestedOrientation = android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        // Skipped after recreation, because the fragment manager restores the fragment itself and
        // adding it again would stack a duplicate.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().apply {
                val fragment = GiftsParentFragment()
                // As primary navigation fragment, its own child back stack gets back presses
                // first.
                setPrimaryNavigationFragment(fragment)
                add(android.R.id.content, fragment)
                commit()
            }
        }
    }
}
