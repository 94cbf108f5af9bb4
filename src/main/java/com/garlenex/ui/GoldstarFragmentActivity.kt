package com.garlenex.ui

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.View

/**
 * The fragment from createInitialFragment() goes into containerId, and getCurrentFragment() looks
 * it up by that same id.
 */
abstract class GoldstarFragmentActivity : GoldstarBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        c()?.a(true)
        // Runs only on first creation; when state is restored, the existing fragment is not added
        // a second time.
        if (savedInstanceState == null) {
            createInitialFragment()?.also {
                supportFragmentManager.a().a(containerId, it).d()
            }
        }
    }

    protected open val containerId: Int
        get() = android.R.id.content

    protected abstract fun createInitialFragment(): Fragment?

    override fun getCurrentFragment(): Fragment? = supportFragmentManager.a(containerId)

    override fun findCachedViewById(i: Int): View? {
        // A lookup that returns null is stored as null, so a missing id is searched again on every
        // call.
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![i]
        if (view == null) {
            view = findViewById(i)
            viewCache!![i] = view
        }
        return view
    }

    private var viewCache: HashMap<Int, View?>? = null

}
