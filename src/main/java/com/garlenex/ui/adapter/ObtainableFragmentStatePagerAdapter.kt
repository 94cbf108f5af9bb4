/*
 * State-saving pager base that records each fragment under its position when instantiated and
 * drops the entry when the page is destroyed; only the current page is resumed.
 */
package com.garlenex.ui.adapter

import android.util.SparseArray
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

abstract class ObtainableFragmentStatePagerAdapter(fm : FragmentManager)
	: FragmentStatePagerAdapter(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT){

	private var fragments = SparseArray<Fragment?>()

	override fun destroyItem(container : ViewGroup, position : Int, obj : Any) {
		// Drops the entry first so the map stops pointing at a page being torn down.
		fragments.remove(position)
		super.destroyItem(container, position, obj)
	}

	override fun instantiateItem(container : ViewGroup, position:Int): Any {
		return (super.instantiateItem(container, position) as Fragment).also {
			fragments.put(position, it)
		}
	}
}
