/*
 * Hosts one fragment inside a container view. On a fresh start the subclass supplies the first
 * fragment, which is added to that container, and the same container answers which fragment is
 * current. View lookups by id are cached.
 */
package com.garlenex.ui

import android.os.Bundle
import androidx.annotation.LayoutRes
import androidx.fragment.app.Fragment
import android.view.View

abstract class GoldstarFragmentActivity @JvmOverloads constructor(@LayoutRes contentLayoutId: Int = 0) : GoldstarBaseActivity(contentLayoutId) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        // Only on a fresh start; after recreation the fragment manager restores the fragment, and
        // adding again would put a second copy in the container.
        if (savedInstanceState == null) {
            createInitialFragment()?.also {
                supportFragmentManager.beginTransaction().add(containerId, it).commit()
            }
        }
    }

    protected open val containerId: Int
        get() = android.R.id.content

    protected abstract fun createInitialFragment(): Fragment?

    override fun getCurrentFragment(): Fragment? = supportFragmentManager.findFragmentById(containerId)

    fun findCachedViewById(i: Int): View? {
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
