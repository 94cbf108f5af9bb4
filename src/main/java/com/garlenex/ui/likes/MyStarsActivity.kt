/*
 * Hosts the tabbed My Stars screen in its container view.
 */
package com.garlenex.ui.likes

import android.os.Bundle

import com.garlenex.R
import com.garlenex.ui.GoldstarBaseActivity

class MyStarsActivity : GoldstarBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_my_stars)
        // Adds the fragment only on first creation; after recreation the fragment manager restores
        // it.
        savedInstanceState ?: run {
            supportFragmentManager.beginTransaction()
                    .add(R.id.container, MyStarsTabbedFragment())
                    .commitAllowingStateLoss()
        }
    }
}
