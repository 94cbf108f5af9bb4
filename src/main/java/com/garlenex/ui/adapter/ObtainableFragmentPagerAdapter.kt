/*
 * Pager base that keeps a map from page position to the fragment instantiated there, so callers
 * can fetch a live page by index; only the current page is resumed.
 */
package com.garlenex.ui.adapter

import android.util.SparseArray
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

abstract class ObtainableFragmentPagerAdapter(fm : FragmentManager)
	: FragmentPagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

	private val fragments = SparseArray<Fragment?>()

	/**
	 * Returns null for positions not yet instantiated or already destroyed.
	 */
	fun getFragment(position: Int) = fragments[position, null]

	override fun destroyItem(container : ViewGroup, position : Int, obj : Any) {
		fragments.remove(position)
		super.destroyItem(container, position, obj)
	}

	override fun instantiateItem(container: ViewGroup, position:Int): Any {
		return (super.instantiateItem(container, position) as Fragment).also {
			fragments.put(position, it)
		}
	}
}
