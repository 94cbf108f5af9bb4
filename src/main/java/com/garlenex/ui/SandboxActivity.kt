/*
 * Shows a `GiftsParentFragment` filling the activity's content view over a dark gray window
 * background.
 */
package com.garlenex.ui

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import com.garlenex.R
import com.garlenex.ui.gifts.GiftsParentFragment

class SandboxActivity : GoldstarBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.setBackgroundDrawable(ColorDrawable(getColor(R.color.gs_dark_gray)))

        // The fragment is added only on a fresh start, since the fragment manager restores it
        // after recreation. Making it the primary navigation fragment routes back presses to its
        // child stack.
        if (savedInstanceState == null) supportFragmentManager.beginTransaction().apply {
            val fragment = GiftsParentFragment()
            setPrimaryNavigationFragment(fragment)
            add(
                android.R.id.content,
                fragment
            )
            commit()
        }
    }
}
