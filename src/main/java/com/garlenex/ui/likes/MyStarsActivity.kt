package com.garlenex.ui.likes

import android.os.Bundle

import com.garlenex.ui.GoldstarBaseActivity

class MyStarsActivity : GoldstarBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Adds the fragment only on first creation; after a restore the framework brings back the
        // existing one.
        savedInstanceState ?: run {
            supportFragmentManager.beginTransaction()
                    .add(android.R.id.content, MyStarsTabbedFragment())
                    .commitAllowingStateLoss()
        }
    }
}
